/*
 * Lists the messages of one conversation in a RecyclerView, with one row layout for the user's own
 * messages and another for everyone else's. The adapter owns its message list: setMessages
 * replaces its contents and addMessage appends to it. Both then redraw the whole list. Each holder
 * is bound with the full list, the position and the fragment.
 */
package net.norderio.androidapps.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Message;
import net.norderio.androidapps.ui.fragments.ChatFragment;
import net.norderio.androidapps.ui.holders.ThreadItemHolder;

/**
 * Adapter powering {@link ChatFragment} to list all the Messages in specific Conversation
 */
public class ChatAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own list; callers' lists are only copied into it, never kept.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    private ChatFragment fragment;

    public ChatAdapter(ChatFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Uses clear plus addAll instead of keeping the argument, so later changes to the caller's
     * list don't reach the adapter without a new call.
     */
    public void setMessages(ArrayList<Message> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    public void addMessage(Message message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks the user's own message; onCreateViewHolder turns 1 into
        // row_chat_msg_to and any other type into row_chat_msg_from.
        return messages.get(position).isMine() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        int resource = viewType == 1 ? R.layout.row_chat_msg_to : R.layout.row_chat_msg_from;

        View v = inflater.inflate(resource, viewGroup, false);
        return new ThreadItemHolder(v);
    }

    /**
     * The holder gets the whole list and the position, not just the one message, along with the
     * fragment.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ThreadItemHolder) holder).bindItem(messages, position, fragment);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
