/*
 * Uploads one picture as a multipart request to the templating upload endpoint and passes the key
 * the server returns to the callback. The picture is attached in the constructor. The key is read
 * after the base request succeeds, and onPostExecute branches on the success flag.
 */
package net.norderio.androidapps.data.net.templating;

import android.net.Uri;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;

public class TemplateUploadParser extends ApiParser {
    private final UploadCallback callback;
    private String key;

    public TemplateUploadParser(UploadCallback callback, Uri uri) {
        super("/templating/upload", ApiParser.requestType.MULTIPART, true);
        this.callback = callback;

        this.addPicture(uri);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        super.doInBackground(voids);

        if (this.success) {
            try {
                // A missing or null "key" leaves key null while success stays true, so onUploaded
                // can be called with null.
                if (this.response.has("key") && !this.response.isNull("key")) {
                    this.key = this.response.getString("key");
                }
            } catch (JSONException e) {
                this.success = false;
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.success) {
            callback.onUploaded(this.key);
        } else {
            // On failure the callback gets errorMessage as set by ApiParser, since this class
            // never assigns it.
            callback.onUploadFailed(this.errorMessage);
        }
    }

    public interface UploadCallback {
        void onUploaded(String key);
        void onUploadFailed(String errorMessage);
    }
}
