/*
 * Extends the publishing flow for template 7 posts shown in an EventFragment, with drafts turned
 * off. Template ids come from the intent or, if absent, from a PictureIdsParser request. Uploading
 * the user's media returns a generator string. Picking a template then downloads a generated
 * image, which becomes the post's first image.
 */
package net.norderio.androidapps.ui.presenters;

import android.net.Uri;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.net.templating.ImageDownloadTask;
import net.norderio.androidapps.data.net.templating.PictureIdsParser;
import net.norderio.androidapps.data.net.templating.TemplateUploadParser;
import net.norderio.androidapps.ui.fragments.newpost.EventFragment;

/**
 * Presenter for template posts
 */

public class TemplatePublishPresenter extends PublishPresenter implements PictureIdsParser.PictureIdsCallback {

    private ArrayList<Integer> templateIds = null;

    private Uri mediaUri;
    private String generator;

    public TemplatePublishPresenter(EventFragment view) {
        // Template 7 makes PublishPresenter treat categories as disabled.
        super(view, 7);
        draftEnabled = false;

        // Template ids passed in the activity intent
        if (view.getActivity() != null && view.getActivity().getIntent() != null &&
                view.getActivity().getIntent().hasExtra("templatingIds")) {
            templateIds = view.getActivity().getIntent().getIntegerArrayListExtra("templatingIds");
        }

        // When the intent has no ids, getTemplateIds returns null until the parser's onLoaded
        // runs.
        if (templateIds == null) {
            new PictureIdsParser(this, postType.getId()).execute();
        }
    }

    @Override
    public void onLoaded(ArrayList<Integer> ids) {
        templateIds = ids;
    }

    public ArrayList<Integer> getTemplateIds() {
        return templateIds;
    }

    public void setMediaUri(Uri uri) {
        mediaUri = uri;
    }

    /**
     * Does nothing until setMediaUri has been called with a non-null URI.
     */
    public void uploadMedia() {
        if (mediaUri != null) {
            new TemplateUploadParser(new TemplateUploadParser.UploadCallback() {
                @Override
                public void onUploaded(String templates) {
                    // Kept for loadTemplate. If loadTemplate runs before a successful upload, it
                    // passes a null generator.
                    generator = templates;
                    ((EventFragment)view).showTemplates(templates);
                }

                @Override
                public void onUploadFailed(String errorMessage) {
                    view.showMessage(errorMessage);
                }
            }, mediaUri).execute();
        }
    }

    public void loadTemplate(int templateId) {
        new ImageDownloadTask(new ImageDownloadTask.ImageDownloadCallback() {
            @Override
            public void onSuccess(Uri uri) {
                // Replaces image slot 0, or appends the image when the list is empty.
                setImage(0, uri, false);
                ((EventFragment)view).showPageThree(uri);
            }

            @Override
            public void onFailure() {
                view.showMessageRes(R.string.error_generic);
            }
        }, templateId, generator).execute();
    }

    /**
     * An empty result leaves templateIds unchanged, which is null if the intent had none.
     */
    @Override
    public void onEmpty() {}
}
