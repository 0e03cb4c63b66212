/*
 * Fills one conversation row from a Conversation and sends taps back to the ConversationsFragment:
 * a tap opens the chat and a long press asks the fragment to confirm deletion. Name, time label
 * and avatar are copied straight in, while the last-message line and the unread badge depend on
 * the data.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Conversation;
import net.norderio.androidapps.definition.Message;
import net.norderio.androidapps.ui.fragments.ConversationsFragment;
import net.norderio.androidapps.util.ImageLoader;

public class ChatListHolder extends RecyclerView.ViewHolder {

    public ChatListHolder(View itemView) {
        super(itemView);
    }

    public void bind(final ConversationsFragment fragment, final Conversation conversation){
        ((TextView) itemView.findViewById(R.id.name)).setText(conversation.getName());
        // When the last message parses as an image, the row shows the localized chat_image label
        // instead of the raw message text.
        if(Message.parseImage(conversation.getLastMessage()) != null)
            ((TextView) itemView.findViewById(R.id.last_msg)).setText(itemView.getContext().getString(R.string.chat_image));
        else
            ((TextView) itemView.findViewById(R.id.last_msg)).setText(conversation.getLastMessage());

        ((TextView) itemView.findViewById(R.id.timestamp)).setText(conversation.getTimeLabel());
        ImageLoader.loadAvatarInFragment(conversation.getImage(), fragment, (ImageView) itemView.findViewById(R.id.image));

        // Listeners are set again on each bind and replace the previous ones, so a recycled row
        // acts on the conversation it now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openChat(conversation.getId());
            }
        });

        // Returning true reports the long click as handled, so the release does not also open the
        // chat behind the question.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fragment.confirmDelete(conversation.getId());

                return true;
            }
        });

        // The badge shows only for a positive count, so 3 is shown as "3" and 0 hides it. It is
        // set to GONE otherwise so that a recycled row does not keep an earlier count.
        if(conversation.getUnreadCount() > 0){
            itemView.findViewById(R.id.count).setVisibility(View.VISIBLE);
            ((TextView) itemView.findViewById(R.id.count)).setText(Integer.toString(conversation.getUnreadCount()));
        }else
            itemView.findViewById(R.id.count).setVisibility(View.GONE);
    }
}
