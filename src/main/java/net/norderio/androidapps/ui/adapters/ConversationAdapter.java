/*
 * Lists every conversation, newest first, for the conversations screen. setConversations rebuilds
 * the list from a keyed map through an insertion sort on timestamp, then redraws everything. Each
 * row is bound with the host fragment and its conversation.
 */
package net.norderio.androidapps.ui.adapters;

import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Conversation;
import net.norderio.androidapps.ui.fragments.ConversationsFragment;
import net.norderio.androidapps.ui.holders.ChatListHolder;

/**
 * Adapter for {@link ConversationsFragment} to display list of all conversations
 */
public class ConversationAdapter extends RecyclerView.Adapter {
    private final ArrayList<Conversation> conversations = new ArrayList<>();
    private final ConversationsFragment host;

    public ConversationAdapter(ConversationsFragment host) {
        this.host = host;
    }

    /**
     * Insertion sort: each conversation goes in before the first entry with an older timestamp.
     * Equal timestamps keep the map's order. Example with map order 5, 9, 7: first [5], then [9,
     * 5], then 7 passes 9, stops at 5, giving [9, 7, 5].
     */
    public void setConversations(SimpleArrayMap<String, Conversation> conversationMap) {
        conversations.clear();
        for (int i = 0; i < conversationMap.size(); i++) {
            Conversation conv = conversationMap.get(conversationMap.keyAt(i));
            int index = 0;
            while (index < conversations.size() && conv.getTimestamp() <= conversations.get(index).getTimestamp()) {
                index++;
            }
            // Index equals size when the conversation is older than all entries so far, so it is
            // appended.
            if (index == conversations.size()) {
                conversations.add(conv);
            } else {
                conversations.add(index, conv);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(R.layout.row_chat_conversation, viewGroup, false);

        return new ChatListHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChatListHolder) holder).bind(host, conversations.get(position));
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }
}
