/*
 * Shows welcome HTML from LegacyTextParser in a WebView, with a loading indicator shown while it
 * loads. onStart shows the indicator and starts the parser every time the fragment starts. On
 * success the HTML is loaded into the WebView, and the WebView appears and the indicator hides
 * only once the page has finished. save opens main tab 4 through CreateProfileActivity, and this
 * step is not skippable.
 */
package net.norderio.androidapps.ui.fragments.createprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.net.LegacyTextParser;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.fragments.BaseFragment;

public class ProfileSplashFragment extends BaseFragment implements ProfileStep {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_profile_splash, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shown before the request starts and hidden only in onPageFinished, so a failed request
        // leaves it showing.
        rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        new LegacyTextParser(new LegacyTextParser.LegacyTextCallback() {
            @Override
            public void onSuccess(String html) {
                WebView webView = (WebView) rootView.findViewById(R.id.webview);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        rootView.findViewById(R.id.webview).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                });
                // With a null base URL the HTML is loaded straight from the string; the content
                // type carries the UTF-8 charset.
                webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);
            }

            @Override
            public void onFailure(String error) {
                // Do nothing
            }
        }, "welcome", true).execute();
    }

    @Override
    public void omit() {}

    @Override
    public void save() {
        if (getActivity() == null) {
            return;
        }
        ((CreateProfileActivity) getActivity()).openMainTab(4);
    }

    @Override
    public boolean isSkippable() {
        return false;
    }
}
