/*
 * Shows a dialog with one or two text fields and hands their contents to a callback, which decides
 * whether the dialog closes. The static show method packs titles, hints and an input type into the
 * arguments. It then shows the fragment under a tag, replacing any fragment already under that
 * tag. On Accept, the two field values and the tag go to an InputListener. That is either the one
 * set directly or, when none is held, the parent fragment or the activity.
 */
package net.norderio.androidapps.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.custom_views.CustomEditText;

public class InputDialog extends DialogFragment {

    private InputListener listener;

    /**
     * inputHint1 always goes through getString, so it must be a real string resource. An
     * inputHint2 of 0 hides the second field. type is passed unchanged to each visible field.
     */
    public static void show(String tag, FragmentManager fm, int titleResId, int textResId,
                            int inputHint1, int inputHint2, String type, InputListener listener) {

        InputDialog f = new InputDialog();
        f.setListener(listener);
        Bundle args = new Bundle();
        args.putInt("titleResId", titleResId);
        args.putInt("textResId", textResId);
        args.putInt("inputHint1", inputHint1);
        args.putInt("inputHint2", inputHint2);
        args.putString("inputType", type);
        f.setArguments(args);

        // Removing the old fragment and showing the new one in one transaction keeps at most one
        // dialog per tag.
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(tag);
        if (prev != null)
            ft.remove(prev);

        f.show(ft, tag);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int titleResId = getArguments().getInt("titleResId");
        final int textResId = getArguments().getInt("textResId");
        final int inputHint1 = getArguments().getInt("inputHint1");
        final int inputHint2 = getArguments().getInt("inputHint2");
        final String inputType = getArguments().getString("inputType");

        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_aux, null);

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

        ((CustomEditText) dialogView.findViewById(R.id.input1)).setHint(getString(inputHint1));
        ((CustomEditText) dialogView.findViewById(R.id.input1)).setType(inputType);

        // Only a positive second hint shows the second field. When it is hidden, its text is still
        // read on Accept and passed as input2.
        if (inputHint2 > 0) {
            ((CustomEditText) dialogView.findViewById(R.id.input2)).setHint(getString(inputHint2));
            ((CustomEditText) dialogView.findViewById(R.id.input2)).setType(inputType);
        } else {
            dialogView.findViewById(R.id.input2).setVisibility(View.GONE);
        }

        ((TextView) dialogView.findViewById(R.id.text)).setText(getString(textResId, getString(R.string.app_name)));

        dialogView.findViewById(R.id.buttonAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input1 = ((CustomEditText) dialogView.findViewById(R.id.input1)).getText();
                String input2 = ((CustomEditText) dialogView.findViewById(R.id.input2)).getText();
                // After re-creation the listener is taken from the host if it implements it, and
                // without one the dialog closes. Returning true closes the dialog, and false keeps
                // it open, for example to let the user correct the input.
                InputListener l = listener;
                // The parent fragment is checked before the activity, so a dialog hosted by a
                // fragment reports there even if the activity also implements the interface.
                if (l == null && getParentFragment() instanceof InputListener)
                    l = (InputListener) getParentFragment();
                else if (l == null && getActivity() instanceof InputListener)
                    l = (InputListener) getActivity();
                // Thanks to the short-circuit, submit is not called when there is no listener, and
                // the dialog simply closes.
                boolean dismiss = l == null || l.submit(getTag(), input1, input2);
                if (dismiss) {
                    dismiss();
                }
            }
        });

        // Outside touches are ignored, and back is handled only by the key listener set in
        // onResume.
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
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Receives the tag given to show, so one host can tell several input dialogs apart.
     */
    public interface InputListener {
        boolean submit(String tag, String input1, String input2);
    }
}
