/*
 * Lists users to start a chat with and pages in more users as the list scrolls down. A
 * FeedPresenter is created in the constructor. Every onResume empties the list and calls start on
 * that presenter again. addUsers, showNoUsers and setLoading are public so results can be fed into
 * the view. Tapping a row hands its position to the host ChatActivity.
 */
package net.norderio.androidapps.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.activities.ChatActivity;
import net.norderio.androidapps.ui.adapters.ContactsAdapter;
import net.norderio.androidapps.ui.custom_views.DividerItemDecoration;
import net.norderio.androidapps.ui.presenters.FeedPresenter;
import net.norderio.androidapps.util.WeakContextHolder;

public class NewConversationFragment extends BaseFragment implements ContactsAdapter.ChatListener {

    private FeedPresenter usersPresenter;
    private ContactsAdapter usersAdapter;


    public NewConversationFragment() {
        // Created in the constructor, so every fragment instance, including one the framework
        // recreates, gets its own presenter before any view exists.
        usersPresenter = new FeedPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_conversation, container, false);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);

        usersAdapter = new ContactsAdapter(this);
        RecyclerView usersList = (RecyclerView)rootView.findViewById(R.id.list_users);
        usersList.setAdapter(usersAdapter);
        usersList.setLayoutManager(layoutManager);
        usersList.addItemDecoration(new DividerItemDecoration(getContext()));
        usersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls report the visible count, total count and first visible
                // position to the presenter for paging.
                if (dy > 0) {
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int itemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    usersPresenter.onScroll(visibleItemCount, totalItemCount, itemPosition);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is emptied before start is called, so it is rebuilt on each resume instead of
        // having users appended to the old rows.
        usersAdapter.getUsers().clear();
        usersAdapter.notifyDataSetChanged();
        usersPresenter.start();
    }

    @Override
    public void onUserSelected(int position) {
        if (getActivity() == null) {
            return;
        }
        // A position of -1 counts as an invalid selection and shows the generic error. Any other
        // position goes to the host, which must be a ChatActivity.
        if (position == -1) {
            showMessageRes(R.string.error_500);
            return;
        }
        ((ChatActivity)getActivity()).openUserConversation(position);
    }

    @Override
    public WeakContextHolder getContextHolder() {
        return new WeakContextHolder(this);
    }

    public void setLoading(boolean loading) {
        rootView.findViewById(R.id.loading).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the empty-state view; no method in this class hides it again.
     */
    public void showNoUsers() {
        rootView.findViewById(R.id.no_users).setVisibility(View.VISIBLE);
    }

    public void addUsers(ArrayList<UserSummary> users) {
        // Appends after the users already shown and redraws; the adapter must already exist, so
        // this can only run after onCreateView.
        usersAdapter.getUsers().addAll(users);
        usersAdapter.notifyDataSetChanged();
    }
}
