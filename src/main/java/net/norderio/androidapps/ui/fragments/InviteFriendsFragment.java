/*
 * Shows an invite screen with one button per sharing channel and sends each tap to the matching
 * InvitePresenter share method. onCreateView inflates the layout and wires the buttons. For
 * Messenger, Twitter and WhatsApp it first asks PackageChecker whether that app's package is
 * installed; if not, the button gets no listener and is dimmed. The presenter is built in
 * onActivityCreated from the hosting activity, and the click handlers read the field only when
 * tapped, so they rely on that step having run before any tap.
 */
package net.norderio.androidapps.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.presenters.InvitePresenter;
import net.norderio.androidapps.util.PackageChecker;

public class InviteFriendsFragment extends BaseFragment {
    /**
     * Set in onActivityCreated rather than in the constructor because it needs the hosting
     * activity; it is null before then.
     */
    private InvitePresenter inviter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        inviter = new InvitePresenter((BaseActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite_friends, container, false);
        rootView.findViewById(R.id.invite_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviter.shareFacebook();
            }
        });
        ((TextView) rootView.findViewById(R.id.invite_friends_title)).setText(R.string.invite_friends_title);
        // When the package is missing, the button keeps no click listener, so a tap does nothing;
        // alpha 0.3 is the only visual sign of this.
        if(PackageChecker.isInstalled("com.facebook.orca"))
            rootView.findViewById(R.id.invite_messenger).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviter.shareMessenger();
                }
            });
        else rootView.findViewById(R.id.invite_messenger).setAlpha(0.3f);
        if(PackageChecker.isInstalled("com.twitter.android"))
            rootView.findViewById(R.id.invite_twitter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviter.shareTwitter();
                }
            });
        else rootView.findViewById(R.id.invite_twitter).setAlpha(0.3f);
        rootView.findViewById(R.id.invite_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviter.shareFacebook();
            }
        });
        if(PackageChecker.isInstalled("com.whatsapp"))
            rootView.findViewById(R.id.invite_whatsapp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviter.shareWhatsapp();
                }
            });
        else rootView.findViewById(R.id.invite_whatsapp).setAlpha(0.3f);
        // Email and the generic share option are wired with no package check, so they work
        // whatever apps are installed.
        rootView.findViewById(R.id.invite_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviter.shareEmail();
            }
        });
        rootView.findViewById(R.id.invite_others).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviter.shareOther();
            }
        });
        return rootView;
    }
}
