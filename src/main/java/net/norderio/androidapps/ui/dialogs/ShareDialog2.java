/*
 * Shows a share prompt for one post, with a preview of its first image, an optional points
 * explanation and a button for each share target. showShareDialog calls setShareData before adding
 * the fragment. Each button click then passes the post and two codes to sharer.shareTo. Buttons
 * other than Facebook's are shown and wired only when PackageChecker reports the matching app as
 * installed. A "no more" button stores a flag in the "user" preferences. The dialog can't be
 * cancelled by an outside touch, but the key listener set in onResume still closes it on back.
 */
package net.norderio.androidapps.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.presenters.ShareController;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.PackageChecker;

/**
 * Share prompt for one post. sharer, post and points live only in fields set by setShareData and
 * never in the arguments bundle, so a recreated instance has them null and closes itself.
 */
public class ShareDialog2 extends DialogFragment {
    /**
     * Receives every share click, and the click listeners call it without a null check, so it must
     * be set whenever post is set.
     */
    private ShareController sharer;
    private Post post;
    /**
     * Optional: when null, the explanation text is hidden instead of formatted.
     */
    private Points points;

    /**
     * Adds the fragment with commitAllowingStateLoss instead of show, so a call made after the
     * activity has saved its state does not throw. The cost is that this transaction can be lost
     * if that state is later restored.
     */
    public static void showShareDialog(FragmentManager fragmentManager, ShareController sharer, Post post, Points points) {
        ShareDialog2 fragment = new ShareDialog2();
        fragment.setShareData(sharer, post, points);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("share_dialog");
        if(prev != null)
            transaction.remove(prev);

        // The earlier "share_dialog" fragment is removed in the same transaction that adds the new
        // one, so only one dialog with this tag remains.
        transaction.add(fragment, "share_dialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Must run before onCreateDialog, which reads these fields to build the view.
     */
    public void setShareData(ShareController sharer, Post post, Points points) {
        this.sharer = sharer;
        this.post = post;
        this.points = points;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated instance has no post to share, so it closes instead of showing.
        if (post == null) {
            dismiss();
            // onCreateDialog must still return a Dialog, so the base one is returned after the
            // dismiss request.
            return super.onCreateDialog(savedInstanceState);
        }

        View view =  LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share, null);

        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog2.this.dismiss();
            }
        });

        // Writes "shareDialogNoMore" = true to the private "user" preferences with apply, which
        // saves in the background. If the fragment is already detached, the flag is skipped but
        // the dialog is still dismissed.
        view.findViewById(R.id.no_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().getSharedPreferences("user", Context.MODE_PRIVATE)
                        .edit().putBoolean("shareDialogNoMore", true).apply();

                ShareDialog2.this.dismiss();
            }
        });

        // getPoints() and getDaily() fill the first and second format arguments of
        // share_dialog_explanation.
        if(points != null)
            ((TextView)view.findViewById(R.id.explanation)).setText(getString(R.string.share_dialog_explanation, points.getPoints(), points.getDaily()));
        else {
            // INVISIBLE, not GONE, keeps the text's space in the layout, so the rest of the dialog
            // does not shift.
            view.findViewById(R.id.explanation).setVisibility(View.INVISIBLE);
        }

        // Previews only the first image, so the post must have at least one image or get(0)
        // throws.
        if(getActivity() != null)
            ImageLoader.loadImageInActivity((Image) post.getImages().get(0), getActivity(), (ImageView)view.findViewById(R.id.img));

        // The Instagram, Messenger, Pinterest, Twitter and WhatsApp buttons all follow this
        // pattern. When the app's package is installed, the button is made visible and given a
        // listener. Otherwise it keeps the visibility set in the layout and gets no listener.
        if(PackageChecker.isInstalled("com.instagram.android")) {
            view.findViewById(R.id.share_instagram).setVisibility(View.VISIBLE);
            view.findViewById(R.id.share_instagram).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDialog2.this.sharer.shareTo(post, 5, 1);
                }
            });
        }

        // Wired with no install check, unlike the other targets. Its visibility comes from the
        // layout alone.
        view.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog2.this.sharer.shareTo(post, 0, 1);
            }
        });

        if(PackageChecker.isInstalled("com.facebook.orca")) {
            view.findViewById(R.id.share_messenger).setVisibility(View.VISIBLE);
            view.findViewById(R.id.share_messenger).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDialog2.this.sharer.shareTo(post, 7, 1);
                }
            });
        }

        if(PackageChecker.isInstalled("com.pinterest")) {
            view.findViewById(R.id.share_pinterest).setVisibility(View.VISIBLE);
            view.findViewById(R.id.share_pinterest).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDialog2.this.sharer.shareTo(post, 6, 1);
                }
            });
        }

        if(PackageChecker.isInstalled("com.twitter.android")) {
            view.findViewById(R.id.share_twitter).setVisibility(View.VISIBLE);
            view.findViewById(R.id.share_twitter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDialog2.this.sharer.shareTo(post, 1, 1);
                }
            });
        }

        if(PackageChecker.isInstalled("com.whatsapp")) {
            view.findViewById(R.id.share_whatsapp).setVisibility(View.VISIBLE);
            view.findViewById(R.id.share_whatsapp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDialog2.this.sharer.shareTo(post, 2, 1);
                }
            });
        }

        // Not cancelable, so a touch outside does not close it. The back key is handled separately
        // in onResume.
        setCancelable(false);

        Dialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity()).setView(view).create();

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume, when getDialog() is available, and replaced on each resume. Returning
        // true for back consumes the event after dismissing, and any other key falls through to
        // the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    ShareDialog2.this.dismiss();
                    return true;
                }
                else return false;
            }
        });
    }
}
