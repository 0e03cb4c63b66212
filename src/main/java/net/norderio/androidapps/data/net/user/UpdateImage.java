/*
 * Uploads a picture from a Uri as a multipart request and returns the URL from the response
 * wrapped in an Image.
 */
package net.norderio.androidapps.data.net.user;

import android.net.Uri;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;

public class UpdateImage extends ApiParser {
  private final UpdateImageCallback callback;
  private Image image;

  public interface UpdateImageCallback {
    void onImageUploaded(Image image);
    void onImageFailed();
  }

  public UpdateImage(UpdateImageCallback callback, Uri imageUri) {
    super("user/updateimage", requestType.MULTIPART, true);
    this.callback = callback;
    addPicture(imageUri);
  }

  @Override
  protected Void doInBackground(Void... params) {
    super.doInBackground(params);
    if (success) {
      try {
        // A success without a url leaves image null, which onPostExecute treats as a failure.
        if (response.has("url") && !response.isNull("url")) {
          image = new Image(response.getString("url"));
        }
      } catch (JSONException e) {
        success = false;
        CrashReporter.logException(e);
      }
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    // Both outcomes that leave no image, a failed request or a missing url, end in onImageFailed,
    // which carries no message.
    if (success && image != null) {
      callback.onImageUploaded(image);
    } else {
      callback.onImageFailed();
    }
  }
}
