/*
 * Builds a row of share buttons and wires all of them once in the constructor, through one
 * InvitePresenter created for the given activity. Nothing is bound per item.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.presenters.InvitePresenter;
import net.norderio.androidapps.util.PackageChecker;

public class InviteViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept for the life of the holder, so every click goes to the same presenter instance.
     */
    private InvitePresenter inviter;

    public InviteViewHolder(View itemView, BaseActivity activity) {
        super(itemView);

        inviter = new InvitePresenter(activity);

        // The first share button is always wired. The other three are made visible and wired only
        // when PackageChecker reports that their package is installed.
        itemView.findViewById(R.id.invite_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviter.shareFacebook();
            }
        });
        // If a package is missing, its button is neither shown nor wired, so it keeps whatever
        // visibility the layout gives it.
        if(PackageChecker.isInstalled("com.facebook.orca")){
            itemView.findViewById(R.id.invite_messenger).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.invite_messenger).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviter.shareMessenger();
                }
            });
        }
        if(PackageChecker.isInstalled("com.twitter.android")){
            itemView.findViewById(R.id.invite_twitter).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.invite_twitter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviter.shareTwitter();
                }
            });
        }
        if(PackageChecker.isInstalled("com.whatsapp")){
            itemView.findViewById(R.id.invite_whatsapp).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.invite_whatsapp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviter.shareWhatsapp();
                }
            });
        }
    }
}
