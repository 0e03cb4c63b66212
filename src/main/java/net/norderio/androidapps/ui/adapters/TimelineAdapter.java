/*
 * Timeline feed built on FeedAdapter that places extra rows among the posts. These are an optional
 * header at position 0, an invite row at each positive multiple of 17, a row at position 7, and a
 * row at 21 (or 14 without rankings) when the matching lists are filled. getItemCount,
 * getItemViewType, isAdPosition and toPostIndex each work out this same layout from the same flags
 * and lists, so moving any kind of row means changing all four. setPosts, addRankings,
 * setSuggestedUsers and updateFollow call notifyDataSetChanged; disableRankings does not.
 */
package net.norderio.androidapps.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.fragments.PostListFragment;
import net.norderio.androidapps.ui.holders.InviteViewHolder;
import net.norderio.androidapps.ui.holders.RankingHolder;
import net.norderio.androidapps.ui.holders.SuggestedFriendsHolder;

public class TimelineAdapter extends FeedAdapter {

    /**
     * Counts every TimelineAdapter created in the process and is never decremented, so only the
     * first instance can have rankings enabled.
     */
    private static int instanceCount = 0;
    private boolean hasOnlyFriendsHeader = false;
    private boolean rankingsEnabled = false;
    private ArrayList<UserProfile> rankings;
    private ArrayList<UserSummary> suggestedUsers;

    public TimelineAdapter(PostListFragment listener) {
        super(listener);
        // The only-friends header row at position 0 is used when getAppVersion returns 10 or more.
        hasOnlyFriendsHeader = AppApplication.getAppVersion() >= 10;
        instanceCount++;
        rankingsEnabled = AppApplication.isFeatureEnabled("rankings") && instanceCount == 1;
    }

    /**
     * Changes which positions hold the rows at 7 and at 21 or 14. It sends no notify, so the list
     * only follows after a later refresh.
     */
    public void disableRankings() {
        rankingsEnabled = false;
    }

    public void setPosts(ArrayList<Post> posts) {
        this.posts.clear();
        this.posts.addAll(posts);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int initialCount = hasOnlyFriendsHeader ? 1 : 0;
        // With no posts, only the header (if any) is counted; no invite rows or other rows are
        // added.
        if (posts.size() == 0) {
            return initialCount;
        } else if (showAds) {
            // One ad after the first seven rows and after each further six, as in FeedAdapter.
            // Example: the header plus 20 posts adds 20 / 6 = 3 rows.
            initialCount += (int)Math.floor((initialCount + posts.size() - 1) / 6);
        } else {
            // Without ads, one row is added for position 7 once the list reaches past it and
            // suggestions exist. Another is added for position 21 (14 without rankings) once the
            // list passes it and rankings exist.
            if ((posts.size() + initialCount) > 7) {
                if (rankingsEnabled && suggestedUsers != null && suggestedUsers.size() > 0) {
                    initialCount++;
                }
            }
            if ((posts.size() + initialCount) > (rankingsEnabled ? 21 : 14) && rankings != null && !rankings.isEmpty()) {
                initialCount++;
            }
        }
        int postCount = initialCount + posts.size();
        // Adds one invite row per full 17 rows. Example: no ads, a header and 20 posts make 21,
        // plus 21 / 17 = 1, giving 22 with the invite at position 17.
        postCount = postCount + (int)Math.floor(postCount / 17);
        return postCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // 14: suggested friends, 12: only-friends header, 15: ranking, 16: invite buttons
        if (viewType == 14) {
            view = inflater.inflate(R.layout.row_suggest_friends, parent, false);
            return new SuggestedFriendsHolder(view);
        } else if (viewType == 12) {
            view = inflater.inflate(R.layout.row_only_friends, parent, false);
            return new OnlyFriendsViewHolder(view);
        } else if (viewType == 15) {
            view = inflater.inflate(R.layout.ranking_view, parent, false);
            return new RankingHolder(view);
        } else if (viewType == 16) {
            view = inflater.inflate(R.layout.row_invite_buttons, parent, false);
            // The constructor only accepts a PostListFragment, so this cast holds; the invite row
            // gets that fragment's activity.
            return new InviteViewHolder(view, (BaseActivity)((PostListFragment)listener).getActivity());
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Position 7 (type 15) gets a RankingHolder bound to suggestedUsers. Position 21 or 14
        // (type 14) gets a SuggestedFriendsHolder bound to rankings. These match the checks in
        // isRankingsPosition and isSuggestPosition.
        if (holder instanceof SuggestedFriendsHolder) {
            ((SuggestedFriendsHolder) holder).bindSuggestions((PostListFragment) listener, rankings);
        } else if (holder instanceof OnlyFriendsViewHolder) {
            ((OnlyFriendsViewHolder)holder).bindOnlyFriends((PostListFragment) listener);
        } else if (holder instanceof RankingHolder) {
            ((RankingHolder) holder).bindRanking(suggestedUsers, (PostListFragment)listener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, and the invite check comes before super is asked. So at a
        // multiple of both 7 and 17, such as 119, the invite row is chosen.
        if (hasOnlyFriendsHeader && position == 0) {
            return 12;
        } else if (isSuggestPosition(position)) {
            return 14;
        } else if (isRankingsPosition(position)) {
            return 15;
        } else if (isInvitePosition(position)) {
            return 16;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    protected boolean isAdPosition(int position) {
        if (showAds && position > 0) {
            // Positions taken by the row at 7 or at 21 or 14 are excluded so they are not also
            // treated as ads. Otherwise every positive multiple of 7 is an ad.
            if (rankingsEnabled && suggestedUsers != null && !suggestedUsers.isEmpty() && position == 7) {
                return false;
            } else if (rankings != null && !rankings.isEmpty() && ((rankingsEnabled && position == 21) || (!rankingsEnabled && position == 14))) {
                return false;
            } else {
                return position % 7 == 0;
            }
        }
        return false;
    }

    private boolean isRankingsPosition(int position) {
        if (rankingsEnabled && suggestedUsers != null && !suggestedUsers.isEmpty()) {
            return position == 7;
        } else {
            return false;
        }
    }

    private boolean isSuggestPosition(int position) {
        if (rankings != null && !rankings.isEmpty()) {
            return (rankingsEnabled && position == 21) || (!rankingsEnabled && position == 14);
        } else {
            return false;
        }
    }

    private boolean isInvitePosition(int position) {
        return position > 0 && position % 17 == 0;
    }

    @Override
    protected int toPostIndex(int position) {
        // Subtracts the invite rows up to this position, then either the ads or the extra rows
        // before it, then the header. Example: no ads, a header and no extra lists; position 18
        // gives 18 - 1 = 17, minus the header gives post 16. Rows 1 to 16 held posts 0 to 15 and
        // row 17 was the invite.
        int index = position - ((int) Math.floor(position / 17));
        if (showAds) {
            index -= (int) Math.floor(position / 7);
        } else {
            if (rankingsEnabled && suggestedUsers != null && !suggestedUsers.isEmpty() && position > 7) {
                index--;
            }
            if (((rankingsEnabled && position > 21) || (!rankingsEnabled && position > 14)) && rankings != null && !rankings.isEmpty()) {
                index--;
            }
        }
        return hasOnlyFriendsHeader ? index - 1 : index;
    }

    public ArrayList<UserProfile> getRankings() {
        return rankings;
    }

    /**
     * Appends to the existing list rather than replacing it, and creates the list on first use.
     */
    public void addRankings(ArrayList<UserProfile> users) {
        if (rankings == null) {
            rankings = new ArrayList<UserProfile>();
        }
        rankings.addAll(users);
        notifyDataSetChanged();
    }

    private class OnlyFriendsViewHolder extends RecyclerView.ViewHolder {
        public OnlyFriendsViewHolder(View itemView) {
            super(itemView);
        }

        public void bindOnlyFriends(final PostListFragment fragment) {
            // The checkbox starts from the stored timeline_only_friends preference, which is false
            // when unset. After a tap, the icon follows the value returned by toggleFriendsOnly
            // instead of being rebound.
            boolean onlyFriends = itemView.getContext().getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("timeline_only_friends", false);
            ((ImageView)itemView.findViewById(R.id.only_friends_checkbox)).setImageResource(onlyFriends ? R.drawable.icon_checkbox_checked : R.drawable.icon_checkbox_unchecked);
            itemView.findViewById(R.id.only_friends_checkbox).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean active = fragment.toggleFriendsOnly();
                    ((ImageView)itemView.findViewById(R.id.only_friends_checkbox)).setImageResource(active ? R.drawable.icon_checkbox_checked : R.drawable.icon_checkbox_unchecked);
                }
            });
        }
    }


    /**
     * Sets the follow flag on every post author, ranking entry and suggestion with this nick, not
     * just the first match, then refreshes all rows.
     */
    public void updateFollow(String nick, boolean isFollowing) {
        for (Post post: posts) {
            if (post.getUser().getNick().equals(nick)) {
                post.getUser().setFollowing(isFollowing);
            }
        }
        if (rankings != null) {
            for (UserProfile profile: rankings) {
                if (profile.getNick().equals(nick)) {
                    profile.setFollowing(isFollowing);
                }
            }
        }
        if (suggestedUsers != null) {
            for (UserSummary user: suggestedUsers) {
                if (user.getNick().equals(nick)) {
                    user.setFollowing(isFollowing);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setSuggestedUsers(ArrayList<UserSummary> suggestions) {
        // A null argument leaves the current suggestions unchanged. Otherwise the list is replaced
        // in place, and created if it does not exist yet.
        if (suggestions != null) {
            if (suggestedUsers == null) {
                suggestedUsers = new ArrayList<UserSummary>();
            } else {
                suggestedUsers.clear();
            }
            suggestedUsers.addAll(suggestions);
            notifyDataSetChanged();
        }
    }
}
