/*
 * Shows one chat conversation: a message list fed by a ChatPresenter, a text box and photo button
 * for sending, and a zoomed-image overlay. The presenter must be set through setPresenter before
 * onStart, which calls it without a null check. Text goes straight to the presenter. Photos pass
 * through ImageChooserPresenter to onImageSelected, which starts a SendPhotoTask; that task
 * reports back to onSuccess, which hands the Image to the presenter, or to onError, which shows
 * the text. A loading state set before the view exists is held in pendingLoadingState and applied
 * in onCreateView, and a global layout listener registered there is removed in onDestroyView.
 */
package net.norderio.androidapps.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.net.chat.SendPhotoTask;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.ChatUser;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Message;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.ChatActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.SearchActivity;
import net.norderio.androidapps.ui.activities.UserActivity;
import net.norderio.androidapps.ui.adapters.ChatAdapter;
import net.norderio.androidapps.ui.presenters.ChatPresenter;
import net.norderio.androidapps.ui.presenters.ImageChooserPresenter;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.UiHelper;

public class ChatFragment extends BaseFragment
        implements UiHelper.LinkListener, SendPhotoTask.ChatEventListener, ImageChooserPresenter.ImageListener {

    private RecyclerView messageList;
    private ChatAdapter adapter;

    private ChatPresenter presenter;
    private ImageChooserPresenter imagePicker;

    private Menu menu;
    /**
     * True from showZoomedImage until hideZoomedImage starts; handleBackPressed reads it to decide
     * what a back press closes.
     */
    private boolean zoomed = false;
    /**
     * -1 means nothing is pending, 0 means hide the spinner and 1 means show it; it is only
     * written while rootView is null, and only the last such call is kept.
     */
    private int pendingLoadingState = -1;
    private boolean keyboardOpen = false;
    /**
     * Adapter position recorded while the keyboard is judged open, then restored once it closes.
     */
    private int lastVisiblePosition = 0;
    /**
     * Kept in a field so onDestroyView can unregister the same instance that onCreateView added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView already exists here; handleBackPressed and
        // onRequestPermissionsResult use imagePicker without a null check and depend on this
        // having run.
        imagePicker = new ImageChooserPresenter(this, (BaseActivity) getActivity(),
                (ViewGroup) rootView, R.id.answer_layout);
    }

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Replaces the whole list and jumps to the last item so the newest message shows; before
     * onCreateView has built the adapter the messages are dropped, not queued.
     */
    public void showMessages(ArrayList<Message> messages) {
        if (adapter != null) {
            adapter.setMessages(messages);
            messageList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Appends one message and scrolls to the new last item; ignored before the view exists.
     */
    public void addMessage(Message msg) {
        if (adapter != null) {
            adapter.addMessage(msg);
            messageList.scrollToPosition(adapter.getItemCount()-1);
        }
    }

    /**
     * Example: setLoading(true) before onCreateView stores 1, and onCreateView later calls
     * setLoading(true) again and resets the field to -1.
     */
    public void setLoading(boolean isLoading) {
        if (rootView != null) {
            rootView.findViewById(R.id.loading).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        } else {
            pendingLoadingState = isLoading ? 1 : 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_conversation, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);

        adapter = new ChatAdapter(this);

        messageList = (RecyclerView) rootView.findViewById(R.id.list_msgs);
        messageList.setAdapter(adapter);
        messageList.setLayoutManager(layoutManager);

        // When the list shrinks, for example its bottom moving from 1800 to 1000, scrollBy(0, 800)
        // moves the content so the items that were at the bottom stay in view.
        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // keep the bottom of the list in place when its height changes
                messageList.scrollBy(0, oldBottom - bottom);
            }
        });

        rootView.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input of only spaces sends nothing and leaves the box
                // unchanged.
                String body = ((EditText) rootView.findViewById(R.id.answer_edittext)).getText().toString().trim();
                if (!body.isEmpty()) {
                    presenter.sendMessage(body);
                    ((EditText) rootView.findViewById(R.id.answer_edittext)).setText("");
                }
            }
        });

        rootView.findViewById(R.id.send_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePicker.showImageChooser();
            }
        });

        // Applies a state buffered by setLoading while rootView was null; the reset to -1 makes it
        // apply once.
        if (pendingLoadingState >= 0) {
            setLoading(pendingLoadingState == 1);
            pendingLoadingState = -1;
        }

        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r receives the visible area of the window
                rootView.getWindowVisibleDisplayFrame(r);

                // Full root view height minus the visible frame height; for example a root of 1920
                // with a visible frame from 0 to 1100 gives 820, which passes the 500 test.
                int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 500) { // more than 500 pixels hidden: the keyboard is taken as open
                    // Recorded on every layout pass while open, so it holds the last position seen
                    // before the keyboard closes.
                    lastVisiblePosition = ((LinearLayoutManager) messageList.getLayoutManager()).findLastVisibleItemPosition();
                    keyboardOpen = true;
                } else if (keyboardOpen) {
                    // Runs only on the open-to-closed change, because keyboardOpen is cleared
                    // right after.
                    messageList.scrollToPosition(lastVisiblePosition);
                    keyboardOpen = false;
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A ViewTreeObserver that is no longer alive throws when used, so removal is skipped in
        // that case.
        if (rootView != null && keyboardLayoutListener != null
                && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
        keyboardLayoutListener = null;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this the system would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_menu, menu);
        // Kept for showZoomedImage and hideZoomedImage, which toggle items 0 and 1 and assume the
        // menu has been created.
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.block_action: {
                // Acts only when the chat has a non-null first contact, passing that contact's
                // nick to presenter.uploadAttachment and logging a "Block" event.
                if (!presenter.getChat().getContacts().isEmpty() &&
                        presenter.getChat().getContacts().get(0) != null) {
                    presenter.uploadAttachment(presenter.getChat().getContacts().get(0).getNick());
                    AppApplication.trackEvent("Chat", "Block");
                }
                return true;
            }
            case R.id.go_to_profile_action: {
                openUserProfile();
                return true;
            }
            case R.id.delete_action: {
                // The dialog cannot be cancelled by tapping outside, so only its buttons close it;
                // OK passes the current chat id to presenter.reportChat.
                if (getActivity() != null && presenter.getChat() != null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.chat_delete_explanation)
                            .setCancelable(false)
                            .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    presenter.reportChat(presenter.getChat().getId());
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop: the presenter resumes on each start and stops listening for messages
        // on each stop.
        presenter.resumeIfNeeded();
    }

    @Override
    public void onStop() {
        presenter.cancelListenMessages();
        super.onStop();
    }

    /**
     * Returns false after closing the zoomed image or the picker view, so one back press closes
     * one layer, zoomed image first; it returns true only when neither was open.
     */
    public boolean handleBackPressed() {
        if (zoomed) {
            hideZoomedImage();
            return false;
        } else if (imagePicker.hasView()) {
            imagePicker.removeView();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The task gets this fragment as its listener, so its outcome arrives in onSuccess or onError.
     */
    @Override
    public void onImageSelected(Uri imageUri, boolean shouldSquareCrop) {
        (new SendPhotoTask(this, imageUri)).execute();
        AppApplication.trackEvent("Chat", "Send photo");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        imagePicker.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onSuccess(Image image) {
        presenter.sendReference(image);
    }

    @Override
    public void onError(String query) {
        showMessage(query);
    }

    /**
     * When UserDataSource.isNick accepts the nick, MainActivity opens with a "tab" extra of 4 and
     * this activity finishes; otherwise UserActivity opens for that nick, started for result.
     */
    @Override
    public void onMentionClick(String nick) {
        if (getActivity() != null) {
            AppApplication.trackEvent("Chat", "Go to user");
            if (UserDataSource.isNick(nick)) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("tab", 4);
                getActivity().startActivity(intent);
                getActivity().finish();
            } else {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                intent.putExtra("nick", nick);
                getActivity().startActivityForResult(intent, 7669);
            }
        }
    }

    @Override
    public void onHashtagClick(String hashtag) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("query", hashtag);
            getActivity().startActivityForResult(intent, 7669);
        }
    }

    @Override
    public void onLinkClick(String url) {
        if (getActivity() != null) {
            UiHelper.openLink(getActivity(), url);
        }
    }

    /**
     * Does nothing unless the chat has exactly one contact.
     */
    public void openUserProfile() {
        if (presenter.getChat().getContacts().size() == 1) {
            onMentionClick(presenter.getChat().getContacts().get(0).getNick());
        }
    }

    /**
     * The overlay slides in from a start offset equal to the screen width, for example from 1080
     * pixels to 0 over 500 ms. The loading view is handed to ImageLoader along with the image
     * view, and menu items 0 and 1 are hidden while the overlay is up.
     */
    public void showZoomedImage(Image image) {
        zoomed = true;
        rootView.findViewById(R.id.zoomed_image_loading).setVisibility(View.VISIBLE);

        int start = getResources().getDisplayMetrics().widthPixels;
        ImageLoader.loadImageInFragmentWithView(image, this, (ImageView) rootView.findViewById(R.id.zoomed_image),
                rootView.findViewById(R.id.zoomed_image_loading));

        View zoomedImageLayout = rootView.findViewById(R.id.zoomed_image_layout);
        zoomedImageLayout.setVisibility(View.VISIBLE);
        final TranslateAnimation animation = new TranslateAnimation(start, 0, 0, 0);
        animation.setDuration(500);
        zoomedImageLayout.startAnimation(animation);

        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
    }

    /**
     * zoomed is cleared at once, but the overlay stays visible and the menu items stay hidden
     * until the 500 ms slide ends, so a back press during the slide returns true.
     */
    public void hideZoomedImage() {
        zoomed = false;

        final View zoomedImageLayout = rootView.findViewById(R.id.zoomed_image_layout);
        // Slides right by the overlay's own width, back to where showZoomedImage started it.
        final TranslateAnimation animation = new TranslateAnimation(0, zoomedImageLayout.getWidth(), 0, 0);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                zoomedImageLayout.setVisibility(View.GONE);
                menu.getItem(0).setVisible(true);
                menu.getItem(1).setVisible(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        zoomedImageLayout.startAnimation(animation);
    }

    /**
     * The answer box turns INVISIBLE and keeps its space, while the blocked banner uses GONE when
     * hidden. The banner text changes only when blocked and a context exists.
     */
    public void updateBlockedState(boolean blocked, String status) {
        rootView.findViewById(R.id.answer_layout).setVisibility(blocked ? View.INVISIBLE : View.VISIBLE);
        rootView.findViewById(R.id.blocked_layout).setVisibility(blocked ? View.VISIBLE : View.GONE);
        if (blocked && getContext() != null) {
            // The status is lowercased before it is compared with the scheme string; a match gives
            // the admin text and makes the banner open a contact email.
            if (status != null && status.toLowerCase().equals(getString(R.string.scheme))) {
                ((TextView) rootView.findViewById(R.id.blocked_text)).setText(R.string.chat_blocked_admin);
                ((TextView) rootView.findViewById(R.id.blocked_text)).setTextColor(ContextCompat.getColor(getContext(), R.color.clickableText));
                rootView.findViewById(R.id.blocked_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            UiHelper.sendContactEmail(getActivity());
                        }
                    }
                });
            } else {
                ((TextView) rootView.findViewById(R.id.blocked_text)).setText(R.string.chat_blocked);
                ((TextView) rootView.findViewById(R.id.blocked_text)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkDisabled));
                // Clears any listener left from an earlier admin-blocked state, so the plain
                // banner does nothing on tap.
                rootView.findViewById(R.id.blocked_text).setOnClickListener(null);
            }
        }
    }

    /**
     * Shown only while the fragment is visible. Cancel returns the host ChatActivity to the
     * conversation list unless it is finishing, and the OK button is added only when
     * user.isCanUnblock() is true.
     */
    public void showBlockDialog(final ChatUser user) {
        if (isVisible()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setMessage(user.getMsg())
                    .setCancelable(false)
                    .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ((ChatActivity) getActivity()).showConversationList();
                            }
                        }
                    });

            if (user.isCanUnblock()) {
                builder.setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.uploadAttachment(user.getNick());
                                AppApplication.trackEvent("Chat", "Block");
                            }
                        });
            }

            builder.show();
        }
    }

    /**
     * OK returns the host ChatActivity to the conversation list unless it is finishing; the dialog
     * cannot be cancelled another way.
     */
    public void showBlockedDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.block_complete)
                .setCancelable(false)
                .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((ChatActivity) getActivity()).showConversationList();
                        }
                    }
                })
                .show();
    }
}
