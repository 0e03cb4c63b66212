/*
 * Hosts the shared screen for composing a post: it inflates the layout named by layoutId, wires
 * the title, description and optional category views to a PublishPresenter, and forwards media
 * results to a BasePermissionPresenter. Subclasses must set layoutId before onCreateView and
 * create presenter and mediaHandler before populateFields or any text edit runs. Every title or
 * description change is pushed to the presenter and saved as a draft, so the draft tracks the
 * screen as the user types.
 */
package net.norderio.androidapps.ui.fragments.newpost;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.activities.NewPostActivity;
import net.norderio.androidapps.ui.adapters.CategorySpinnerAdapter;
import net.norderio.androidapps.ui.custom_views.CustomEditText;
import net.norderio.androidapps.ui.fragments.BaseFragment;
import net.norderio.androidapps.ui.presenters.BasePermissionPresenter;
import net.norderio.androidapps.ui.presenters.PublishPresenter;
import net.norderio.androidapps.util.WeakContextHolder;

public abstract class BasePostFragment extends BaseFragment {


    protected PublishPresenter presenter;
    protected BasePermissionPresenter mediaHandler;

    protected CustomEditText titleView;
    protected CustomEditText descriptionView;

    protected int photoIndex;
    protected int layoutId;


    private AppCompatSpinner categorySpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // On recreation with a surviving rootView the old view is reused rather than reinflated;
        // it is first detached from its previous parent, since a view can have only one parent and
        // adding it again would throw.
        if (savedInstanceState != null && rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(layoutId, null, false);

        titleView = (CustomEditText) rootView.findViewById(R.id.title);
        // Each title edit updates the presenter and saves the draft immediately, so presenter must
        // already exist when the user can type.
        titleView.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.setTitle(s.toString());
                presenter.saveDraft();
            }
        });

        // The description view is optional; layouts without it simply skip this watcher.
        descriptionView = (CustomEditText) rootView.findViewById(R.id.description);
        if(descriptionView!= null){
            descriptionView.addTextWatcher(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Italicise mentions and hashtags
                    Pattern pattern = Pattern.compile("@([A-Za-z0-9-_]+)");
                    Matcher matcher = pattern.matcher(s.toString());

                    // All italic spans are removed first, including any italic not produced here,
                    // so tags that were edited away lose their styling before matches are
                    // reapplied.
                    for (StyleSpan span : s.getSpans(0, s.length(), StyleSpan.class)) {
                        if (span.getStyle() == Typeface.ITALIC) {
                            s.removeSpan(span);
                        }
                    }

                    // Mentions allow ASCII letters, digits, hyphens and underscores; for "hi
                    // @ann_b!" the span covers "@ann_b" and stops at "!". Only spans change here,
                    // not the text.
                    while (matcher.find()){
                        s.setSpan(new StyleSpan(Typeface.ITALIC), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    // Hashtags accept any Unicode letter, so "#café" is italicised whole, unlike
                    // mentions.
                    pattern = Pattern.compile("#([\\p{L}0-9-_]+)");
                    matcher = pattern.matcher(s.toString());

                    while (matcher.find()) {
                        s.setSpan(new StyleSpan(Typeface.ITALIC), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    presenter.setDescription(s.toString());
                    presenter.saveDraft();
                }
            });
        }

        categorySpinner = (AppCompatSpinner) rootView.findViewById(R.id.category);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected photo index is stored under the key "photoToUpload", and the draft is saved
        // as the state is written.
        outState.putInt("photoToUpload", this.photoIndex);
        presenter.saveDraft();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mediaHandler != null) {
            mediaHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code and grant results are forwarded; the permission names are dropped.
        mediaHandler.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Copies the presenter's title, description and category into whichever views the layout has;
     * presenter must already be set.
     */
    public void populateFields() {
        if (titleView != null) {
            titleView.setText(presenter.getTitle());
        }

        if (descriptionView != null) {
            descriptionView.setText(presenter.getDescription());
        }

        if (categorySpinner != null) {
            if ( presenter.getCategories() != null) {

            final CategorySpinnerAdapter categoriesAdapter = new CategorySpinnerAdapter(presenter.getCategories(), new WeakContextHolder(this));
            categorySpinner.setAdapter(categoriesAdapter);
            // The spinner row is chosen by matching the presenter's category id, and on selection
            // the row id is cast to int and stored back, so the adapter's item ids must be
            // category ids.
            categorySpinner.setSelection(categoriesAdapter.findPositionById(presenter.getCategoryId()));
            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    presenter.setCategoryId((int) id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            }
        }

    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        // Each message shown here is also tracked as a publish error tagged with the presenter's
        // post type id.
        AppApplication.trackEvent("Publish", "Get error", Integer.toString(presenter.getPostTypeId()));
    }

    public void showFieldError(String field, String message) {
        // Field names are matched exactly; any name other than "title" or "description" sets no
        // error but is still tracked.
        if (field.equals("title")) {
            titleView.setError(message);
        }

        if (field.equals("description")) {
            descriptionView.setError(message);
        }

        AppApplication.trackEvent("Publish", "Get error", Integer.toString(presenter.getPostTypeId()));
    }

    public void submitPost() {
        // The keyboard is hidden only when some view has focus, then publishing starts.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
        presenter.publish();
    }


    public void hideCategory() {
        if (rootView.findViewById(R.id.category) != null) {
            // GONE removes the category row from layout entirely rather than leaving blank space.
            rootView.findViewById(R.id.category).setVisibility(View.GONE);
        }
    }

    public boolean handleBackPress() {
        // Returns false after dismissing the media handler's view and true when there was nothing
        // to dismiss.
        if (mediaHandler.hasView()) {
            mediaHandler.removeView();
            return false;
        }
        return true;
    }

    public PublishPresenter getPresenter() {
        return presenter;
    }

    public void publishPost(ArrayList<Reward2> rewards, Points methodPoints) {
        if (getActivity() == null) return;
        // The host is either NewPostActivity or, otherwise, cast to CreateProfileActivity; both
        // show the rewards through their medal queue.
        if (getActivity() instanceof NewPostActivity)
            ((NewPostActivity) getActivity()).getMedalQueue().showMedalsAt(rewards, methodPoints, 1);
        else
            ((CreateProfileActivity) getActivity()).getMedalQueue().showMedalsAt(rewards, methodPoints, 1);
    }
}
