/*
 * Runs a three-page flow for publishing an event from a template: page one picks a photo and
 * uploads it, page two shows a grid of template tiles rendered by the API host, and page three
 * shows the generated image before submitting. Post type 10 is handled as the welcome post of
 * profile creation. That variant skips page one, adds an "own picture" tile, and moves through the
 * omit and next buttons of the host screen instead of the page buttons. The click handlers open a
 * loading dialog before calling the presenter, and showTemplates and showPageThree each begin by
 * dismissing it. The shared state is photoIndex, where -5 marks the own-picture path, and
 * inPageThree, which decides what omit does.
 */
package net.norderio.androidapps.ui.fragments.newpost;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.presenters.ImageChooserPresenter;
import net.norderio.androidapps.ui.presenters.TemplatePublishPresenter;
import net.norderio.androidapps.ui.custom_views.TextViewTTF;
import net.norderio.androidapps.ui.fragments.createprofile.ProfileStep;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.UiHelper;

/**
 * Publication of an event made from a template
 */
public class EventFragment extends BasePostFragment implements ImageChooserPresenter.ImageListener, ProfileStep {

    /**
     * Set true only by showPageThree and false only by returnToPageTwo; omit reads it to choose
     * between going back a page and skipping the step.
     */
    private boolean inPageThree = false;

    public EventFragment() {
        // Chosen in the constructor so the layout resource is set before any lifecycle callback
        // runs.
        layoutId = R.layout.fragment_new_event;
    }

    /*
    ====================================================================
        INITIALIZATION
    ====================================================================
    */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returns before any presenter is built; every later step and click handler dereferences
        // presenter, so nothing else may run for a logged-out user.
        if (finishIfNotLogged())
            return;

        // Set the image chooser
        mediaHandler = new ImageChooserPresenter(this, (BaseActivity) getActivity(),
                (ViewGroup) rootView.getRootView().findViewById(R.id.root_view), -1);

        // Set presenter
        presenter = new TemplatePublishPresenter(this);

        // Any type other than 10 gets the normal page buttons, and the floating submit button
        // stays hidden until showPageThree reveals it.
        if (presenter.getPostTypeId() != 10) {
            // Remove the floating button for the third page
            rootView.getRootView().findViewById(R.id.submit_button).setVisibility(View.GONE);

            // Set buttons listeners
            rootView.findViewById(R.id.part1_next_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This dialog is closed by the dismissProgressDialog call at the start of
                    // showTemplates.
                    UiHelper.showLoadingDialog(getActivity(), R.string.generic_loading);
                    ((TemplatePublishPresenter) presenter).uploadMedia();
                }
            });
            rootView.findViewById(R.id.part2_prev_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rootView.findViewById(R.id.part2).setVisibility(View.GONE);
                    rootView.findViewById(R.id.part1).setVisibility(View.VISIBLE);
                    AppApplication.trackEvent("Publish", "Go to Page 1", Integer.toString(presenter.getPostTypeId()));
                }
            });
            rootView.findViewById(R.id.part3_prev_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnToPageTwo();
                }
            });
            rootView.findViewById(R.id.add_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Zero marks the page-one photo; onImageSelected treats every value except -5
                    // this way, passing the uri to setMediaUri and revealing the next button.
                    photoIndex = 0;
                    ((ImageChooserPresenter) mediaHandler).setSquareCrop(true);
                    mediaHandler.showImageChooser();
                }
            });

        } else {
            // Changes for welcome post

            rootView.getRootView().findViewById(R.id.next_button).setVisibility(View.INVISIBLE);
            ((TextView) rootView.getRootView().findViewById(R.id.next_button)).setText(R.string.publish_action);

            // The welcome variant hides both back buttons, so returning from page three goes
            // through omit and returnToPageTwo.
            rootView.findViewById(R.id.part2_prev_button).setVisibility(View.GONE);
            rootView.findViewById(R.id.part3_prev_button).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.explanation2)).setText(R.string.publish_event_welcome_explanation);
            rootView.findViewById(R.id.explanation3).setVisibility(View.VISIBLE);

            titleView.setText(getString(R.string.publish_event_welcome_title, getString(R.string.app_name)));
            descriptionView.setText(getString(R.string.publish_event_welcome_desc,
                    UserDataSource.getNick(), getString(R.string.app_name)));

            // Starts the welcome flow directly on page two; the null generator adds no key
            // parameter to the tile URLs.
            showTemplates(null);
        }

        populateFields();
    }

    @Override
    public boolean handleBackPress() {
        // Override backwards function
        if (presenter.getPostTypeId() == 10)
            return false;

        // For the welcome post, false is returned without calling the base class, so its back
        // handling is not run here.
        return super.handleBackPress();
    }

    /**
     * Shows the second page with the available templates
     */
    public void showTemplates(String generator) {
        // Closes the dialog opened by the page-one next button; for the welcome call nothing may
        // be showing.
        UiHelper.dismissProgressDialog();

        rootView.findViewById(R.id.part1).setVisibility(View.GONE);
        rootView.findViewById(R.id.part2).setVisibility(View.VISIBLE);
        rootView.getRootView().findViewById(R.id.scroll_view).scrollTo(0, 0);

//noinspection ConstantConditions
        TableLayout templates = (TableLayout) rootView.findViewById(R.id.templates_table);
        // Clears earlier rows so a repeated call rebuilds the grid rather than appending to it.
        templates.removeAllViews();

        final ArrayList<Integer> templateIds = ((TemplatePublishPresenter) presenter).getTemplateIds();
        // With no template list, page two stays visible but empty, and the error dialog is shown
        // only while the fragment still has a context.
        if (templateIds == null) {

            // Show an error
            if (getContext() != null) {

                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.error_generic)
                        .setCancelable(false)
                        .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
            return;
        }

        // The welcome post needs one extra tile for the own-picture box, so 5 templates make 6
        // tiles there and 5 otherwise.
        int numTiles = templateIds.size() + (presenter.getPostTypeId() == 10 ? 1 : 0);

        // Ceiling of numTiles / 2, since each row holds two tiles: 6 tiles give 3 rows and 5 tiles
        // give 2 + 1 = 3 rows.
        int numRows = numTiles / 2 + (numTiles % 2 == 1 ? 1 : 0);
        float density = AppApplication.getDensity();
        int margin = (int) (4 * density);

        // Add rows to TableLayout
        for (int i = 0; i < numRows; i++) {
            TableRow row = new TableRow(getContext());
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.rightMargin = margin;
            templates.addView(row, params);
        }

        int padding = (int) (1 * density);
        // Half the screen width less the row margin and 8dp: at density 2 on a 1080px screen, 540
        // - 8 - 16 = 516px wide, and the 0.75 factor makes it 387px high.
        int width = getResources().getDisplayMetrics().widthPixels / 2 - margin - (int) (8 * density);

        if (presenter.getPostTypeId() == 10) {

            // Add box with text at first place for a welcome post
            TextViewTTF textView = new TextViewTTF(getContext());
            textView.setText(R.string.publish_event_welcome_own_picture);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.clickableText));
            textView.setTextSize(16f);
            textView.setBold(getContext());
            textView.setBackgroundResource(R.drawable.rectangle_border);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, padding, padding, padding);
            TableRow.LayoutParams params = new TableRow.LayoutParams(width, (int) (width * 0.75));
            params.setMargins(margin, margin, margin, margin);
            ((TableRow) templates.getChildAt(0)).addView(textView, params);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -5 tells onImageSelected to take the welcome path, storing the image at
                    // index 0 and jumping to page three. Square cropping is turned off here,
                    // unlike the page-one photo.
                    photoIndex = -5;
                    ((ImageChooserPresenter) mediaHandler).setSquareCrop(false);
                    mediaHandler.showImageChooser();
                }
            });
        }

        // Load templates to the layout
        for (int i = presenter.getPostTypeId() == 10 ? 1 : 0; i < numTiles; i++) {
            // In the welcome layout, tile i shows template i - 1 and goes into row i / 2, so i = 1
            // fills row 0 beside the text box and i = 2 starts row 1.
            final int templateId = templateIds.get(i - (presenter.getPostTypeId() == 10 ? 1 : 0));

            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.drawable.rectangle_border);
            imageView.setPadding(padding, padding, padding, padding);

            TableRow.LayoutParams params = new TableRow.LayoutParams(width, (int) (width * 0.75));
            params.setMargins(margin, margin, margin, margin);
            ((TableRow) templates.getChildAt(i / 2)).addView(imageView, params);

            // Each tile loads a server-rendered preview for the user's token and template id. When
            // a generator is given it is appended as the key parameter.
            StringBuilder uriString = new StringBuilder("https://");
            uriString.append(getString(R.string.app_api_host))
                    .append("/templating/generate?token=")
                    .append(UserDataSource.getToken())
                    .append("&template=")
                    .append(templateId);
            if (generator != null) {
                uriString.append("&key=").append(generator);
            }

            ImageLoader.loadUriInFragmentWithView(Uri.parse(uriString.toString()), this, imageView, null);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // loadTemplate is followed by showPageThree, which dismisses this dialog.
                    UiHelper.showLoadingDialog(getActivity(), R.string.generic_loading);
                    ((TemplatePublishPresenter) presenter).loadTemplate(templateId);
                }
            });

        }

        // Only normal posts are tracked here, whereas returnToPageTwo tracks the page-two event
        // for every type.
        if (presenter.getPostTypeId() != 10)
            AppApplication.trackEvent("Publish", "Go to Page 2", Integer.toString(presenter.getPostTypeId()));
    }

    private void returnToPageTwo() {
        rootView.findViewById(R.id.part3).setVisibility(View.GONE);
        rootView.findViewById(R.id.part2).setVisibility(View.VISIBLE);
        rootView.getRootView().findViewById(R.id.scroll_view).scrollTo(0, 0);

        // Undoes what showPageThree changed: normal posts hide submit again, and the welcome post
        // resets the sixth page indicator, hides next and relabels the omit button back to omit.
        if (presenter.getPostTypeId() != 10) {
            rootView.getRootView().findViewById(R.id.submit_button).setVisibility(View.GONE);
        } else {
            ((LinearLayout) rootView.getRootView().findViewById(R.id.page_indicator)).getChildAt(5)
                    .setBackgroundResource(R.drawable.indicator_page);

            rootView.getRootView().findViewById(R.id.next_button).setVisibility(View.INVISIBLE);
            ((TextView) rootView.getRootView().findViewById(R.id.omit_button)).setText(R.string.generic_omit);
        }

        // Clearing the flag makes the next omit skip the step instead of going back again.
        inPageThree = false;
        AppApplication.trackEvent("Publish", "Go to Page 2", Integer.toString(presenter.getPostTypeId()));
    }

    public void showPageThree(Uri mediaUri) {
        UiHelper.dismissProgressDialog();

        rootView.findViewById(R.id.part2).setVisibility(View.GONE);
        rootView.findViewById(R.id.part3).setVisibility(View.VISIBLE);
        // The loading view is shown before the load and handed to ImageLoader along with the
        // target image.
        rootView.findViewById(R.id.generated_loading).setVisibility(View.VISIBLE);
        rootView.getRootView().findViewById(R.id.scroll_view).scrollTo(0, 0);

        if (presenter.getPostTypeId() != 10) {
            // Normal posts submit through the floating button, while the welcome post shows the
            // host's next button and turns omit into a previous-page action.
            rootView.getRootView().findViewById(R.id.submit_button).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) rootView.getRootView().findViewById(R.id.page_indicator)).getChildAt(5)
                    .setBackgroundResource(R.drawable.indicator_page_shown);

            rootView.getRootView().findViewById(R.id.next_button).setVisibility(View.VISIBLE);
            ((TextView) rootView.getRootView().findViewById(R.id.omit_button)).setText(R.string.generic_prev);
        }

        // The image load only runs when the layout contains generated_image.
        if (rootView.findViewById(R.id.generated_image) != null) {
            ImageLoader.loadUriInFragmentWithView(mediaUri, this,
                    (ImageView) rootView.findViewById(R.id.generated_image), rootView.findViewById(R.id.generated_loading));
        }

        inPageThree = true;
        AppApplication.trackEvent("Publish", "Go to Page 3", Integer.toString(presenter.getPostTypeId()));
    }

    /**
     * Interface implementing, called when the user chooses a photo from the gallery or cropping an image from the
     * ImageChooser utility class.
     * Default behaviour change the current image and refreshes the data on the screen
     *
     * @param imageUri The uri of the resultant image.
     */
    @Override
    public void onImageSelected(Uri imageUri, boolean isTemp) {

        // Only the welcome own-picture tile sets -5. That picture skips template generation, and
        // the chosen uri itself is shown on page three.
        if (photoIndex == -5) {
            // Provide picture for a welcome post
            presenter.setImage(0, imageUri, false);
            showPageThree(imageUri);

        } else {

            // Set the selected image uri to the presenter
            ((TemplatePublishPresenter) presenter).setMediaUri(imageUri);

            //noinspection ConstantConditions
            ImageView imagePlaceholder = (ImageView) rootView.findViewById(R.id.add_photo);
            float density = AppApplication.getDensity();

            // Size parameters for the image
            View imagePlaceholderView = rootView.findViewById(R.id.add_photo);
            // A 4dp padding replaces the placeholder's padding once a real photo fills it.
            int imageSize = (int) (4 * density);
            imagePlaceholderView.setPadding(imageSize, imageSize, imageSize, imageSize);

            // Load the image
            Glide.with(this)
                    .load(imageUri)
                    .into(imagePlaceholder);

            // Show the button to the next page
            rootView.findViewById(R.id.part1_next_button).setVisibility(View.VISIBLE);

        }

    }

    @Override
    public boolean isSkippable() {
        // Always true, so the profile-creation flow may skip this step.
        return true;
    }

    @Override
    public void omit() {
        // On page three omit acts as back to the templates; otherwise it skips the welcome post,
        // re-showing the next button that the welcome setup hid.
        if (inPageThree)
            returnToPageTwo();
        else {

            // Trigger next splash
            if (getActivity() != null) {
                AppApplication.trackEvent("Create profile", "Omit", "Publish Welcome Post");
                rootView.getRootView().findViewById(R.id.next_button).setVisibility(View.VISIBLE);
                ((CreateProfileActivity) getActivity()).showWelcomeSplash();
            }
        }
    }

    @Override
    public void save() {
        // Saving this step means publishing the post through the base class's submitPost.
        submitPost();
    }
}
