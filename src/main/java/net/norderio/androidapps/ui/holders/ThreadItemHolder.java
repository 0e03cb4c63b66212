/*
 * Binds one chat message row, either an image scaled to the available width or text with tappable
 * links. It also groups runs of messages: when the next message comes from the same sender within
 * five minutes, this row hides its timestamp and avatar. As a result only the last message of a
 * run shows them.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Message;
import net.norderio.androidapps.ui.fragments.ChatFragment;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.UiHelper;

public class ThreadItemHolder extends RecyclerView.ViewHolder {

    public ThreadItemHolder(View itemView) {
        super(itemView);
    }

    /**
     * Takes the whole list and an index because the row compares itself with the following
     * message.
     */
    public void bindItem(ArrayList<Message> messages, int index, final ChatFragment fragment) {
        final Message msg = messages.get(index);

        final ImageView image = (ImageView) itemView.findViewById(R.id.image);
        if (msg.getImage() != null) {
            image.setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.msg).setVisibility(View.GONE);
            itemView.findViewById(R.id.content).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            DisplayMetrics metrics = itemView.getContext().getResources().getDisplayMetrics();
            int dpSpace = metrics.widthPixels;
            // Own messages reserve 76 dp of the screen width and other messages 110 dp (76 + 34).
            int dpRight = msg.isMine() ? 76 : 76 + 34;
            int maxWidth = dpSpace - (int) (dpRight * metrics.density);

            // The height keeps the image's aspect ratio at maxWidth. At 1080 px and density 3,
            // another user's message gets 1080 - 330 = 750 px, so a 400x300 image becomes 750 *
            // 300 / 400 = 562 px tall.
            image.getLayoutParams().height = (int) ((float) (maxWidth * msg.getImage().getHeight()) / msg.getImage().getWidth());
            ImageLoader.loadImageInFragment(msg.getImage(), fragment, image);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.showZoomedImage(msg.getImage());
                }
            });
        } else {
            itemView.findViewById(R.id.msg).setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            itemView.findViewById(R.id.content).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            UiHelper.makeLinksClickableWithColor(((TextView)itemView.findViewById(R.id.msg)), fragment, R.color.blue_link);
            ((TextView) itemView.findViewById(R.id.msg)).setText(msg.getText());
        }

        // 5 * 60 * 1000 ms is five minutes. The last message in the list always shows its
        // timestamp.
        if (messages.size() > (index + 1)
                && msg.getSenderId() == messages.get(index + 1).getSenderId()
                && (msg.getTimestamp() + 5 * 60 * 1000) > messages.get(index + 1).getTimestamp()) {
            itemView.findViewById(R.id.timestamp).setVisibility(View.GONE);
            // Not every row layout has the avatar view. INVISIBLE keeps its space so grouped
            // messages line up.
            if(itemView.findViewById(R.id.user_image) != null)
                itemView.findViewById(R.id.user_image).setVisibility(View.INVISIBLE);
        } else {
            itemView.findViewById(R.id.timestamp).setVisibility(View.VISIBLE);
            ((TextView) itemView.findViewById(R.id.timestamp)).setText(msg.getTimeLabel());
            // Own messages show no avatar.
            if (!msg.isMine()) {
                itemView.findViewById(R.id.user_image).setVisibility(View.VISIBLE);
                ImageLoader.loadAvatarInFragment(msg.getSenderImage(), fragment, (ImageView) itemView.findViewById(R.id.user_image));
            }
        }
    }
}
