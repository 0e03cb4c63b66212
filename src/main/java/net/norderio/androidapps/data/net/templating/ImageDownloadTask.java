/*
 * Downloads a generated PNG from the API host over HTTPS on a background thread and saves it to
 * the temporary picked-media file. It then reports either a content URI for that file or a failure
 * to the callback on the main thread. doInBackground builds the request from the stored token, the
 * template id and an optional generator key, and copies the response body into the file. The
 * downloaded flag is set only after the whole body is written, and onPostExecute reads it to
 * choose onSuccess or onFailure. A non-200 status or any I/O error therefore ends in onFailure.
 */
package net.norderio.androidapps.data.net.templating;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.util.MediaFiles;

/**
 * Fetches the list of integer picture ids for one type from the templating API. The constructor
 * fixes the path and method and adds the type parameter. doInBackground first runs the base
 * request, then reads the optional "templates" array into pictureIds. A failed request, a parse
 * error and an empty or missing list all end in onEmpty, so the callback cannot tell them apart.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Void> {
    private final ImageDownloadCallback callback;
    private final int templateId;
    private final String generator;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask runs these in order,
     * so no extra synchronisation is used.
     */
    private boolean downloaded;

    public ImageDownloadTask(ImageDownloadCallback callback, int templateId, String generator) {
        super();

        this.callback = callback;
        this.templateId = templateId;
        this.generator = generator;
        this.downloaded = false;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        InputStream in = null;
        FileOutputStream out = null;
        HttpsURLConnection conn = null;

        try {
            String key = UserDataSource.getToken();
            // The key parameter is appended only when generator is non-null; e.g. template 7 with
            // a null generator gives "/templating/generate?token=…&template=7".
            String requestURL = "/templating/generate?token=" + key + "&template=" + templateId
                    + (generator != null ? "&key=" + generator : "");

            URL url = new URL("https", AppApplication.getContext().getString(R.string.app_api_host), 443, requestURL);

            // If the task was cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
            // neither callback method fires after these returns.
            if (this.isCancelled()) {
                return null;
            }
            // The Firebase wrapper returns a URLConnection; the cast to HttpsURLConnection holds
            // because the URL above is always built with the https scheme.
            conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setRequestProperty("Accept","image/png");
            // 10000 ms, so ten seconds to establish the connection and ten to wait for data.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.connect();

            if (this.isCancelled()) {
                return null;
            }

            // Any status other than 200 returns before the file is opened, so an existing temp
            // file is not touched and downloaded stays false.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return null;
            }
            // Opening without append truncates the file, so each download replaces the previous
            // content at the same path that onPostExecute later turns into a URI.
            out = new FileOutputStream(MediaFiles.getTempPickedFile());

            in = conn.getInputStream();
            int read;
            byte[] bytes = new byte[1024];

            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // bytes actually read.
            while ((read = in.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }

            this.downloaded = true;

        } catch (MalformedURLException e) {
            // download failed; the callback reports the failure
        } catch (IOException e) {
            // download failed; the callback reports the failure
        } finally {
            // The finally block runs on every path, including the early returns, so streams are
            // closed and the connection is dropped even on cancellation or a bad status.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // closing errors are ignored
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.downloaded) {
            // FileProvider maps the temp file to a content URI under the configured authority; it
            // must be the same file the background step wrote.
            Uri uri = FileProvider.getUriForFile(AppApplication.getContext(), AppApplication.getContext().getString(R.string.app_file_provider_authority), MediaFiles.getTempPickedFile());

            this.callback.onSuccess(uri);
        } else {
            this.callback.onFailure();
        }
    }

    public interface ImageDownloadCallback {
        void onSuccess(Uri localUri);
        void onFailure();
    }
}
