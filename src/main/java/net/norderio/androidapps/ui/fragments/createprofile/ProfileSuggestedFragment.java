/*
 * Lists suggested friends from the ProfilePresenter held by CreateProfileActivity and lets the
 * user follow them. The adapter is built in onCreateView and filled in onActivityCreated. Row
 * actions go to FollowPresenter.sendFollow, and the result comes back through notifyFollowChanged,
 * which updates the matching entry and refreshes the list. save and omit both lead to the
 * welcome-post step; omit also records an analytics event.
 */
package net.norderio.androidapps.ui.fragments.createprofile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.adapters.ContactsAdapter;
import net.norderio.androidapps.ui.custom_views.DividerItemDecoration;
import net.norderio.androidapps.ui.fragments.BaseFragment;
import net.norderio.androidapps.ui.presenters.FollowPresenter;
import net.norderio.androidapps.util.WeakContextHolder;

public class ProfileSuggestedFragment extends BaseFragment implements ContactsAdapter.ContactListener, FollowPresenter.FollowListener, ProfileStep {
    private FollowPresenter presenter;
    private ContactsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_profile_suggesteds, container, false);
        RecyclerView contacts = (RecyclerView) rootView.findViewById(R.id.suggested_list);
        contacts.addItemDecoration(new DividerItemDecoration(getContext()));
        contacts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new ContactsAdapter(this, 8);
        contacts.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CreateProfileActivity activity = (CreateProfileActivity) getActivity();
        // The FollowPresenter is created here, once the activity exists; onUserAction uses it.
        presenter = new FollowPresenter(activity);
        adapter.setRankings(activity.getProfileManager().getFriends());
    }

    @Override
    public void notifyFollowChanged(String nick, boolean follow, int type) {
        // A follow change is ignored when the adapter hasn't been built yet.
        if (adapter == null) {
            return;
        }
        // Finds the first entry whose nick equals the given one, sets its follow state and
        // refreshes the whole list. A nick with no match changes nothing.
        for (UserSummary friend : adapter.getRankings()) {
            if (friend.getNick().equals(nick)) {
                friend.setFollowing(follow);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onUserAction(UserSummary contact, int type) {
        presenter.sendFollow(contact, type);
    }

    @Override
    public WeakContextHolder getContextHolder() {
        // Returns a new holder wrapping this fragment on every call.
        return new WeakContextHolder(this);
    }

    @Override
    public void onMentionClick(String mention) {
        // Do nothing
    }

    @Override
    public void omit() {
        if (getActivity() == null) {
            return;
        }
        AppApplication.trackEvent("Create profile", "Omit", "Suggested Friends");
        ((CreateProfileActivity) getActivity()).showWelcomePostStep();
    }

    @Override
    public void save() {
        if (getActivity() == null) {
            return;
        }
        ((CreateProfileActivity) getActivity()).showWelcomePostStep();
    }

    @Override
    public boolean isSkippable() {
        return true;
    }
}
