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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.presenters.ImageChooserPresenter;
import net.norderio.androidapps.ui.presenters.PublishPresenter;

/**
 * Publication with multiple photos
 */
public class MultiPictureFragment extends BasePostFragment implements ImageChooserPresenter.ImageListener {

    public MultiPictureFragment() {
        // The multi-picture layout; its grid grows by one empty slot at a time.
        layoutId = R.layout.fragment_new_multipicture;
    }

    /*
    ====================================================================
        INITIALIZATION
    ====================================================================
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (finishIfNotLogged())
            return;

        // Set the image chooser
        mediaHandler = new ImageChooserPresenter(this, (BaseActivity) getActivity(),
                (ViewGroup) rootView.getRootView().findViewById(R.id.root_view), -1);

        // Set presenter
        presenter = new PublishPresenter(this, 1);

        // Restore data
        if (savedInstanceState != null) {
            // Restores the slot the chooser was opened for, across recreation.
            photoIndex = savedInstanceState.getInt("photoToUpload");
        }

        // Load or initialize fields
        presenter.loadDraft();

        populateFields();

        // Use a photo attached to the intent, if any
        if (savedInstanceState == null && getActivity().getIntent().hasExtra("attachedPhoto")) {
            // With an empty draft, index 1 exceeds the image count, so onImageSelected appends the
            // photo; otherwise it replaces the first one.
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

        // Make room for all images
        //noinspection ConstantConditions
        LinearLayout photoGrid = (LinearLayout) rootView.findViewById(R.id.photos_layout);

        // Keeps exactly one empty slot after the images: 3 images give 4 slots. Existing children
        // are kept.
        for (int i = photoGrid.getChildCount(); i < presenter.getImageCount() + 1; i++) {
            LayoutInflater.from(rootView.getContext()).inflate(R.layout.photo_placeholder, photoGrid, true);
        }

        // Listeners for the options
        for (int i = 0; i < photoGrid.getChildCount(); i++) {
            final int position = i + 1;
            photoGrid.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only filled slots and the first empty one react. With 2 images, slots 1 to 3
                    // open the chooser.
                    if (position - 1 <= presenter.getImageCount()) {
                        presenter.saveDraft();
                        photoIndex = position;
                        mediaHandler.showImageChooser();
                    }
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

        //noinspection ConstantConditions
        LinearLayout photoGrid = (LinearLayout) rootView.findViewById(R.id.photos_layout);

        // Set the uri in the stored post
        if (photoIndex != 0 && photoIndex <= presenter.getImageCount())
            presenter.setImage(photoIndex - 1, imageUri, isTemp);
        else
            presenter.addImage(imageUri, isTemp);

        //noinspection ConstantConditions
        rootView.findViewById(R.id.photos_layout).setVisibility(View.VISIBLE);

        // Add an option button, and scroll the gridview to it
        if (presenter.getImageCount() >= photoGrid.getChildCount()) {

            // Once the images fill every slot, another placeholder is added so that one empty slot
            // remains.
            final View lastOption = LayoutInflater.from(rootView.getContext())
                    .inflate(R.layout.photo_placeholder, photoGrid, false);
            lastOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.saveDraft();
                    // Index for elements with non-zero index base
                    photoIndex = ((LinearLayout) lastOption.getParent()).indexOfChild(lastOption) + 1;
                    mediaHandler.showImageChooser();
                }
            });
            photoGrid.addView(lastOption);

        }

        // Scroll to the end of the gridview
        if (presenter.getImageCount() >= photoGrid.getChildCount() - 1) {
            // Scrolls only when the empty slot is the last child. It waits for the next layout, so
            // the new width is known.
            final HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.photo_layout_scroll);
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }

        updatePhotoViews();

        // Cleared so the next result appends unless a slot is chosen again.
        photoIndex = 0;
    }

    /*
      ===================================================================
        VIEW HELPERS
      ===================================================================
    */

    /**
     * Loads the images into the placeholders, shows the add icon on the empty ones and dims the
     * ones that can't be chosen yet.
     */
    protected void updatePhotoViews() {

        //noinspection ConstantConditions
        LinearLayout photoGrid = (LinearLayout) rootView.findViewById(R.id.photos_layout);

        for (int i = 0; i < presenter.getImageCount(); i++) {
            // Each child of the grid is an ImageView itself. Padding here is in raw pixels.
            ImageView imageView = (ImageView) photoGrid.getChildAt(i);
            imageView.setPadding(5, 5, 5, 5);
            Glide.with(this)
                    .load((Uri) presenter.getImages().get(i))
                    .apply(new RequestOptions().centerCrop())
                    .into(imageView);
        }

        float density = getResources().getDisplayMetrics().density;
        for (int i = presenter.getImageCount(); i < photoGrid.getChildCount(); i++) {
            ImageView imageView = (ImageView) photoGrid.getChildAt(i);
            imageView.setImageResource(R.drawable.icon_add_photo);
            // 18dp in pixels around the add icon.
            int padding = (int) (18 * density);
            imageView.setPadding(padding, padding, padding, padding);
        }

        // Filled slots and the first empty one stay opaque; the rest are dimmed to match the click
        // guard in populateFields.
        for (int i = 0; i < presenter.getImageCount() + 1; i++) {
            photoGrid.getChildAt(i).setAlpha(1f);
        }

        for (int i = presenter.getImageCount() + 1; i < photoGrid.getChildCount(); i++) {
            photoGrid.getChildAt(i).setAlpha(0.6f);
        }
    }
}
