/*
 * Shows a message dialog built from resource ids: an optional title and image, a text formatted
 * with the app name, a close button and an optional accept button. newInstance stores the ids in
 * the fragment arguments, which survive recreation, while the accept listener lives only in a
 * field. onCreateDialog reads the ids back, fills the inflated layout and wraps it in an
 * AlertDialog.
 */
package net.norderio.androidapps.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.norderio.androidapps.R;

public class InfoDialog extends DialogFragment {

    private View.OnClickListener listener;

    /**
     * A title or image id of 0 or below hides that view. An accept id of -1 or a null listener
     * leaves the accept button as the layout defines it. The listener is not saved with the
     * arguments, so a recreated instance has none.
     */
    public static InfoDialog newInstance(int titleResId, int imgResId, int textResId,
                                         int buttonCloseTextResId, int buttonAcceptTextResId,
                                         View.OnClickListener listener) {
        InfoDialog f = new InfoDialog();
        f.setListener(listener);
        Bundle args = new Bundle();
        args.putInt("titleResId", titleResId);
        args.putInt("imgResId", imgResId);
        args.putInt("textResId", textResId);
        args.putInt("buttonCloseTextResId", buttonCloseTextResId);
        args.putInt("buttonAcceptTextResId", buttonAcceptTextResId);
        args.putInt("textResId", textResId);
        f.setArguments(args);
        return f;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getInt returns 0 for a missing key, which the checks below treat as no title and no
        // image.
        final int titleResId = getArguments().getInt("titleResId");
        final int imgResId = getArguments().getInt("imgResId");
        final int textResId = getArguments().getInt("textResId");
        final int buttonAcceptTextResId = getArguments().getInt("buttonAcceptTextResId");
        final int buttonCloseTextResId = getArguments().getInt("buttonCloseTextResId");

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_aux, null);

        dialogView.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (titleResId > 0)
            ((TextView) dialogView.findViewById(R.id.title)).setText(titleResId);
        else
            dialogView.findViewById(R.id.title).setVisibility(View.GONE);

        if (imgResId > 0)
            ((AppCompatImageView) dialogView.findViewById(R.id.img)).setImageResource(imgResId);
        else
            dialogView.findViewById(R.id.img).setVisibility(View.GONE);

        ((TextView) dialogView.findViewById(R.id.text)).setText(getString(textResId, getString(R.string.app_name)));
        ((TextView) dialogView.findViewById(R.id.buttonClose)).setText(buttonCloseTextResId);

        // The accept click goes straight to the caller's listener and does not dismiss the dialog,
        // so closing it is up to the listener.
        if (buttonAcceptTextResId != -1 && listener != null) {
            dialogView.findViewById(R.id.buttonAccept).setVisibility(View.VISIBLE);
            ((TextView) dialogView.findViewById(R.id.buttonAccept)).setText(buttonAcceptTextResId);
            dialogView.findViewById(R.id.buttonAccept).setOnClickListener(listener);
        }

        // Outside touches are ignored, and the back key reaches only the listener set in onResume.
        setCancelable(false);

        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key and dismisses. Every other key returns false and keeps its
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
