/*
 * Search results shown as a users section followed by a posts section, built on FeedAdapter, which
 * supplies the posts list, the ad flag and the post rows. getItemViewType claims the two section
 * titles and the user rows and hands every other position to the superclass. toPostIndex and
 * isAdPosition are overridden to allow for the rows placed above the posts. The users section
 * shows at most five rows until the see-more control on its title sets expanded; setResults resets
 * it.
 */
package net.norderio.androidapps.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.holders.UserHolder3;

public class SearchAdapter extends FeedAdapter {

    private final ContactsAdapter.ContactListener listener2;
    private final ArrayList<UserSummary> users = new ArrayList<UserSummary>();
    private boolean expanded;

    public SearchAdapter(FeedListener listener, ContactsAdapter.ContactListener listener2) {
        super(listener);
        this.listener2 = listener2;
    }

    public ArrayList<UserSummary> getUsers() {
        return users;
    }

    public void setResults(ArrayList<UserSummary> users, ArrayList<Post> posts) {
        this.users.clear();
        this.users.addAll(users);
        // A new result set starts collapsed again, so an earlier tap on see more does not carry
        // over.
        this.expanded = false;
        this.posts.clear();
        this.posts.addAll(posts);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // 21: users title, 22: posts title, 20: user row
        if (viewType == 21) {
            view = inflater.inflate(R.layout.adapter_search_title, parent, false);
            return new UsersTitleViewHolder(view);
        } else if (viewType == 22) {
            view = inflater.inflate(R.layout.adapter_search_title, parent, false);
            return new PostsTitleViewHolder(view);
        } else if (viewType == 20) {
            view = inflater.inflate(R.layout.adapter_user_contact, parent, false);
            return new UserHolder3(view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The superclass runs first for every holder. The three checks below only handle the
        // holder types created in this class.
        super.onBindViewHolder(holder, position);

        if (holder instanceof PostsTitleViewHolder) {
            ((PostsTitleViewHolder) holder).bindPostsTitle();
        }

        // See more is offered only when there are more than five users, which is when
        // visibleUserCount has cut the list short.
        if (holder instanceof UsersTitleViewHolder) {
            ((UsersTitleViewHolder) holder).bindUsersTitle(users.size() > 5);
        }

        if (holder instanceof UserHolder3) {
            ((UserHolder3) holder).bindUser(users.get(toUserIndex(position)), listener2, 6);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With users, row 0 is the users title, rows 1 to visibleUserCount are users, and the next
        // row is the posts title; without users, the posts title is row 0. Example: 8 users
        // collapsed and 10 posts give row 0 the title, 1 to 5 users, 6 the posts title, and 7 to
        // 16 posts.
        if (position == 0 && !users.isEmpty()) {
            return 21;
        } else if (!users.isEmpty() && position <= visibleUserCount()) {
            return 20;
        } else if (!posts.isEmpty() && ((!users.isEmpty() && position == visibleUserCount() + 1) || (users.isEmpty() && position == 0))) {
            return 22;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    protected int toPostIndex(int position) {
        if (!users.isEmpty()) {
            // Skips the visible user rows and both title rows. Example: with 5 visible users,
            // position 7 maps to post 7 - 5 - 2 = 0. With no users, position 1 maps to post 0,
            // just after the posts title.
            return position - visibleUserCount() - 2;
        } else {
            return position - 1;
        }
    }

    @Override
    protected boolean isAdPosition(int position) {
        // An ad can only go at a multiple of 7 that is at least 7 rows past the visible users,
        // which keeps ads out of the users section. Example: with 5 users visible, the first
        // candidate is 14.
        return showAds && position >= visibleUserCount() + 7 && position % 7 == 0;
    }

    private int toUserIndex(int position) {
        // Subtracts only the users title at position 0, so it is meant for positions 1 to
        // visibleUserCount.
        return position - 1;
    }

    public class UsersTitleViewHolder extends RecyclerView.ViewHolder {

        public UsersTitleViewHolder(View itemView) {
            super(itemView);
        }

        public void bindUsersTitle(boolean showSeeMore) {
            ((TextView) itemView.findViewById(R.id.results_title)).setText(itemView.getResources().getString(R.string.generic_users));
            if (showSeeMore && !expanded) {
                itemView.findViewById(R.id.results_title_see_more).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.results_title_see_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Expanding changes visibleUserCount, which shifts every later position,
                        // so the whole list is refreshed rather than a single row.
                        expanded = true;
                        notifyDataSetChanged();
                    }
                });
            } else {
                itemView.findViewById(R.id.results_title_see_more).setVisibility(View.GONE);
            }
        }
    }

    public class PostsTitleViewHolder extends RecyclerView.ViewHolder {

        public PostsTitleViewHolder(View itemView) {
            super(itemView);
        }

        public void bindPostsTitle() {
            ((TextView) itemView.findViewById(R.id.results_title)).setText(itemView.getResources().getString(R.string.generic_posts));
            itemView.findViewById(R.id.results_title_see_more).setVisibility(View.GONE);
        }
    }

    private int visibleUserCount() {
        // Caps the section at five users unless expanded. Example: 8 users give 5 collapsed and 8
        // expanded, while 3 users give 3 either way.
        return expanded || users.size() <= 5 ? users.size() : 5;
    }

    @Override
    public int getItemCount() {
        // Each non-empty section adds its title row. Example: 8 users collapsed and 10 posts count
        // 10 + 5 + 1 + 1 = 17.
        int count = posts.size() + visibleUserCount();
        if (!posts.isEmpty()) {
            count++;
        }
        if (!users.isEmpty()) {
            count++;
        }
        return count;
    }
}
