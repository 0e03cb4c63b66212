package net.norderio.androidapps.ui.fragments.newpost;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.presenters.ImageChooserPresenter;
import net.norderio.androidapps.ui.presenters.PublishPresenter;

/**
 * Publication of an opinion poll
 */
public class PhotoChoiceFragment extends BasePostFragment implements ImageChooserPresenter.ImageListener {

    public PhotoChoiceFragment() {
        // Chooses the poll layout; the grid it holds starts with two option slots, which
        // populateFields relies on.
        layoutId = R.layout.fragment_new_choice;
    }

    /*
    ====================================================================
        INITIALIZATION
    ====================================================================
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returning here leaves mediaHandler and presenter unset, so nothing below may run for a
        // logged-out user.
        if (finishIfNotLogged())
            return;

        // Set the image chooser
        mediaHandler = new ImageChooserPresenter(this, (BaseActivity) getActivity(),
                (ViewGroup) rootView.getRootView().findViewById(R.id.root_view), -1);
        ((ImageChooserPresenter) mediaHandler).setSquareCrop(true);

        // Set presenter
        presenter = new PublishPresenter(this, 3);

        // Restore data
        if (savedInstanceState != null) {
            // Restores the slot the chooser was opened for, so a result that arrives after
            // recreation lands in the same option.
            photoIndex = savedInstanceState.getInt("photoToUpload");
        }

        // Load or initialize fields
        presenter.loadDraft();

        // Runs after loadDraft so the number of slots follows the draft's image count.
        populateFields();

        // Use a photo attached to the intent, if any
        if (savedInstanceState == null && getActivity().getIntent().hasExtra("attachedPhoto")) {
            // Set before handing over the uri; onImageSelected stores at photoIndex - 1, so the
            // attached photo becomes option 1.
            photoIndex = 1;
            ((ImageChooserPresenter) mediaHandler)
                    .useSelectedUri((Uri) getActivity().getIntent().getParcelableExtra("attachedPhoto"));
        }

    }

    /*
    ====================================================================
        FIELD SET AND GET
    ===================================================================
     */

    /**
     * Fills the graphical fields with the presenter's data
     */
    @Override
    public void populateFields() {
        super.populateFields();

        //noinspection ConstantConditions
        LinearLayout photoGrid = (LinearLayout) rootView.findViewById(R.id.photos_layout);

        // Make room for all options of the survey
        if (presenter.getImageCount() == 2 && photoGrid.getChildCount() < 3) {

            // Keeps one empty slot after the filled ones, capped at four: 2 images give 3 slots.
            // This branch adds one slot to the initial two.
            LayoutInflater.from(rootView.getContext()).inflate(R.layout.photo_text_placeholder, photoGrid, true);

        } else if ((presenter.getImageCount() == 3 || presenter.getImageCount() == 4)
                && photoGrid.getChildCount() < 4) {

            // 3 or 4 images give 4 slots. Adding two slots assumes the grid still holds only its
            // initial two.
            LayoutInflater.from(rootView.getContext()).inflate(R.layout.photo_text_placeholder, photoGrid, true);
            LayoutInflater.from(rootView.getContext()).inflate(R.layout.photo_text_placeholder, photoGrid, true);

        }

        // Listeners for the options
        for (int i = 0; i < photoGrid.getChildCount(); i++) {
            // Slots are 1-based so that photoIndex 0 can mean no slot is chosen.
            final int position = i + 1;
            photoGrid.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The draft is saved before the chooser takes over, so the current fields are
                    // kept.
                    presenter.saveDraft();
                    photoIndex = position;
                    mediaHandler.showImageChooser();
                }
            });
        }

        updatePhotoViews();
    }

    /**
     * Interface implementing, called when the user chooses a poto from the gallery or cropping an image from the
     * ImageChooser utility class.
     * Default behaviour change the current image and refreshes the data on the screen
     *
     * @param imageUri The uri of the resultant image.
     * @param isTemp   Whether the image is a temp file or not, so it should be deleted.
     */
    @Override
    public void onImageSelected(Uri imageUri, boolean isTemp) {

        // Set the uri in the stored post
        presenter.setImage(photoIndex - 1, imageUri, isTemp);

        //noinspection ConstantConditions
        LinearLayout photoGrid = (LinearLayout) rootView.findViewById(R.id.photos_layout);

        // Add an option button, and scroll the gridview to it
        if ((presenter.getImageCount() == 2 && photoIndex == 2 && photoGrid.getChildCount() == 2) ||
                (presenter.getImageCount() == 3 && photoIndex == 3 && photoGrid.getChildCount() == 3)) {

            // Reveals the next slot only when the last visible one was just filled. Image 2 in a
            // 2-slot grid adds slot 3, and image 3 in a 3-slot grid adds slot 4. The grid never
            // grows past four this way.
            final View newElem = LayoutInflater.from(rootView.getContext())
                    .inflate(R.layout.photo_text_placeholder, photoGrid, false);
            // The listener is set before the view is attached; its index is read from the parent
            // at click time, so it stays right.
            newElem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.saveDraft();
                    // Index for elements with non-zero index base
                    photoIndex = ((LinearLayout) newElem.getParent()).indexOfChild(newElem) + 1;
                    mediaHandler.showImageChooser();
                }
            });
            photoGrid.addView(newElem);

            // Scrolling must wait for the next layout pass, because the new slot has no width
            // until then.
            final HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.photo_layout_scroll);
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the scroll runs once, not on every later layout.
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }

        // Update the image options
        updatePhotoViews();

        // Cleared so a later result cannot reuse a stale slot.
        photoIndex = 0;
    }

    /*
      ===================================================================
        VIEW HELPERS
      ===================================================================
    */

    /**
     * Sets the correct images to the options and label "Option n"
     */
    protected void updatePhotoViews() {

        //noinspection ConstantConditions
        LinearLayout photoGrid = (LinearLayout) rootView.findViewById(R.id.photos_layout);

        // Assumes the grid has at least as many children as images; populateFields guarantees
        // this. Padding is in raw pixels.
        for (int i = 0; i < presenter.getImageCount(); i++) {

            final ImageView imageView = (ImageView) photoGrid.getChildAt(i).findViewById(R.id.imageView);
            imageView.setPadding(5, 5, 5, 5);
            Glide.with(this)
                    .load((Uri) presenter.getImages().get(i))
                    .apply(new RequestOptions().centerCrop())
                    .into(imageView);

        }

        // Every slot is labelled, empty ones included: child 0 reads as option 1.
        for (int i = 0; i < photoGrid.getChildCount(); i++) {
            photoGrid.getChildAt(i).findViewById(R.id.textView).setVisibility(View.VISIBLE);
            ((TextView) photoGrid.getChildAt(i).findViewById(R.id.textView))
                    .setText(getString(R.string.choice_option_n, "" + (i + 1)));
        }

    }
}
