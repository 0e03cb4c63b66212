package net.norderio.androidapps.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.util.SimpleArrayMap;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.chat.ChatListLoader;
import net.norderio.androidapps.definition.Conversation;

public class ChatNotifications {
    public static void refreshChatNotifications() {
        if (UserDataSource.isLoggedIn()) {
            new ChatListLoader(true, new ChatListLoader.ChatListCallback() {
                @Override
                public void onSuccess(SimpleArrayMap<String, Conversation> list) {
                    ChatNotifications.clearChatNotifications();
                    for (int i = 0; i < list.size(); i++) {
                        ChatNotifications.markChatNotification(list.keyAt(i));
                    }
                }

                @Override
                public void onError(String error) {}
            }).execute();
        }
    }

    public static void clearChatNotifications() {
        AppApplication.getContext().getSharedPreferences("chat_notifications", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void markChatNotification(String id) {
        SharedPreferences preferences = AppApplication.getContext().getSharedPreferences("chat_notifications", Context.MODE_PRIVATE);
        boolean exists = preferences.getInt(id, 0) != 0;
        if (!exists) {
            int count = preferences.getInt("global", 0);
            preferences.edit().putInt(id, 1).putInt("global", count + 1).apply();
            Intent intent = new Intent();
            intent.setAction("markChatNotifications");
            AppApplication.getContext().sendBroadcast(intent);
        }
    }

    public static void unmarkChatNotification(String id) {
        SharedPreferences preferences = AppApplication.getContext().getSharedPreferences("chat_notifications", Context.MODE_PRIVATE);
        boolean exists = preferences.getInt(id, 0) != 0;
        if (exists) {
            int count = preferences.getInt("global", 0);
            preferences.edit().remove(id).putInt("global", Math.max(count - 1, 0)).apply();
            Intent intent = new Intent();
            intent.setAction("markChatNotifications");
            AppApplication.getContext().sendBroadcast(intent);
        }
    }

    public static void cancelNotification(Context context, String chatId) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(chatId, 0);
    }

}
