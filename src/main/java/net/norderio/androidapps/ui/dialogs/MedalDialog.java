/*
 * Shows a short celebration for a won medal: its name, its description worked into a sentence, and
 * its image. Tapping anywhere on the view closes it, and a handler closes it by itself after five
 * seconds. onDismiss then notifies the listener and drops the pending auto-close.
 */
package net.norderio.androidapps.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.util.ImageLoader;

public class MedalDialog extends DialogFragment {

    private MedalListener listener;

    private Handler handler;

    /**
     * Name, description and image URL go into the arguments so they survive recreation. The
     * listener does not.
     */
    public static MedalDialog newInstance(Reward2 medal, MedalListener listener) {
        MedalDialog f = new MedalDialog();
        f.setListener(listener);
        Bundle args = new Bundle();
        args.putString("medalName", medal.getName());
        args.putString("medalDescription", medal.getDescription());
        args.putString("medalImage", medal.getImage().getFullUrl());
        f.setArguments(args);
        return f;
    }

    public void setListener(MedalListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Applies the dialog's own show and hide animation style to the window.
        getDialog().getWindow().setWindowAnimations(R.style.MedalDialogAnimation);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_medal, null);

        final String name = getArguments().getString("medalName");
        final String description = getArguments().getString("medalDescription");
        final Image image = new Image(getArguments().getString("medalImage"));

        ((TextView) dialogView.findViewById(R.id.medal_title)).setText(name);
        // Lowercases the first letter so the description reads as part of the sentence, e.g. "Won
        // ten draws" becomes "won ten draws". An empty description has no c[0] and would throw
        // here.
        char c[] = description.toCharArray();
        c[0] = Character.toLowerCase(c[0]);
        ((TextView) dialogView.findViewById(R.id.medal_content)).setText(
                getString(R.string.generic_won_medal, String.valueOf(new String(c))));
        ImageLoader.loadImageInFragment(image, this,
                (ImageView) dialogView.findViewById(R.id.medal_image));
        dialogView.findViewById(R.id.medal_trophy).setVisibility(View.VISIBLE);

        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Auto-dismiss after five seconds
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Allowing state loss lets the delayed close run even after the host has saved its
                // state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        }, 5 * 1000);

        // This dialog is left cancelable, so back also closes it, and that still reaches
        // onDismiss.
        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
        // Removes the pending auto-close so it cannot fire after a tap or back has already closed
        // the dialog.
        handler.removeCallbacksAndMessages(null);
    }

    public interface MedalListener {
        void onDismissed();
    }
}
