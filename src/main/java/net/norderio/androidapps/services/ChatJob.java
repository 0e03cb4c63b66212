/*
 * Runs a periodic background job that, for a logged-in user, syncs chats and posts a notification
 * for each loaded conversation. scheduleChatJob and cancelChatJob share the tag
 * "chat_service_tag", and onRunJob waits on a latch shared by the sync thread and the list loader
 * before reporting a result. Without a login the job cancels itself.
 */
package net.norderio.androidapps.services;

import android.content.Context;
import android.support.v4.util.SimpleArrayMap;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.chat.ChatListLoader;
import net.norderio.androidapps.data.net.chat.ChatSyncTask;
import net.norderio.androidapps.definition.Conversation;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Message;

public class ChatJob extends Job {
    public static void scheduleChatJob() {
        try {
            // The interval is 2 × 60 × 60 × 1000 = 7,200,000 ms, two hours; updateCurrent replaces
            // a pending request with the same tag instead of adding a second one.
            new JobRequest.Builder("chat_service_tag")
                    .setPeriodic(2 * 60 * 60 * 1000L)
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();
        } catch (IllegalStateException ignored) {
        }
    }

    public static void cancelChatJob() {
        JobManager.instance().cancelAllForTag("chat_service_tag");
    }

    @Override
    protected Job.Result onRunJob(final Job.Params params) {
        if (UserDataSource.isLoggedIn()) {
            // Count 2 stands for the two operations, sync and notifications, each counting down
            // once when done, on success or on error.
            final CountDownLatch latch = new CountDownLatch(2);

            // Sync chats in background
            new Thread() {
                @Override
                public void run() {
                    new ChatSyncTask(new ChatSyncTask.ChatSyncCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                ChatJob.cancelChatJob();
                            }

                            latch.countDown();
                        }
                    }).execute();
                }
            }.start();

            // Show notifications
            notifyChats(latch);

            try {
                // The returned boolean is ignored; the remaining count decides the result below.
                latch.await(5, TimeUnit.SECONDS); // Wait up to 5 seconds for both operations
            } catch (InterruptedException e) {
                return Job.Result.FAILURE;
            }

            // A count of 1 (one operation done, the other still running after the timeout) still
            // reports success; only no progress at all fails.
            if (latch.getCount() == 2) { // Neither operation finished
                return Job.Result.FAILURE;
            }
        } else {
            cancelChatJob();
        }

        return Job.Result.SUCCESS;
    }

    private void notifyChats(final CountDownLatch latch) {
        new ChatListLoader(true, new ChatListLoader.ChatListCallback() {
            @Override
            public void onSuccess(SimpleArrayMap<String, Conversation> chats) {

                // The map is walked by index; each notification is tagged with its conversation
                // id, so conversations do not replace each other.
                for (int i = 0; i < chats.size(); i++) {
                    Conversation conversation = chats.get(chats.keyAt(i));
                    Image image = Message.parseImage(conversation.getLastMessage());

                    Context context = AppApplication.getContext();
                    String title = AppApplication.getContext().getString(R.string.chat_notification, conversation.getName());
                    // When the last message parses as an image, the body becomes a generic image
                    // text and the picture is shown enlarged.
                    String body = image == null ? conversation.getLastMessage() : AppApplication.getContext().getString(R.string.chat_image);
                    String miniImage = conversation.getImage() != null ? conversation.getImage().getUrl() : null;
                    String bigImage = image != null ? image.getUrl() : null;
                    String deeplink = "/chat/" + conversation.getId();
                    String chatId = conversation.getId();
                    MyFirebaseMessagingService.showNotification(context, "chat", title, body, miniImage, bigImage, deeplink, null, chatId);
                }

                if (latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void onError(String message) {
                if (latch != null) {
                    latch.countDown();
                }
            }
        }).execute();
    }
}
