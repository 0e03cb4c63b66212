package net.norderio.androidapps.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.register.ReferrerParser;
import net.norderio.androidapps.ui.activities.ChatActivity;
import net.norderio.androidapps.ui.activities.DrawActivity;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.InviteFriendsActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.RankingActivity;
import net.norderio.androidapps.ui.activities.SearchActivity;
import net.norderio.androidapps.ui.activities.UserActivity;

public class DeepLinks {

    public static Intent buildIntent(Context context, String url) {
        CrashReporter.logMessage(Log.DEBUG, "DeepLinkingUtils, getIntent: " + url);
        if (url != null && (url.matches("https://.+/.+/.+[.]html") || url.matches("https://.+/.+-(art-|neg-)\\d+[.]html"))) {
            // Hand the link to the app that handles plain https links
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ResolveInfo resolveInfo = AppApplication.getContext().getPackageManager()
                    .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), PackageManager.MATCH_DEFAULT_ONLY);
            // With no such app the link would come back to this app, so the main screen opens.
            if (resolveInfo == null)
                return new Intent(context, MainActivity.class);
            intent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
            return intent;
        }
        String urlPath = "";
        if (url != null) {
            if (url.startsWith("https://")) {
                urlPath = url.replace("https://", "");
                if (urlPath.indexOf('/') > 0)
                    urlPath = urlPath.substring(urlPath.indexOf('/'));
            } else if (url.startsWith(context.getString(R.string.scheme) + "://")) {
                urlPath = url.replace(context.getString(R.string.scheme) + ":/", "");
            } else {
                urlPath = url;
            }
        }

        if (urlPath.startsWith("/referrer")) {
            String referrer = urlPath.replace("/referrer/", "");
            context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
            return null;
        }
        if (urlPath.startsWith("/tracking")) {
            String referrer = urlPath.replace("/tracking/", "");
            int pos = referrer.indexOf('?');
            new ReferrerParser(null, referrer.substring(0, pos > 0 ? pos : referrer.length())).execute();
            return null;
        }
        Intent intent;
        if (urlPath.startsWith("/notifications")) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("tab", 2);
        } else if (urlPath.startsWith("/user")) {
            String nick = stripUserPrefix(urlPath);
            intent = new Intent(context, UserDataSource.isNick(nick) ? MainActivity.class : UserActivity.class);
            intent.putExtra("nick", nick);
        } else if (urlPath.startsWith("/post") || urlPath.matches("/.+-\\d+[.]html")) {
            intent = new Intent(context, FullPostActivity.class);
            intent.putExtra("postId", extractPostId(urlPath));
        } else if (urlPath.startsWith("/url")) {
            url = Uri.decode(urlPath.replace("/url/", ""));
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "https://" + url;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (urlPath.startsWith("/search") || urlPath.startsWith("/trending")) {
            String query;
            if (urlPath.startsWith("/trending"))
                query = urlPath.replace("/trending/", "");
            else if (urlPath.startsWith("/search/"))
                query = urlPath.replace("/search/", "");
            else
                query = urlPath.replace("/search?q=", "");
            intent = new Intent(context, SearchActivity.class);
            intent.putExtra("query", Uri.decode(query));
        } else if (urlPath.startsWith("/draw")) {
            intent = new Intent(context, DrawActivity.class);
        } else if (urlPath.startsWith("/invite")) {
            intent = new Intent(context, InviteFriendsActivity.class);
        } else if (urlPath.startsWith("/chat")) {
            String id = urlPath.replace("/chat/", "");
            intent = new Intent(context, ChatActivity.class);
            intent.putExtra("id", id);
        } else if (urlPath.startsWith("/ranking")) {
            intent = new Intent(context, RankingActivity.class);
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        return intent;
    }

    public static int extractPostId(String url) {
        Matcher matcher = Pattern.compile("/post/(\\d+)").matcher(url);
        if (matcher.matches()) {
            return Integer.parseInt(matcher.group(1));
        } else {
            Matcher matcher2 = Pattern.compile("/.+-(\\d+)[.]html").matcher(url);
            if (matcher2.matches())
                return Integer.parseInt(matcher2.group(1));
        }
        return -1;
    }

    public static String stripUserPrefix(String url) {
        return url.replace("/user/", "");
    }

    public static int copyIntentData(Intent source, Intent target) {
        if (source.hasExtra("deeplink")) {
            target.putExtras(source.getExtras());
            return 1;
        } else if (Intent.ACTION_VIEW.equals(source.getAction())) {
            target.setAction(Intent.ACTION_VIEW);
            target.setData(source.getData());
            return 2;
        } else if (Intent.ACTION_SEND.equals(source.getAction())) {
            target.setAction(Intent.ACTION_SEND);
            target.putExtra(Intent.EXTRA_STREAM, source.<Parcelable>getParcelableExtra(Intent.EXTRA_STREAM));
            return 3;
        }
        return 0;
    }

    public static String extractPathSegment(String url) {
        String path = url;
        if (url.startsWith("https://")) {
            path = path.replace("https://", "");
            if (path.indexOf('/') > 0)
                path = path.substring(path.indexOf('/'));
        } else if (url.startsWith(AppApplication.getContext().getString(R.string.scheme) + "://")) {
            path = url.replace(AppApplication.getContext().getString(R.string.scheme) + ":/", "");
        } else {
            path = url;
        }
        String[] segments = path.split("/");
        return segments.length > 1 ? segments[1] : "";
    }
}
