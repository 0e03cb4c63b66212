/*
 * Binds one contact row. A tap anywhere on the row reports a mention of the user's nick. The nick
 * is shown with an @ prefix, plus the generic_yourself text when UserDataSource.isNick matches it.
 * A follow button, hidden in that case, reports follow actions together with the row position.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.adapters.ContactsAdapter.ContactListener;
import net.norderio.androidapps.ui.custom_views.FollowButton;
import net.norderio.androidapps.util.ImageLoader;

public class UserHolder3 extends RecyclerView.ViewHolder {
    public UserHolder3(View itemView) {
        super(itemView);
    }

    public void bindUser(final UserSummary user, final ContactListener listener, final int position) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps are ignored when no listener is given.
                if (listener != null) listener.onMentionClick(user.getNick());
            }
        });

        // Decides both whether the generic_yourself text is added and whether the follow button is
        // shown.
        boolean isSelf = UserDataSource.isNick(user.getNick());

        ((TextView) itemView.findViewById(R.id.username)).setText("@" + user.getNick() +
                (isSelf?" " + itemView.getResources().getString(R.string.generic_yourself):""));
        ImageLoader.loadAvatar(user.getImage(), listener.getContextHolder(), ((ImageView) itemView.findViewById(R.id.user_image)));

        FollowButton follow = (FollowButton) itemView.findViewById(R.id.follow_button);
        if (!isSelf) {
            follow.setVisibility(View.VISIBLE);
            follow.setFollowing(user.isFollowing());
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position given at bind time, not one read when the click happens.
                    listener.onUserAction(user, position);
                }
            });
        } else {
            // GONE, so the follow button takes no space on the user's own row.
            follow.setVisibility(View.GONE);
        }
    }
}
