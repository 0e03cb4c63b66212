/*
 * Holds a post being composed (title, description, images with per-image camera flags, an optional
 * video and a category), checks it against the template's rules and uploads it with
 * ContentUploadTask. The task's callbacks close the progress dialog and either clear the
 * composition or route server validation errors to fields. The same state can be saved to and
 * restored from the "draft" preferences. imageUris and photosFromCamera are parallel lists, and
 * every method that changes one changes the other at the same index.
 */
package net.norderio.androidapps.ui.presenters;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;
import java.util.Iterator;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.data.net.content.ContentUploadTask;
import net.norderio.androidapps.definition.Item;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.PostType;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.fragments.newpost.BasePostFragment;
import net.norderio.androidapps.ui.fragments.newpost.NewVideoFragment;
import net.norderio.androidapps.util.MediaFiles;
import net.norderio.androidapps.util.UiHelper;

/**
 * Presenter for publishing a new post.
 * See subclass TemplatePublishPresenter for templates.
 */
public class PublishPresenter implements ContentUploadTask.UploadListener {

    // Post fields
    protected String title;
    protected String description;

    // Photos
    protected final ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * Holds the camera flag for the image at the same index in imageUris.
     */
    protected final ArrayList<Boolean> photosFromCamera = new ArrayList<>();

    // Video
    private long videoSize;
    private Uri videoUri;
    private boolean videoFromCamera;

    // Views
    protected final BasePostFragment view;

    // Variables
    protected final int templateId;
    /**
     * Read from the activity intent's "postType" extra. The constructor dereferences it, so the
     * extra must be present.
     */
    protected final PostType postType;

    // Categories
    private int categoryId = -1;
    private final ArrayList<Item> categories;
    private final boolean noCategories;
    /**
     * True when the category list holds an entry named after the chosen post type. That entry's id
     * becomes categoryId and the picker is hidden.
     */
    private boolean hasCategory;

    /**
     * Setting this to false turns saveDraft and loadDraft into no-ops.
     */
    protected boolean draftEnabled = true;

    public PublishPresenter(BasePostFragment view, int templateId) {
        this.view = view;
        this.templateId = templateId;
        this.postType = view.getActivity().getIntent().getParcelableExtra("postType");
        this.categories = LocalDataStore.loadCategories(view.getContext());

        // Templates 6 and 7 have no categories
        if (categories.isEmpty() || postType.getTemplates().get(0) == 6 ||
                postType.getTemplates().get(0) == 7) {
            noCategories = true;
            view.hideCategory();
        } else {
            noCategories = false;
            hasCategory = false;
            ArrayList<PostType> postTypes = LocalDataStore.loadPostTypes(view.getContext());
            // Drop categories named after other post types, find the one matching the chosen post type
            for (PostType postType : postTypes) {
                // Example: categories [Photos, Video, Sports], post types Photos and Video, chosen
                // type Video. The Photos pass removes the Photos category. The Video pass finds
                // Video, sets categoryId to its id and breaks. Sports remains. The break ends only
                // the inner loop for that post type.
                Iterator<Item> iterator = categories.iterator();
                while (iterator.hasNext()) {
                    Item item = iterator.next();
                    if (postType.getName().equals(item.getName())) {
                        if (postType.getName().equals(this.postType.getName())) {
                            hasCategory = true;
                            categoryId = item.getId();
                            break;
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }
            // Hide category selection if the post type is in the category list
            if (hasCategory) {
                view.hideCategory();
            }
        }
    }

    /**
     * Called after the post was uploaded
     * @param post post
     * @param postPoints points for post
     * @param rewards rewards
     * @param rewardPoints points for reward
     */
    @Override
    public void onUploaded(Post post, Points postPoints, ArrayList<Reward2> rewards, Points rewardPoints) {
        // reset also deletes the local media files, so it runs only once the upload has succeeded.
        reset(); // Reset images and video

        // Dismiss loading dialog
        UiHelper.dismissProgressDialog();
        AppApplication.setUserData(post, postPoints);

        // The activity may be gone when the upload finishes. In that case only the preference
        // updates and the view callback are skipped, because the user data was already stored.
        if (view.getActivity() != null) {
            // Remove draft
            view.getActivity().getSharedPreferences("draft", Context.MODE_PRIVATE).edit().clear().apply();

            // User has published a post
            view.getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("hasPublishedPost", true).apply();

            view.publishPost(rewards, rewardPoints);
        }
    }

    @Override
    public void onValidationErrors(SimpleArrayMap<String, String> validationFields) {
        UiHelper.dismissProgressDialog();

        for (int i = 0; i < validationFields.size(); i++) {
            // Errors for title and description appear next to their fields. Any other key is shown
            // as a general message.
            if (!validationFields.keyAt(i).equals("title") && !validationFields.keyAt(i).equals("description")) {
                view.showMessage(validationFields.valueAt(i));
            } else {
                view.showFieldError(validationFields.keyAt(i), validationFields.valueAt(i));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addImage(Uri uri, boolean fromCamera) {
        imageUris.add(uri);
        photosFromCamera.add(fromCamera);
        AppApplication.trackEvent("Publish", "Add image");
    }

    /**
     * An index at or past the end appends instead of replacing, so setImage(5, ...) on a two-image
     * list adds a third image at index 2. A negative index is ignored. Only the append path tracks
     * the event.
     */
    public void setImage(int location, Uri uri, boolean fromCamera) {
        if (location >= imageUris.size()) {
            imageUris.add(uri);
            photosFromCamera.add(fromCamera);
            AppApplication.trackEvent("Publish", "Add image");
        } else if (location >= 0) {
            imageUris.set(location, uri);
            photosFromCamera.set(location, fromCamera);
        }
    }

    public int getImageCount() {
        return imageUris.size();
    }

    /**
     * Returns the live list, so changes made by callers affect what gets published.
     */
    public ArrayList<Uri> getImages() {
        return imageUris;
    }

    public void reset() {
        imageUris.clear();
        photosFromCamera.clear();
        MediaFiles.deleteMediaFiles(1);
        videoUri = null;
        videoFromCamera = false;
        MediaFiles.deleteMediaFiles(2);
    }

    public int getPostTypeId() {
        return postType.getId();
    }

    public void setVideo(Uri uri, boolean fromCamera, long size) {
        videoUri = uri;
        videoFromCamera = fromCamera;
        videoSize = size;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    /**
     * Checks run in order and stop at the first failure, so each attempt shows only one error.
     * Template 5 needs a video and template 3 needs at least two images; every other template
     * needs at least one image. Then the title is required and may be at most 100 characters, the
     * description is required, and a category is required unless categories are off or fixed by
     * the post type.
     */
    public void publish() {
        boolean cancel = false;

        // Video template requires a video
        if (templateId == 5 && videoUri == null) {
            view.showMessage(view.getString(R.string.error_video_required));
            cancel = true;
        } else if (templateId == 3 && (imageUris == null || imageUris.size() < 2)) {
            view.showMessage(view.getString(R.string.error_min_2_images));
            cancel = true;
        } else if (templateId != 5 && (imageUris == null || imageUris.size() == 0)) {
            view.showMessage(view.getString(R.string.error_image_required));
            cancel = true;
        } else if (title == null || title.trim().isEmpty()) {
            view.showFieldError("title", view.getString(R.string.error_title_required));
            cancel = true;
        } else if (title.length() > 100) {
            view.showMessage(view.getString(R.string.error_title_too_long));
            cancel = true;
        } else if (description == null || description.trim().isEmpty()) {
            view.showFieldError("description", view.getString(R.string.error_description_required));
            cancel = true;
        } else if (!noCategories && !hasCategory && categoryId == -1) {
            view.showMessage(view.getString(R.string.error_category_required));
            cancel = true;
        }

        if (!cancel) {
            // Template 5 uploads the video and casts the view to NewVideoFragment, so this
            // presenter must be built with that fragment for template 5.
            if (templateId == 5) {
                new ContentUploadTask(PublishPresenter.this, postType.getId(), templateId, title, description,
                        noCategories ? -1 : categoryId, videoFromCamera, videoUri, videoSize,
                        (NewVideoFragment) view).execute();
            } else {
                // Check if all photos were taken from Camera
                boolean fromCamera = true;
                // fromCamera ends true only when every image came from the camera. A single
                // gallery image makes it false.
                for (int i = 0; i < photosFromCamera.size(); i++) {
                    if (!photosFromCamera.get(i)) {
                        fromCamera = false;
                    }
                }
                // Image posts are sent with the post type's first template
                new ContentUploadTask(PublishPresenter.this, postType.getId(), postType.getTemplates().get(0),
                        title, description, noCategories ? -1 : categoryId, fromCamera, imageUris).execute();
            }

            // A video upload shows a progress dialog and an image upload shows a loading dialog.
            // Either one is dismissed in onUploaded or onValidationErrors.
            if (templateId == 5) {
                UiHelper.showProgressDialog(view.getActivity(), R.string.publish_progress);
            } else {
                UiHelper.showLoadingDialog(view.getActivity(), R.string.publish_progress);
            }

            // The event is tracked when the upload is sent, before any result comes back.
            AppApplication.trackEvent("Publish", "Publish", Integer.toString(postType.getId()));
        }
    }

    public void saveDraft() {
        if (!draftEnabled) return;

        SharedPreferences.Editor editor = view.getContext()
                .getSharedPreferences("draft", Context.MODE_PRIVATE).edit();
        editor.putInt("type", postType.getId());
        editor.putInt("template", templateId);
        editor.putString("title", title);
        editor.putString("description", description);
        editor.putInt("category", categoryId);

        // Entries are joined with "::::" and the trailing separator is cut after the loop. For
        // example, images a and b with flags true and false give "a::::b" and "true::::false". An
        // empty slot is written as "null" by String.valueOf, and loadDraft turns it back into
        // null.
        StringBuilder imageUrisString = new StringBuilder();
        StringBuilder photosFromCameraString = new StringBuilder();

        for (int i = 0; i < imageUris.size(); i++) {
            imageUrisString.append(String.valueOf(imageUris.get(i))).append("::::");
            photosFromCameraString.append(photosFromCamera.get(i)).append("::::");
        }

        if (imageUrisString.length() > 0) {
            imageUrisString.delete(imageUrisString.length() - 4, imageUrisString.length());
        }
        if (photosFromCameraString.length() > 0) {
            photosFromCameraString.delete(photosFromCameraString.length() - 4, photosFromCameraString.length());
        }

        // Save image uris and if from camera
        editor.putString("images", imageUrisString.toString());
        editor.putString("photosFromCamera", photosFromCameraString.toString());

        if (videoUri != null) {
            editor.putString("video", videoUri.toString());
            editor.putBoolean("videoFromCamera", videoFromCamera);
            editor.putLong("videoSize", videoSize);
        }

        editor.apply();
    }

    public void loadDraft() {
        if (!draftEnabled) return;

        SharedPreferences prefs = view.getContext().getSharedPreferences("draft", Context.MODE_PRIVATE);
        // Title and description fall back to an empty string, not null, when no draft exists.
        // categoryId keeps its current value when none is stored.
        title = prefs.getString("title", "");
        description = prefs.getString("description", "");
        categoryId = prefs.getInt("category", categoryId);

        // The lists are replaced only when a non-empty "images" string is stored; otherwise the
        // current images are kept.
        if (prefs.contains("images") && prefs.getString("images", "").length() > 0) {
            imageUris.clear();
            photosFromCamera.clear();

            String[] imageUrisArray = prefs.getString("images", "").split("::::");
            String[] photosFromCameraArray = prefs.getString("photosFromCamera", "").split("::::");

            for (int i = 0; i < imageUrisArray.length; i++) {
                // An empty image slot is stored as "null"
                if (!imageUrisArray[i].equals("null")) {
                    imageUris.add(Uri.parse(imageUrisArray[i]));
                    // The flag array is read at the same index as the image array. This relies on
                    // saveDraft writing both strings with the same number of entries.
                    photosFromCamera.add(Boolean.parseBoolean(photosFromCameraArray[i]));
                } else {
                    imageUris.add(null);
                    photosFromCamera.add(false);
                }
            }
        }

        // The video is restored only for a NewVideoFragment and only when both "video" and
        // "videoSize" are stored. It is then handed to the fragment.
        if (prefs.contains("video") && prefs.contains("videoSize") && view instanceof NewVideoFragment) {
            videoUri = Uri.parse(prefs.getString("video", ""));
            videoFromCamera = prefs.getBoolean("videoFromCamera", false);
            videoSize = prefs.getLong("videoSize", -1);

            ((NewVideoFragment)view).onVideoReady(videoUri, videoFromCamera, videoSize);
        }
    }

    public ArrayList<Item> getCategories() {
        return categories;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int id) {
        categoryId = id;
    }

    /**
     * Text made only of whitespace counts as empty. The category plays no part in this check.
     */
    public boolean isEmpty() {
        return (title == null || title.trim().isEmpty()) &&
                (description == null || description.trim().isEmpty()) &&
                imageUris.isEmpty() && videoUri == null;
    }
}
