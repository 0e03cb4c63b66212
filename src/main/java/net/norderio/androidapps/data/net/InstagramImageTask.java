/*
 * Downloads the PNG rendered for one post from the app API host into the temporary picked-file and
 * hands it back as a FileProvider URI. downloadImage runs in the background and records the
 * outcome in success. onDownloadFinished then runs on the main thread and calls the listener's
 * completion method with the URI, or its failure method.
 */
package net.norderio.androidapps.data.net;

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
import net.norderio.androidapps.util.MediaFiles;

public class InstagramImageTask extends AsyncTask<Void, Void, Void> {

    public interface DownloadListener {
        void onDownloadComplete(Uri fileProviderUri);

        void onDownloadFailed();
    }

    private final DownloadListener callback;
    private final int postId;
    /**
     * Written by the background thread and read in onPostExecute. It stays false unless the whole
     * body was copied.
     */
    private boolean success;

    @Override
    protected Void doInBackground(Void... nothing) {
        return downloadImage(nothing);
    }

    /**
     * When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
     * listener gets no call.
     */
    @Override
    protected void onPostExecute(Void nothing) {
        onDownloadFinished(nothing);
    }

    /**
     * Uses port 443 and the host from resources; post 42 gives the path
     * "/templating/instagram?post_id=42". Returns null if URL construction throws
     * MalformedURLException.
     */
    public static URL buildInstagramUrl(int postId) {
        try {
            return new URL("https", AppApplication.getContext().getString(R.string.app_api_host), 443, "/templating/instagram?post_id=" + postId);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public InstagramImageTask(final DownloadListener callback, int postId) {
        this.callback = callback;
        this.postId = postId;
        success = false;
    }

    protected Void downloadImage(Void... nothing) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpsURLConnection connection = null;

        try {
            URL url = buildInstagramUrl(postId);
            if (isCancelled()) {
                return null;
            }

            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            connection.setRequestProperty("Accept", "image/png");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            connection.connect();
            if (isCancelled()) {
                return null;
            }

            // Any status other than 200, including the other 2xx codes, ends without touching the
            // file, so success stays false.
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return null;
            }

            // FileOutputStream truncates the temp file, so each download replaces the previous
            // one. onDownloadFinished later shares this same file.
            output = new FileOutputStream(MediaFiles.getTempPickedFile());
            input = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int len;

            // Copies in 1 KiB chunks until read returns -1 at the end of the stream.
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

            success = true;
        } catch (IOException ignored) {
        } finally {
            // Streams are closed and the connection is released on every exit. An IOException from
            // close is ignored, and a success set earlier stays true.
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    protected void onDownloadFinished(Void nothing) {
        if (success) {
            // The URI points at the same temp file written in downloadImage, under the provider
            // authority from resources.
            callback.onDownloadComplete(FileProvider.getUriForFile(AppApplication.getContext(), AppApplication.getContext().getString(R.string.app_file_provider_authority), MediaFiles.getTempPickedFile()));
        } else {
            callback.onDownloadFailed();
        }
    }
}
