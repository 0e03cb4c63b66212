/*
 * Sends an edited title and description for one post through UpdatePostParser while a loading
 * dialog is shown. onUpdated closes the dialog and passes any earned rewards and points to the
 * activity's medal queue. onErrors closes it and sends each server error to the matching form
 * field or to a general message. start does nothing, so saveEdit is the only entry point.
 */
package net.norderio.androidapps.ui.presenters;

import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.net.content.UpdatePostParser;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.activities.EditPostActivity;
import net.norderio.androidapps.util.UiHelper;

public class EditPostPresenter extends TaskPresenter implements UpdatePostParser.UpdatePostListener {

    private final EditPostActivity activity;
    private final int postId;

    public EditPostPresenter(EditPostActivity activity, int postId) {
        this.activity = activity;
        this.postId = postId;
    }

    @Override
    public void start() {

    }

    public void saveEdit(String postTitle, String postDescription) {
        task = new UpdatePostParser(this, postId, postTitle, postDescription);
        task.execute();
        UiHelper.showLoadingDialog(activity, R.string.generic_sending);
        AppApplication.trackEvent("Post", "Main", "Edit");
    }

    @Override
    public void onUpdated(ArrayList<Reward2> rewards, Points points) {
        UiHelper.dismissProgressDialog();
        activity.getMedalQueue().showMedals(rewards, points);
        task = null;
    }

    @Override
    public void onErrors(SimpleArrayMap<String, String> errors) {
        UiHelper.dismissProgressDialog();
        task = null;
        // Keys "title" and "description" go to their field. Every other key shows its message on
        // its own, so three unknown keys give three messages.
        for (int i = 0; i < errors.size(); i++) {
            if (errors.keyAt(i).equals("title") || errors.keyAt(i).equals("description")) {
                activity.showFieldError(errors.keyAt(i), errors.valueAt(i));
            } else {
                activity.showErrorMessage(errors.valueAt(i));
            }
        }
    }
}
