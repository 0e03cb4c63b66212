/*
 * Shows a save-post dialog for one post id to a logged-in user, and the login dialog to anyone
 * else. The static entry point puts the post id in the fragment's arguments and shows the fragment
 * under the "save_post" tag. In the same transaction it removes any earlier copy of that tag and
 * the fragment with id saved_posts_fragment. onCreateDialog inflates the dialog layout and passes
 * the post id and this dialog to the SavedPostsFragment it finds by that id, so that fragment must
 * be present when the dialog is created.
 */
package net.norderio.androidapps.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.fragments.SavedPostsFragment;
import net.norderio.androidapps.util.UiHelper;

public class SavePostDialog extends DialogFragment {

    /**
     * Requires a logged-in user: otherwise only the login dialog is shown and no fragment is
     * created. The removals and the show are committed together, so the new dialog replaces the
     * old ones in one step.
     */
    public static void showSavePostDialog(BaseActivity activity, int postId) {
        if(!UserDataSource.isLoggedIn()) {
            UiHelper.showLoginDialog(activity);
        } else {
            SavePostDialog fragment = new SavePostDialog();
            Bundle args = new Bundle();
            args.putInt("postId", postId);
            fragment.setArguments(args);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("save_post");
            if(prev != null) {
                transaction.remove(prev);
            }
            prev = activity.getSupportFragmentManager().findFragmentById(R.id.saved_posts_fragment);
            if(prev != null) {
                transaction.remove(prev);
            }

            fragment.show(transaction, "save_post");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the window background to transparent before the base view is built, so only the
        // inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        View view =  LayoutInflater.from(getActivity()).inflate(R.layout.dialog_saved_posts, null);

        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SavePostDialog.this.dismiss();
            }
        });

        ((SavedPostsFragment)getFragmentManager().findFragmentById(R.id.saved_posts_fragment)).enterSaveMode(getArguments().getInt("postId"), this);

        // Cancelable, so the back key closes this dialog without any extra key handling.
        setCancelable(true);

        // The AlertDialog wraps only the inflated view, with no title or buttons, so the
        // dialog_close view is the explicit way out.
        Dialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity()).setView(view).create();

        return dialog;
    }
}
