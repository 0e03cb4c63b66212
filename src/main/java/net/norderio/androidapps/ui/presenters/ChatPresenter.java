/*
 * Coordinates a chat screen: it loads the conversation list, opens one conversation, streams its
 * messages and sends new ones, and handles reporting, blocking and a referral-count gate. Each
 * network task is started here and reports back through an anonymous callback or through this
 * presenter's own callback methods. The usual path is openChat or openChatAt, then LoadChatTask,
 * then ChatRefsTask, then onSuccess(ArrayList<ChatUser>), which subscribes to "new message" and
 * loads the history. State shared across these steps is the conversation map, the open chat, a
 * deferred chat id and the cached referral check.
 */
package net.norderio.androidapps.ui.presenters;

import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.ChatClient;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.chat.ChatListLoader;
import net.norderio.androidapps.data.net.chat.ChatRefsTask;
import net.norderio.androidapps.data.net.chat.LoadChatTask;
import net.norderio.androidapps.data.net.chat.LoadMessagesTask;
import net.norderio.androidapps.data.net.chat.MarkReadTask;
import net.norderio.androidapps.data.net.chat.ReportTask;
import net.norderio.androidapps.data.net.chat.SendMessageTask;
import net.norderio.androidapps.data.net.user.BlockUser;
import net.norderio.androidapps.data.net.user.ReferralCountParser;
import net.norderio.androidapps.definition.ChatUser;
import net.norderio.androidapps.definition.Conversation;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Message;
import net.norderio.androidapps.ui.activities.ChatActivity;
import net.norderio.androidapps.ui.fragments.ChatFragment;
import net.norderio.androidapps.ui.fragments.ConversationsFragment;
import net.norderio.androidapps.util.ChatNotifications;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPresenter implements ChatRefsTask.ChatRefsCallback, ReportTask.ReportCallback,
        SendMessageTask.SendMessageCallback, BlockUser.BlockUserCallback {

    private final ChatActivity activity;
    private final ConversationsFragment chatListFragment;
    private final ChatFragment chatFragment;
    //all loaded conversations
    private final SimpleArrayMap<String, Conversation> chats;
    /**
     * The conversation currently shown; openChat and openChatAt set it, and onSuccess(String)
     * resets it to null.
     */
    private Conversation chat;
    /**
     * Id of a chat requested by openChat before the list held it; loadChats opens it once the list
     * arrives.
     */
    private String pendingChatId;
    /**
     * Set to true only by onSuccess(ArrayList<ChatUser>) when the chat is not blocked. It tells resumeIfNeeded
     * to subscribe again.
     */
    private boolean needsRefresh = false;
    /**
     * Cached result of checkMinRefs: -1 not checked yet, 0 too few referrals, 1 enough.
     */
    private int minRefsState = -1;

    /**
     * Registers itself with both fragments, so they can call back into this presenter as soon as
     * it is built.
     */
    public ChatPresenter(ChatActivity activity, ConversationsFragment chatListFragment, ChatFragment chatFragment) {
        this.activity = activity;
        this.chatFragment = chatFragment;
        this.chatListFragment = chatListFragment;
        chatListFragment.setPresenter(this);
        chatFragment.setPresenter(this);
        chats = new SimpleArrayMap<>();
    }

    public Conversation getChat() {
        return chat;
    }

    /**
     * Replaces the whole map with the server list, so chats that are no longer returned disappear
     * from the view.
     */
    public void loadChats() {
        new ChatListLoader(false, new ChatListLoader.ChatListCallback() {
            @Override
            public void onSuccess(SimpleArrayMap<String, Conversation> data) {
                chats.clear();
                chats.putAll(data);
                chatListFragment.showConversations(chats);

                boolean hasUnreadMsgs = false;
                // Scans every conversation without stopping early; one with a positive unread
                // count is enough to keep notifications.
                for (int i = 0; i < data.size(); i++) {
                    if (data.valueAt(i).getUnreadCount() > 0) {
                        hasUnreadMsgs = true;
                    }
                }
                if (!hasUnreadMsgs) {
                    ChatNotifications.clearChatNotifications();
                }

                // Handles a chat that openChat could not find earlier: it opens it through the
                // activity now, then clears the id so it opens only once.
                if (pendingChatId != null) {
                    activity.openConversation(pendingChatId);
                    pendingChatId = null;
                }
            }

            @Override
            public void onError(String error) {
                activity.showDialog(error, true);
            }
        }).execute();
    }

    public void createChat() {
        // Removes any earlier "new chat" handler before registering this one, so repeated calls
        // keep a single registration.
        cancelCreateChat();

        ChatClient.subscribe("new chat", new ChatClient.MessageCallback() {
            @Override
            public void onMessage(JSONObject json) {
                try {
                    final Conversation chat = Conversation.fromJson(json);
                    // The map and the list fragment are updated on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chats.put(chat.getId(), chat);
                            chatListFragment.showConversations(chats);
                        }
                    });

                } catch (JSONException e) {
                    // A malformed payload is only logged; the list stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    public void cancelCreateChat() {
        ChatClient.unsubscribe("new chat");
    }

    public void openChatAt(int pos) {
        chatFragment.setLoading(true);
        needsRefresh = false;
        // The chat is resolved from a list position; the server's id picks the cached
        // Conversation, or a fresh one if it was not loaded.
        new LoadChatTask(pos, new LoadChatTask.LoadChatCallback() {
            @Override
            public void onSuccess(String chatId, String meta) {
                chat = chats.get(chatId);

                if (chat == null) {
                    chat = new Conversation(chatId);
                }

                // The contacts lookup reports to onSuccess(ArrayList<ChatUser>) or onError on this
                // presenter.
                new ChatRefsTask(ChatPresenter.this, meta).execute();
            }

            @Override
            public void onError(String error) {
                activity.showDialog(error, true);
            }
        }).execute();
    }

    public void openChat(String chatId) {
        chatFragment.setLoading(true);
        needsRefresh = false;
        chat = chats.get(chatId);

        // When the list is not loaded yet, the request is deferred to loadChats and the loading
        // indicator stays on.
        if (chat == null) {
            pendingChatId = chatId;
            return;
        }

        new LoadChatTask(chatId, new LoadChatTask.LoadChatCallback() {
            @Override
            public void onSuccess(String chatId, String meta) {
                new ChatRefsTask(ChatPresenter.this, meta).execute();
            }

            @Override
            public void onError(String error) {
                activity.showDialog(error, true);
            }
        }).execute();
    }

    private void loadMessages() {
        new LoadMessagesTask(chat, new LoadMessagesTask.LoadMessagesCallback() {
            @Override
            public void onSuccess(ArrayList<Message> messages) {
                // chat may have been set to null by onSuccess(String chatId) while the messages were loading.
                if (chat != null) {
                    chat.resetUnreadCount();
                    chatFragment.showMessages(messages);
                }
            }

            @Override
            public void onError(String error) {
                activity.showDialog(error, true);
            }
        }).execute();
    }

    private void listenForMessages() {
        // Drops the previous subscription first, then loads the history before live messages start
        // to arrive.
        cancelListenMessages();
        loadMessages();
        // listens for new messages of the open chat
        ChatClient.subscribe("new message", new ChatClient.MessageCallback() {
            @Override
            public void onMessage(JSONObject json) {
                // Payloads that Message.fromJson turns into null are dropped.
                final Message msg = Message.fromJson(json, chat);

                if (msg != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatFragment.addMessage(msg);

                            // received message: mark it as read and, if it is recent, show the contact as connected today
                            if (!msg.isMine()) {
                                new MarkReadTask(chat.getId()).execute();

                                // Both sides are in seconds: with now at 1000 and a timestamp of
                                // 995 the gap is 5, under 10, so the contact is shown as connected
                                // today.
                                long ts = DateTime.now().getMillis() / 1000;
                                if (ts - msg.getTimestamp() < 10) {
                                    activity.showLastConnectedToday();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Stops listening for new messages.
     */
    public void cancelListenMessages() {
        ChatClient.unsubscribe("new message");
    }

    public void resumeIfNeeded() {
        // Only resubscribes after a contacts load that was not blocked and only when the chat has
        // an id.
        if (needsRefresh && chat != null && chat.getId() != null) {
            listenForMessages();
        }
    }

    public void sendReference(Image image) {
        sendMessage(Message.formatImage(image));
    }

    public void sendMessage(String text) {
        if (chat == null) {
            return;
        }

        // The chat's image URL, or null when the chat has none.
        String cImage = chat.getImage() != null ? chat.getImage().getUrl() : null;
        // With one contact the user's own nick and image are sent; in a group the chat's name and
        // image fill both sender and chat fields.
        if (chat.getContacts().size() == 1) {
            new SendMessageTask(chat.getId(), text, UserDataSource.getNick(), chat.getName(), UserDataSource.getImageUrl(), cImage, this).execute();
        } else {
            // group chat
            new SendMessageTask(chat.getId(), text, chat.getName(), chat.getName(), cImage, cImage, this).execute();
        }
    }

    @Override
    public void onSuccess(ArrayList<ChatUser> chatUsers) {
        // The loading indicator is cleared before the null check, so it also stops after the chat
        // was closed.
        chatFragment.setLoading(false);
        if (chat == null) {
            return;
        }

        // The contacts list is replaced, not merged, so a second load leaves no duplicates.
        chat.getContacts().clear();
        chat.getContacts().addAll(chatUsers);
        // A single blocked contact stops here: no toolbar update, no subscription, and
        // needsRefresh stays false.
        if (chatUsers.size() == 1 && chatUsers.get(0).isBlocked()) {
            needsRefresh = false;
            chatFragment.showBlockDialog(chatUsers.get(0));
        } else {
            // Days since last connection are shown only for a one-to-one chat; a group passes -1.
            activity.updateToolbar(chat.getName(), chat.getImage(), chatUsers.size() == 1 ? chatUsers.get(0).getDaysSinceLastConnection() : -1);
            needsRefresh = true;
            if (chat.getId() != null) {
                listenForMessages();
            }

            ChatNotifications.unmarkChatNotification(chat.getId());
            ChatNotifications.cancelNotification(activity, chat.getId());

            // The blocked-chat banner applies only to one-to-one chats; groups always show as
            // unblocked.
            if (chatUsers.size() == 1) {
                chatFragment.updateBlockedState(chatUsers.get(0).isBlockedChat(), chatUsers.get(0).getNick());
            } else {
                chatFragment.updateBlockedState(false, null);
            }
        }
    }

    @Override
    public void onError(String error) {
        // Errors delivered through onError(String) are shown as a message in the chat view rather
        // than as a dialog.
        chatFragment.showMessage(error);
    }

    public void uploadAttachment(String path) {
        // The path is passed to BlockUser; its outcome arrives in onBlockChanged or onBlockError.
        new BlockUser(this, path).execute();
    }

    @Override
    public void onBlockChanged(boolean blocked) {
        // When not blocked, the open chat is reloaded through openChat.
        if (blocked) {
            chatFragment.showBlockedDialog();
        } else {
            openChat(chat.getId());
        }
    }

    @Override
    public void onBlockError(String error) {
        chatFragment.showMessage(error);
    }

    public void onLinkClicked(String url) {
        activity.openUrl(url);
    }

    public void reportChat(String reason) {
        new ReportTask(this, reason).execute();
    }

    @Override
    public void onSuccess(String chatId) {
        // Removes the chat from the map and clears its notification mark; the list is redrawn only
        // when the chat view is hidden, otherwise the activity switches to the list.
        chats.remove(chatId);
        chat = null;
        ChatNotifications.unmarkChatNotification(chatId);

        if (chatFragment.isVisible()) {
            activity.showConversationList();

        } else {
            chatListFragment.showConversations(chats);
        }
    }

    public void onUrlClicked(String url) {
        activity.openUrl(url);
    }

    public interface RefCheckCallback {

        void onEnoughRefs();

        void onNotEnoughRefs();
    }

    /**
     * Skips the check when the chat_min_refs resource is false or a pass is cached; a cached fail
     * answers at once without a request.
     */
    public void checkMinRefs(final RefCheckCallback callback) {
        if (!activity.getResources().getBoolean(R.bool.chat_min_refs) || minRefsState == 1) {
            callback.onEnoughRefs();
            return;
        }
        if (minRefsState == 0) {
            callback.onNotEnoughRefs();
            return;
        }

        new ReferralCountParser(new ReferralCountParser.ReferralCallback() {
            @Override
            public void onCount(int count) {
                // Five or more referrals pass: a count of 4 stores 0, and later calls answer
                // onNotEnoughRefs without a new request.
                if (count >= 5) {
                    minRefsState = 1;
                    callback.onEnoughRefs();
                } else {
                    minRefsState = 0;
                    callback.onNotEnoughRefs();
                }
            }

            @Override
            public void onFailure(String res) {
                // On failure the state stays -1 and neither callback method runs, so the next call
                // asks the server again.
                chatListFragment.showMessage(res);
            }
        }).execute();
    }
}
