/*
 * Uploads a picture from a Uri as a multipart request to /chat/upload and parses the response into
 * an Image for the listener.
 */
package net.norderio.androidapps.data.net.chat;

import android.net.Uri;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;

public class SendPhotoTask extends ApiParser {
	
	public interface ChatEventListener {
		public void onSuccess(Image img);
		public void onError(String error);
	}
	
	private final ChatEventListener listener;
	
	private Image image;
	
	public SendPhotoTask(ChatEventListener cListener, Uri pPicUri) {
		
		super("/chat/upload", requestType.MULTIPART, true);
		
		listener = cListener;
		
		addPicture(pPicUri);
	}

	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);
		
		if (success) {
			try {
				// The whole response object is parsed as the image. A JSONException marks the
				// upload as failed and is logged.
				image = Image.fromJson(response);
			} catch (JSONException ex) {
				success = false;
				CrashReporter.logException(ex);
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		// The outcome is decided by whether an Image was produced, not by the success flag. When
		// the request or the parse fails, image stays null and onError is called.
		if (image != null) {
			listener.onSuccess(image);
		} else {
			listener.onError(errorMessage);
		}
	}

}
