/*
 * Turns Firebase data messages into system notifications on three channels: "notifs" for general
 * pushes, "pm" for messages of type PUSH_MANAGER and "chat" for messages carrying a chat id.
 * onMessageReceived picks the channel, title, body and images, then showNotification builds and
 * posts the notification on a worker thread, downloading pictures with downloadBitmap. General
 * notifications are merged using a counter and joined titles kept in the "notifications"
 * preferences, which OpenPushNotificationReceiver resets on tap or dismissal. After a message is
 * handled, a broadcast tells the app to close or to mark notifications.
 */
package net.norderio.androidapps.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Message;
import net.norderio.androidapps.receivers.OpenPushNotificationReceiver;
import net.norderio.androidapps.ui.activities.ChatActivity;
import net.norderio.androidapps.util.ChatNotifications;
import net.norderio.androidapps.util.CrashReporter;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Channels exist only on Android O and later; earlier versions ignore the channel id given to
     * the builder. Creating a channel whose id already exists does not duplicate it, so repeated
     * calls add nothing.
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel pushNotificationChannel = new NotificationChannel("notifs", "General", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(pushNotificationChannel);

            NotificationChannel pushManagerChannel = new NotificationChannel("pm", "Manager", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(pushManagerChannel);

            NotificationChannel chatNotificationChannel = new NotificationChannel("chat", "Chat", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(chatNotificationChannel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with no data payload are ignored entirely, including the broadcast at the end.
        if (!remoteMessage.getData().isEmpty()) {
            CrashReporter.logMessage(Log.DEBUG, "Push notification received: " + remoteMessage.getData().toString());

            String channelId = "notifs";
            String chatId = null;

            if (remoteMessage.getData().containsKey("chat_id")) {
                chatId = (String) remoteMessage.getData().get("chat_id");
                // If that conversation is open in ChatActivity, nothing is shown and no broadcast
                // is sent.
                if (ChatActivity.isCurrentConversation(chatId)) {
                    return;
                }
                channelId = "chat";

                ChatNotifications.markChatNotification(chatId);
            } else if ("PUSH_MANAGER".equals(remoteMessage.getData().get("type"))) {
                channelId = "pm";
            }

            String title = (String) remoteMessage.getData().get("title");
            String body = (String) remoteMessage.getData().get("body");
            String bigImage = null;

            // A notification is posted only when both title and body are non-empty; the broadcast
            // below is still sent either way.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
                if (channelId.equals("chat")) {
                    // For chats the big picture comes from an image embedded in the message body,
                    // not from a "bigImage" field, and the body is replaced by a generic image
                    // text.
                    Image image = Message.parseImage(body);
                    if (image != null) {
                        body = getString(R.string.chat_image);
                        bigImage = image.getUrl();
                    }
                } else {
                    bigImage = (String) remoteMessage.getData().get("bigImage");
                }

                showNotification(MyFirebaseMessagingService.this, channelId, title, body, (String) remoteMessage.getData().get("miniImage"), bigImage, (String) remoteMessage.getData().get("deeplink"), (String) remoteMessage.getData().get("trackingCode"), chatId);
            }

            Intent intent = new Intent();

            // Only the exact string "1" requests closing; it also sets "mustReload" in the default
            // preferences.
            if ("1".equals(remoteMessage.getData().get("mustCloseApp"))) {
                PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .edit()
                        .putBoolean("mustReload", true)
                        .apply();

                intent.setAction("closeApp");
            } else if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body) && !channelId.equals("chat")) {
                intent.setAction("markNotifiactions");
            }

            sendBroadcast(intent);
        }
    }

    /**
     * Builds and posts a notification on a new thread, because downloading the pictures is network
     * work that Android forbids on the main thread. A null or empty image string leaves that
     * picture out; chatId is the tag for chat notifications.
     */
    public static void showNotification(final Context context, final String channelId, final String title, final String body, final String miniImage, final String bigImage, final String deeplink, final String trackingCode, final String chatId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.logo_small)
                        .setPriority(android.app.Notification.PRIORITY_DEFAULT)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                        .setAutoCancel(true);

                builder.setTicker(context.getResources().getString(R.string.have_new_notification));

                SharedPreferences preferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
                int numberNotifications;
                // Locking on the class keeps concurrent calls from reading the same count and
                // losing an increment; apply updates the in-memory preferences at once, so the
                // next holder of the lock sees the new value.
                synchronized (MyFirebaseMessagingService.class) {
                    numberNotifications = preferences.getInt("numberPushNotifications", 0);

                    // Only general notifications are counted; dismissing one sends
                    // "dismissPushNotification" to OpenPushNotificationReceiver, which resets the
                    // count.
                    if (channelId.equals("notifs")) {
                        Intent intent = new Intent(context, OpenPushNotificationReceiver.class);
                        intent.setAction("dismissPushNotification");
                        builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

                        // Each title is appended after a newline: after pushes titled A then B,
                        // the stored text is a newline, A, a newline, B.
                        preferences.edit()
                                .putInt("numberPushNotifications", numberNotifications + 1)
                                .putString("multiTitle", preferences.getString("multiTitle", "").concat("\n").concat(title))
                                .apply();
                    }
                }

                // numberNotifications is the count read before this push. On the first push 0 is
                // read and 1 stored, and the notification is shown as is. On the second push 1 is
                // read, so a summary of the joined titles replaces it, and tapping it opens
                // /notifications with tracking code MULTI.
                if (channelId.equals("notifs") && numberNotifications > 0) {

                    builder.setContentTitle(context.getResources().getString(R.string.have_new_notifications));
                    builder.setContentText(preferences.getString("multiTitle", ""));

                    Intent intent = new Intent(context, OpenPushNotificationReceiver.class);
                    intent.setAction("openPushNotification");
                    intent.putExtra("deeplink", "/notifications");
                    intent.putExtra("trackingCode", "MULTI");
                    builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    builder.setContentTitle(title);
                    builder.setContentText(body);

                    // A failed download is logged and the notification is still posted without
                    // that picture.
                    if (!TextUtils.isEmpty(bigImage)) {
                        try {
                            Bitmap bigPicture = downloadBitmap(bigImage);

                            builder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(bigPicture)
                                    .setSummaryText(body));
                        } catch (IOException e) {
                            CrashReporter.logMessage(Log.ERROR, "Error decoding notification big image: " + e.getMessage());
                        }
                    }

                    if (!TextUtils.isEmpty(miniImage)) {
                        try {
                            Bitmap largePicture = downloadBitmap(miniImage);

                            builder.setLargeIcon(largePicture);
                        } catch (IOException e) {
                            CrashReporter.logMessage(Log.ERROR, "Error decoding notification mini image: " + e.getMessage());
                        }
                    } else if (channelId.equals("chat")) {
                        builder.setLargeIcon(BitmapFactory.decodeResource(AppApplication.getContext().getResources(), R.drawable.avatar));
                    }

                    Intent intent = new Intent(context, OpenPushNotificationReceiver.class);
                    intent.setAction("openPushNotification");

                    if (deeplink != null) {
                        intent.putExtra("deeplink", deeplink);
                    }

                    if (trackingCode != null) {
                        intent.putExtra("trackingCode", trackingCode);
                    }

                    // The request code follows the notification's tag (chat id, else title), so
                    // each notification on screen keeps the link it was posted with.
                    builder.setContentIntent(PendingIntent.getBroadcast(context, (chatId != null ? chatId : title).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
                }

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Tag and id decide which notifications replace each other: all general ones
                    // share id 0, so one summary stays on screen; manager pushes replace those
                    // with the same title; chat pushes replace the one for the same conversation.
                    // Any other channel id posts nothing.
                    switch (channelId) {
                        case "notifs":
                            notificationManager.notify(0, builder.build());
                            break;

                        case "pm":
                            notificationManager.notify(title, 0, builder.build());
                            break;

                        case "chat":
                            notificationManager.notify(chatId, 0, builder.build());
                            break;
                    }
                }
            }
        }).start();
    }

    /**
     * Downloads and decodes a notification picture. The stream and the connection are closed
     * whatever happens; a failure to close the stream is ignored.
     */
    private static Bitmap downloadBitmap(String url) throws IOException {
        // The connection is wrapped by Firebase Performance instrumentation, so the download is
        // recorded by performance monitoring.
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        InputStream input = null;
        try {
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            // decodeStream returns null when the data is not a decodable image, so the caller gets
            // a null bitmap rather than an exception.
            return BitmapFactory.decodeStream(input);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            connection.disconnect();
        }
    }
}
