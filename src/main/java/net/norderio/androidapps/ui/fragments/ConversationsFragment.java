/*
 * Lists the user's conversations through a ChatPresenter supplied by setPresenter, with a button
 * to start a new chat and a confirmation dialog for deleting one. Each onStart asks the presenter
 * to load chats and to createChat, and onStop cancels that createChat. Results come back through
 * showConversations. The host must be a ChatActivity, since openChat and the new-conversation
 * button cast to it.
 */
package net.norderio.androidapps.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Conversation;
import net.norderio.androidapps.ui.activities.ChatActivity;
import net.norderio.androidapps.ui.adapters.ConversationAdapter;
import net.norderio.androidapps.ui.custom_views.DividerItemDecoration;
import net.norderio.androidapps.ui.presenters.ChatPresenter;

public class ConversationsFragment extends BaseFragment {
    private ChatPresenter presenter;
    private ConversationAdapter adapter;

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Ignored before onCreateView has built the adapter. Otherwise it hides the spinner and shows
     * the empty placeholder only when the map has no entries.
     */
    public void showConversations(SimpleArrayMap<String, Conversation> conversations) {
        if (adapter != null) {
            adapter.setConversations(conversations);
            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_conversations).setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_conversations, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);

        adapter = new ConversationAdapter(this);

        RecyclerView convsList = (RecyclerView) rootView.findViewById(R.id.list_conversations);
        convsList.setAdapter(adapter);
        convsList.setLayoutManager(layoutManager);

        convsList.addItemDecoration(new DividerItemDecoration(getContext()));

        rootView.findViewById(R.id.new_conversation_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((ChatActivity) getActivity()).showNewChat();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This fragment adds no menu items to the action bar.
        setHasOptionsMenu(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen reloads the list; the presenter must
        // already be set.
        presenter.loadChats();
        presenter.createChat();
    }

    @Override
    public void onStop() {
        presenter.cancelCreateChat();
        super.onStop();
    }

    public void openChat(String convId) {
        if (getActivity() != null) {
            ((ChatActivity) getActivity()).openConversation(convId);
        }
    }

    /**
     * Skips the dialog when the activity is gone or finishing. OK passes the given id to
     * presenter.reportChat, and the dialog cannot be cancelled outside its buttons.
     */
    public void confirmDelete(final String conversationId) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.chat_delete_explanation)
                    .setCancelable(false)
                    .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.reportChat(conversationId);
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
    }
}
