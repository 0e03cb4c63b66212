/*
 * Shows a dialog with an optional title, a message, a spinner of string options and accept/close
 * buttons, and reports the accepted position to a listener. The static helpers put the resource
 * ids, options and default position in the arguments bundle. The listener is held only in a field
 * set before showing. onCreateDialog rebuilds the whole view from those arguments. Accept passes
 * the fragment's tag and the selected position to the listener, and dismisses only when the
 * listener returns true. The close button and the back key dismiss directly.
 */
package net.norderio.androidapps.ui.dialogs;

import android.app.Dialog;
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
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;

public class SpinnerDialog extends DialogFragment {
    /**
     * The tag lets one listener tell several spinner dialogs apart; it is the tag given to
     * showSpinnerDialog.
     */
    public interface OptionSelectedListener {
        /**
         * Called when the user accepts the option selected in the spinner.
         * @param position the selected option position
         * @return true for closing dialog, false to keep it open
         */
        boolean onOptionSelected(String tag, int position);
    }

    /**
     * Kept out of the arguments bundle, so a recreated instance has it null, and accept then
     * neither reports nor closes.
     */
    private SpinnerDialog.OptionSelectedListener listener;

    /**
     * Resolves optionsResId to a string array through the application context, then delegates to
     * the array overload.
     */
    public static void showSpinnerDialog(String tag, FragmentManager fragmentManager, int titleResId, int textResId, int acceptButtonTextResId,
                                         int optionsResId, int defaultPosition, OptionSelectedListener listener) {
        showSpinnerDialog(tag, fragmentManager, titleResId, textResId, acceptButtonTextResId,
                AppApplication.getContext().getResources().getStringArray(optionsResId), defaultPosition, listener);
    }

    /**
     * The tag names the new fragment and is also used to find an older one to remove, so reusing a
     * tag replaces that dialog. defaultPosition goes to setSelection unchanged, so it should be a
     * valid index into options.
     */
    public static void showSpinnerDialog(String tag, FragmentManager fragmentManager, int titleResId, int textResId, int acceptButtonTextResId,
                                         String[] options, int defaultPosition, OptionSelectedListener listener) {
        SpinnerDialog fragment = new SpinnerDialog();
        fragment.setListener(listener);
        Bundle args = new Bundle();
        args.putInt("titleResId", titleResId);
        args.putInt("textResId", textResId);
        args.putInt("acceptButtonTextResId", acceptButtonTextResId);
        args.putStringArray("options", options);
        args.putInt("defaultPosition", defaultPosition);
        fragment.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if(prev != null)
            transaction.remove(prev);


        fragment.show(transaction, tag);
    }

    public void setListener(OptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the arguments set by showSpinnerDialog; an instance created any other way has
        // none and fails here.
        int titleResId = getArguments().getInt("titleResId");
        int textResId = getArguments().getInt("textResId");
        int acceptButtonTextResId = getArguments().getInt("acceptButtonTextResId");
        String[] options = getArguments().getStringArray("options");
        int defaultPosition = getArguments().getInt("defaultPosition");

        // The message textResId is formatted with the app name as its one argument.
        View view =  LayoutInflater.from(getActivity()).inflate(R.layout.dialog_spinner_aux, null);

        // A titleResId of zero or less hides the title instead of loading a resource. For example,
        // passing 0 gives an untitled dialog.
        if(titleResId > 0)
            ((TextView)view.findViewById(R.id.title)).setText(titleResId);
        else
            view.findViewById(R.id.title).setVisibility(View.GONE);

        ((TextView)view.findViewById(R.id.text)).setText(getString(textResId, getString(R.string.app_name)));


        final Spinner spinner = (Spinner)view.findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_item, options));
        // For example, options {"A","B","C"} with defaultPosition 1 opens with "B" selected.
        spinner.setSelection(defaultPosition);


        view.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpinnerDialog.this.dismiss();
            }
        });

        ((TextView)view.findViewById(R.id.buttonAccept)).setText(acceptButtonTextResId);
        // The listener's return value decides whether the dialog closes. With a null listener, or
        // when it returns false, the dialog stays open so the user can choose again.
        view.findViewById(R.id.buttonAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SpinnerDialog.this.listener != null && SpinnerDialog.this.listener.onOptionSelected(getTag(), spinner.getSelectedItemPosition()))
                    SpinnerDialog.this.dismiss();
            }
        });

        // Not cancelable, so a touch outside is ignored. The back key is handled in onResume.
        setCancelable(false);

        Dialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity()).setView(view).create();

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns true for back, so the event is consumed after dismissing; any other key is left
        // to the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    SpinnerDialog.this.dismiss();
                    return true;
                }
                else return false;
            }
        });
    }
}
