/*
 * Binds a contact row: shows the nick prefixed with @ and the avatar, and reports a tap anywhere
 * on the row to the ChatListener with the user's id.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.adapters.ContactsAdapter;
import net.norderio.androidapps.util.ImageLoader;

public class UserHolder2 extends RecyclerView.ViewHolder {
    public UserHolder2(View itemView) {
        super(itemView);
    }

    public void bindUser(final UserSummary user, final ContactsAdapter.ChatListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserSelected(user.getId());
            }
        });

        ((TextView) itemView.findViewById(R.id.username)).setText("@" + user.getNick());
        // The avatar loads through the listener's WeakContextHolder, as post rows do.
        ImageLoader.loadAvatar(user.getImage(), listener.getContextHolder(), ((ImageView) itemView.findViewById(R.id.user_image)));
    }
}
