/*
 * Sends a new post to the content/upload endpoint as a multipart request and turns the reply into
 * one of two listener callbacks. Either constructor sets the form fields and then attaches the
 * media: a picture list, or one video with a progress listener. The background step reads the
 * parsed response. An "error" object becomes per-field messages in a map, and a "post" object
 * becomes the created Post plus an optional share award. The result step calls onUploaded on
 * success, or onValidationErrors with the collected map on failure.
 */
package net.norderio.androidapps.data.net.content;

import android.net.Uri;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentUploadTask extends ApiParser {
    private final UploadListener listener;
    /**
     * Set only when the reply carries a non-null post object.
     */
    private Post post;
    /**
     * Stays null when the reply has no share object, so onUploaded can receive a null share.
     */
    private Points share;
    /**
     * Keyed by the server's field name, or by "other" for a general failure. It starts empty, is
     * filled in the background step and is read once in onPostExecute.
     */
    private final SimpleArrayMap<String, String> errors;

    public interface UploadListener {
        void onUploaded(Post post,
                        Points share,
                        ArrayList<Reward2> medals,
                        Points pointsGranted);

        void onValidationErrors(SimpleArrayMap<String, String> errors);
    }

    public ContentUploadTask(UploadListener listener,
                             int type,
                             int template,
                             String title,
                             String description,
                             int category,
                             boolean allWithCamera,
                             ArrayList<Uri> pictures) {
        super("content/upload", requestType.MULTIPART, true);
        this.listener = listener;
        addIntParam("type", type);
        addIntParam("template", template);
        addParam("title", title);
        addParam("description", description);
        // A category of -1 means none was chosen, so the field is left out of the request instead
        // of being sent as -1.
        if (category != -1) {
            addIntParam("category", category);
        }
        addIntParam("all_with_camera", allWithCamera ? 1 : 0);
        setPictures(pictures);
        errors = new SimpleArrayMap<>();
    }

    /**
     * This video variant attaches one video with its size and a progress listener instead of a
     * picture list.
     */
    public ContentUploadTask(UploadListener listener,
                             int type,
                             int template,
                             String title,
                             String description,
                             int category,
                             boolean allWithCamera,
                             Uri video,
                             long videoSize,
                             ProgressListener progressListener) {
        super("content/upload", requestType.MULTIPART, true);
        this.listener = listener;
        addIntParam("type", type);
        addIntParam("template", 5);
        addParam("title", title);
        addParam("description", description);
        if (category != -1) {
            addIntParam("category", category);
        }
        addIntParam("all_with_camera", allWithCamera ? 1 : 0);
        setVideo(video, videoSize, progressListener);
        errors = new SimpleArrayMap<>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);
        if (success) {
            // A non-null "error" object means the server rejected the upload even though the
            // request itself succeeded. Setting success to false sends the result to
            // onValidationErrors.
            if (response.has("error") && !response.isNull("error")) {
                success = false;
                try {
                    JSONObject errorsJson = response.getJSONObject("error");
                    // Only these six field keys are copied, and any other key inside the error
                    // object is ignored.
                    if (errorsJson.has("pictures")) {
                        errors.put("pictures", errorsJson.getString("pictures"));
                    }
                    if (errorsJson.has("type")) {
                        errors.put("type", errorsJson.getString("type"));
                    }
                    if (errorsJson.has("title")) {
                        errors.put("title", errorsJson.getString("title"));
                    }
                    if (errorsJson.has("description")) {
                        errors.put("description", errorsJson.getString("description"));
                    }
                    if (errorsJson.has("user")) {
                        errors.put("user", errorsJson.getString("user"));
                    }
                    if (errorsJson.has("category")) {
                        errors.put("category", errorsJson.getString("category"));
                    }
                } catch (JSONException e) {
                    // A malformed error entry is logged, and the keys read before it stay in the
                    // map. success is already false at this point.
                    CrashReporter.logException(e);
                }
            } else if (response.has("post") && !response.isNull("post")) {
                try {
                    post = Post.fromJson(response.getJSONObject("post"));
                    if (response.has("share") && !response.isNull("share")) {
                        // Share is read only after the post has parsed without an exception.
                        share = Points.fromJson(response.getJSONObject("share"));
                    }
                } catch (JSONException e) {
                    CrashReporter.logException(e);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (success) {
            listener.onUploaded(post, share, getMedals(), getPoints());
        } else {
            // The general message is added under "other" only when no field messages were
            // collected. For example, a failed request with errorMessage "timeout" yields
            // {other=timeout}, while a reply with a title error keeps just the title entry.
            if (!TextUtils.isEmpty(errorMessage) && errors.size() == 0) {
                errors.put("other", errorMessage);
            }
            // On failure the listener always gets the map, which is empty when there are neither
            // field errors nor a message.
            listener.onValidationErrors(errors);
        }
    }
}
