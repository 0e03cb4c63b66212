/*
 * Shows either a ranking list or a user list, each followed by one trailing spacer row.
 * setRankings and setUsers each empty both lists before filling one, so getItemViewType,
 * getItemCount and onBindViewHolder all read from whichever list is non-empty, checking rankings
 * first. An adapter built with a ChatListener gives user rows the chat layout and UserHolder2. One
 * built with a ContactListener and a row index uses UserHolder3 and passes that index on to every
 * bind.
 */
package net.norderio.androidapps.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.holders.UserHolder;
import net.norderio.androidapps.ui.holders.UserHolder2;
import net.norderio.androidapps.ui.holders.UserHolder3;
import net.norderio.androidapps.util.WeakContextHolder;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ContactListener {
        void onUserAction(UserSummary user, int actionType);
        void onMentionClick(String nick);

        WeakContextHolder getContextHolder();
    }

    public interface ChatListener {
        void onUserSelected(int index);

        WeakContextHolder getContextHolder();
    }

    private ContactListener contactListener;
    private ChatListener listener;
    private ArrayList<UserSummary> users = new ArrayList<UserSummary>();
    private ArrayList<UserProfile> rankings = new ArrayList<UserProfile>();
    /**
     * Stays -1 in chat mode. In contact mode it holds the row given to the constructor and is
     * handed to every UserHolder and UserHolder3 bind.
     */
    private int highlightIndex = -1;
    private boolean isChatMode;

    /**
     * Chat mode: contactListener stays null, and user rows are bound with this listener through
     * UserHolder2.
     */
    public ContactsAdapter(ChatListener listener) {
        this.listener = listener;
        this.isChatMode = true;
    }

    public ContactsAdapter(ContactListener listener, int row) {
        this.contactListener = listener;
        this.isChatMode = false;
        this.highlightIndex = row;
    }

    /**
     * Both getters return the adapter's backing lists, not copies. Changing them directly skips
     * notifyDataSetChanged, so the view does not refresh until something else notifies.
     */
    public ArrayList<UserProfile> getRankings() {
        return rankings;
    }

    public ArrayList<UserSummary> getUsers() {
        return users;
    }

    @Override
    public int getItemViewType(int position) {
        // Ranking rows are type 0, and user rows are type 3 in chat mode or 1 otherwise. The
        // position one past the list is the spacer, type 2. Example: chat mode with 3 users gives
        // positions 0 to 2 as type 3 and position 3 as type 2.
        if (!rankings.isEmpty() && position < rankings.size()) {
            return 0;
        } else if (isChatMode && !users.isEmpty() && position < users.size()) {
            return 3;
        } else if (!users.isEmpty() && position < users.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.adapter_user_contact_extended, parent, false);
                return new UserHolder(view);
            case 1:
                view = inflater.inflate(R.layout.adapter_user_contact, parent, false);
                return new UserHolder3(view);
            case 2:
                view = inflater.inflate(R.layout.row_empty_space, parent, false);
                return new EmptyViewHolder(view);
            case 3:
                view = inflater.inflate(R.layout.adapter_user_contact_chat, parent, false);
                return new UserHolder2(view);
        }
        return null;
    }

    /**
     * Clearing users as well keeps at most one list filled, which getItemCount relies on because
     * it counts only the first non-empty list.
     */
    public void setRankings(ArrayList<UserProfile> items) {
        rankings.clear();
        users.clear();
        rankings.addAll(items);
        notifyDataSetChanged();
    }

    public void setUsers(ArrayList<UserSummary> items) {
        rankings.clear();
        users.clear();
        users.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // EmptyViewHolder matches no branch and is left unbound. Since the spacer comes last, each
        // other position is directly the index into its list.
        if (holder instanceof UserHolder) {
            ((UserHolder) holder).bind(rankings.get(position), contactListener, highlightIndex);
        } else if (holder instanceof UserHolder3) {
            ((UserHolder3) holder).bindUser(users.get(position), contactListener, highlightIndex);
        } else if (holder instanceof UserHolder2) {
            ((UserHolder2) holder).bindUser(users.get(position), listener);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the spacer, so an adapter with both lists empty still has a count of 1
        // and shows only the spacer.
        if (!rankings.isEmpty()) {
            return rankings.size() + 1;
        } else {
            return users.size() + 1;
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        private EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
