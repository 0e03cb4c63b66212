/*
 * Shows a user's medals, marking which ones that user owns. The constructor reads the full medal
 * list from local storage once. start runs a MedalsParser for the nick, and onLoaded sets the
 * claimed flag on the matching medals before passing the list and the profile counters to the
 * fragment. The same list object is kept and changed across loads, and getMedals hands it out only
 * after a load has finished.
 */
package net.norderio.androidapps.ui.presenters;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.user.MedalsParser;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.ui.fragments.MedalsFragment;

public class MedalsPresenter extends TaskPresenter implements MedalsParser.MedalsCallback {
    private final MedalsFragment fragment;
    private final String nick;
    /**
     * Filled once in the constructor and reused for every load; onLoaded only ever sets claimed to
     * true on these objects.
     */
    private final ArrayList<Reward2> medals;
    /**
     * False until onLoaded runs, and set back to false by start, so getMedals returns null while a
     * reload is in progress.
     */
    private boolean loaded = false;

    public MedalsPresenter(MedalsFragment fragment, String nick) {
        this.fragment = fragment;
        this.nick = nick;
        medals = LocalDataStore.loadMedals(AppApplication.getContext());
    }

    @Override
    public void start() {
        fragment.setRefreshing(true);
        cancelTask();
        loaded = false;
        task = new MedalsParser(this, nick);
        task.execute();
    }

    public void openMedal(int position) {
        // position indexes the stored list directly, so it must be between 0 and medals.size() -
        // 1.
        fragment.showMedalDialog(medals.get(position));
        // The event category is "Profile" when UserDataSource.isNick accepts the nick, otherwise
        // "User".
        String ec = UserDataSource.isNick(nick) ? "Profile" : "User";
        AppApplication.trackEvent(ec, "Medals");
    }

    @Override
    public void onLoaded(ArrayList<Integer> movedalsOwned, UserProfile user) {
        // Each owned id claims only the first medal with that id. Ids with no match are ignored,
        // so owned [3, 42] with medal ids 1 to 5 claims only medal 3.
        for (Integer intMedal : movedalsOwned)
            for (Reward2 medal : medals) {
                if (medal.getId() == intMedal.intValue()) {
                    medal.setClaimed(true);
                    break;
                }
            }
        loaded = true;
        fragment.showMedals(medals);
        fragment.getProfileBar().setNumPosts(user.getPostsCount());
        fragment.getProfileBar().setNumFollowers(user.getFollowersCount());
        fragment.getProfileBar().setNumFollowing(user.getFollowingCount());
        fragment.getProfileBar().setNumMedals(user.getMedalsCount());
        // Clearing task means a later cancelTask call has no finished request to act on.
        task = null;
    }

    @Override
    public void onFailure(String message) {
        // loaded stays false, so getMedals keeps returning null after a failure.
        fragment.showMessage(message);
        task = null;
    }

    public ArrayList<Reward2> getMedals() {
        return loaded ? medals : null;
    }
}
