/*
 * Runs the whole chat flow in one activity by swapping three fragments in a single container: the
 * conversation list, one open conversation, and a new-conversation picker. It opens on the list.
 * ChatPresenter works with the list and conversation fragments, while ChatClient is connected in
 * onCreate and disconnected in onDestroy. Launch intents and later intents are held in
 * pendingIntent and handled in onResume, which can open a conversation directly by user id or by
 * chat id. The static currentConversationId records which conversation is on screen, so other code
 * can ask isCurrentConversation. It is cleared on pause, stop, destroy and whenever the list is
 * shown.
 */
package net.norderio.androidapps.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.ChatClient;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.chat.ChatRefsTask;
import net.norderio.androidapps.definition.ChatUser;
import net.norderio.androidapps.definition.ContentFilter;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.ui.fragments.ChatFragment;
import net.norderio.androidapps.ui.fragments.ConversationsFragment;
import net.norderio.androidapps.ui.fragments.NewConversationFragment;
import net.norderio.androidapps.ui.presenters.ChatPresenter;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.UiHelper;

public class ChatActivity extends ActionsActivity implements ChatRefsTask.ChatRefsCallback {
    /**
     * Static so isCurrentConversation needs no instance. It is non-null only while a resumed
     * activity shows a conversation.
     */
    private static String currentConversationId;
    private ConversationsFragment conversationsFragment;
    private ChatFragment conversationFragment;
    private NewConversationFragment newChatFragment;
    private ChatPresenter chatPresenter;
    /**
     * Holds an intent until onResume, once the fragments exist. It is set by onCreate and
     * onNewIntent, and cleared after one use.
     */
    private Intent pendingIntent;

    public ChatActivity() {
        this.handlePendingPoints = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (reloadRequired)
            return;

        // Runs only while no image URL is stored. onSuccess saves the user's own avatar
        // URL, so later launches skip this task.
        if (UserDataSource.getImageUrl() == null)
            new ChatRefsTask(this, Integer.toString(UserDataSource.getUserId())).execute();

        setContentView(R.layout.activity_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_text);
        textView.setText(getString(R.string.chat_title));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ChatClient.connect();

        conversationsFragment = new ConversationsFragment();
        // commitNow attaches the list synchronously, so it is in place before the presenter is
        // built with it.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, conversationsFragment).commitNow();
        conversationFragment = new ChatFragment();
        newChatFragment = new NewConversationFragment();

        // Only the list and conversation fragments go to the presenter; the new-conversation
        // fragment is driven from this activity.
        this.chatPresenter = new ChatPresenter(this, conversationsFragment, conversationFragment);

        this.pendingIntent = getIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so the referral dialog can appear again each time the screen
        // becomes visible.
        chatPresenter.checkMinRefs(new ChatPresenter.RefCheckCallback() {
            @Override
            public void onNotEnoughRefs() {
                showMinReferralsDialog();
            }

            @Override
            public void onEnoughRefs() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.pendingIntent != null) {
            // Screen tracking for "Chats" happens only when the intent opened nothing, because
            // both open methods track their own screen.
            if (!openFromIntent(pendingIntent)) {
                AppApplication.trackScreen("Chats");
            }
            this.pendingIntent = null;
        }
        // onPause cleared the id, so it is set again here from the presenter's chat, but only if
        // the conversation fragment is showing. This also fills the id in after
        // openUserConversation, which never sets it.
        if (this.chatPresenter != null && this.chatPresenter.getChat() != null && this.conversationFragment != null &&
                this.conversationFragment.isVisible()) {
            currentConversationId = chatPresenter.getChat().getId();
        }
    }

    @Override
    protected void onPause() {
        // Clearing here makes isCurrentConversation return false whenever this activity is not in
        // the foreground.
        currentConversationId = null;
        super.onPause();
    }

    @Override
    protected void onStop() {
        currentConversationId = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        currentConversationId = null;
        ChatClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is only stored. It is acted on in the onResume that follows.
        this.pendingIntent = intent;
    }

    private boolean openFromIntent(Intent intent) {
        // The user-id extra is checked first, so an intent carrying both extras opens by user id.
        if (intent.hasExtra("conversationWithUser")) {
            openUserConversation(intent.getIntExtra("conversationWithUser", -1));
            return true;
        } else if (intent.hasExtra("id")) {
            openConversation(intent.getStringExtra("id"));
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // With the list showing, Back finishes. In a conversation, Back leaves only when the
        // fragment's handleBackPressed returns true, and message listening stops first. From the
        // new-chat picker, Back returns to the list.
        if (conversationsFragment.isVisible()) {
            this.finish();
        } else if (conversationFragment.isVisible()) {
            if (conversationFragment.handleBackPressed()) {
                chatPresenter.cancelListenMessages();
                showConversationList();
            }
        } else if (newChatFragment.isVisible()) {
            showConversationList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded to the conversation fragment whichever fragment is on screen.
        if (conversationFragment != null)
            conversationFragment.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (conversationFragment != null)
            conversationFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showConversationList() {
        // A null nick puts the toolbar back to the plain chat title.
        updateToolbar(null, null, -1);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, conversationsFragment).commitNowAllowingStateLoss();
        AppApplication.trackScreen("Chats");
        currentConversationId = null;
    }

    public void showNewChat() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, newChatFragment)
                .commitNowAllowingStateLoss();
        AppApplication.trackScreen("New Chat");
    }

    public void openConversation(String chatId) {
        // Does nothing once the activity is finishing; otherwise it records chatId as the current
        // conversation straight away.
        if (!this.isFinishing()) {
            chatPresenter.openChat(chatId);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, conversationFragment)
                    .commitNowAllowingStateLoss();
            AppApplication.trackScreen("Chat");
            currentConversationId = chatId;
        }
    }

    public void openUserConversation(int userId) {
        this.chatPresenter.openChatAt(userId);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, conversationFragment).commitNow();
        AppApplication.trackScreen("Chat");
    }

    /**
     * Three toolbar modes. A null nick shows the title only. A nick with a negative
     * lastConnectedDays shows nick and avatar with the title vertically centred. A nick with a
     * value of 0 or more also shows a last-connection line and drops the centring rule. For
     * example, 0 uses generic_today, 1 uses day_ago, and 5 formats chat_last_connection2 with 5
     * and nests the result in chat_last_connection.
     */
    public void updateToolbar(String userNick, Image image, int lastConnectedDays) {
        if (userNick == null) {
            ((TextView) findViewById(R.id.toolbar_text)).setText(getString(R.string.chat_title));
            findViewById(R.id.toolbar_image).setVisibility(View.GONE);
            findViewById(R.id.toolbar_last_connection).setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) findViewById(R.id.toolbar_text).getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else {
            ((TextView) findViewById(R.id.toolbar_text)).setText(userNick);
            findViewById(R.id.toolbar_image).setVisibility(View.VISIBLE);
            findViewById(R.id.toolbar_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the chat's image from the presenter at click time, not the image
                    // passed to updateToolbar.
                    conversationFragment.showZoomedImage(chatPresenter.getChat().getImage());
                }
            });
            ImageLoader.loadAvatarInActivity(image, this, ((ImageView) findViewById(R.id.toolbar_image)));

            if (lastConnectedDays >= 0) {
                String message;
                switch (lastConnectedDays) {
                    case 0:
                        message = getString(R.string.chat_last_connection, getString(R.string.generic_today));
                        break;
                    case 1:
                        message = getString(R.string.chat_last_connection, getString(R.string.day_ago));
                        break;
                    default:
                        message = getString(R.string.chat_last_connection,
                                getString(R.string.chat_last_connection2, lastConnectedDays));
                        break;
                }
                findViewById(R.id.toolbar_last_connection).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.toolbar_last_connection)).setText(message);
                ((RelativeLayout.LayoutParams) findViewById(R.id.toolbar_text).getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 0);
            } else {
                findViewById(R.id.toolbar_last_connection).setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) findViewById(R.id.toolbar_text).getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            }
        }
    }

    /**
     * Changes the text only; the line's visibility is left as updateToolbar set it.
     */
    public void showLastConnectedToday() {
        ((TextView) findViewById(R.id.toolbar_last_connection))
                .setText(getString(R.string.chat_last_connection, getString(R.string.generic_today)));
    }

    public static boolean isCurrentConversation(String conversationId) {
        // conversationId must not be null. When no conversation is current, equals(null) gives
        // false.
        return conversationId.equals(currentConversationId);
    }

    @Override
    public void onVoteResult(int postId, int newVoteValue, ContentFilter newVotedFilter) {

    }

    @Override
    public void onLikeResult(int newLikeValue, boolean newLikedState) {

    }

    @Override
    public void notifyFollowChanged(String userId, boolean following, int numFollowers) {

    }

    @Override
    public void onCommentsChanged(int postId, int servicesCount) {

    }

    @Override
    public void onSuccess(ArrayList<ChatUser> contacts) {
        // Saves a URL only when the first contact is the logged-in user and has an image. Any
        // other result leaves the URL unset, so the task runs again on the next launch.
        if (!contacts.isEmpty() && contacts.get(0).getId() == UserDataSource.getUserId() &&
                contacts.get(0).getImage() != null)
            UserDataSource.saveImageUrl(contacts.get(0).getImage().getFullUrl());
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onPointsChanged(Points newPoints, int achievement) {

    }

    public void openUrl(String url) {
        UiHelper.openLink(this, url);
    }

    /**
     * The dialog cannot be cancelled. Continue only closes it, while the invite button also opens
     * InviteFriendsActivity.
     */
    public void showMinReferralsDialog() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(R.string.chat_min_referrals)
                .setCancelable(false)
                .setPositiveButton(R.string.generic_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.invite_goto, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        startActivity(new Intent(ChatActivity.this, InviteFriendsActivity.class));
                    }
                })
                .show();
    }
}
