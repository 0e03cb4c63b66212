/*
 * Binds one UserProfile into a contacts list row: nick, avatar, bio, follower counts with bold
 * numbers, badge and a follow button. Taps on the row go to the ContactListener as a mention of
 * the nick, and taps on the follow button go to onUserAction. When UserDataSource.isNick matches
 * the profile's nick, the name gets the yourself suffix and the follow button is hidden.
 */
package net.norderio.androidapps.ui.holders;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.ui.adapters.ContactsAdapter;
import net.norderio.androidapps.ui.custom_views.FollowButton;
import net.norderio.androidapps.util.ImageLoader;

/**
 * A ViewHolder for a user RecyclerView list item.
 */
public class UserHolder extends RecyclerView.ViewHolder {

    public UserHolder(View itemView) {
        super(itemView);
    }

    /**
     * position is passed back unchanged to listener.onUserAction.
     */
    public void bind(final UserProfile userProfile, final ContactsAdapter.ContactListener listener, final int position) {

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps are ignored when no listener is given.
                if (listener != null) {
                    listener.onMentionClick(userProfile.getNick());
                }
            }
        });

        // Example: nick anna shows as @anna, followed by a space and the yourself string when
        // isNick matches.
        final boolean isCurrentUser = UserDataSource.isNick(userProfile.getNick());
        ((TextView) itemView.findViewById(R.id.username)).setText("@" + userProfile.getNick()
                + (isCurrentUser ? " " + itemView.getResources().getString(R.string.generic_yourself) : ""));


        ImageLoader.loadAvatar(userProfile.getImage(), listener.getContextHolder(),
                (ImageView) itemView.findViewById(R.id.user_image));

        FollowButton followButton = (FollowButton) itemView.findViewById(R.id.follow_button);
        if (!isCurrentUser){
            followButton.setVisibility(View.VISIBLE);
            // The followed state is set from the profile on every bind, so a reused row shows this
            // user's state.
            followButton.setFollowing(userProfile.isFollowing());
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserAction(userProfile, position);
                }
            });

        }else{
            followButton.setVisibility(View.GONE);
        }

        // A null bio leaves the bio view's text as it was.
        if (userProfile.getBio() != null) {
            ((TextView) itemView.findViewById(R.id.bio)).setText(userProfile.getBio());
        }

        String text = itemView.getResources().getString(R.string.placeholder_counters, userProfile.getFollowersCount(),
                userProfile.getFollowingCount());

        // bold the two numbers: the first word and the word after ", "
        SpannableString spann = new SpannableString(text);
        // Worked example for "12 followers, 5 following": the first space is at 2, so 0..2 bolds
        // 12; the comma is at 12, so the second span runs from 14 to the next space at 15 and
        // bolds 5. The string must contain a space and a ", " followed by another space, or an
        // index becomes -1 and setSpan rejects the range.
        spann.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf(" "), 0);
        spann.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(",")+2,
                text.indexOf(" ", text.indexOf(",")+2), 0);

        ((TextView) itemView.findViewById(R.id.counters)).setText(spann);

        itemView.findViewById(R.id.verified_icon).setVisibility(userProfile.hasBadge() ? View.VISIBLE : View.GONE);

    }


}
