/*
 * Runs one authenticated HTTPS request to the chat API on an AsyncTask background thread and
 * leaves the outcome in protected fields for subclasses. A subclass constructor passes a path and
 * a method, this constructor adds the login token, and the subclass adds further query parameters
 * with addParam before the task runs. doInBackground hands off to performRequest. That method
 * builds the URL from the path and parameters and sends the request. It then either parses a JSON
 * body into response and sets success, or maps the HTTP status or exception to a localized
 * errorMessage. Cancellation, including the one made for a logged-out user, makes performRequest
 * return before doing its work.
 */
package net.norderio.androidapps.data.net;

import android.os.AsyncTask;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.data.UserDataSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class ChatApiParser extends AsyncTask<Void, Void, Void> {

    /**
     * Query parameters keyed by name, where a repeated name replaces the earlier value.
     * SimpleArrayMap orders entries by key hash, so the query string order need not follow the
     * order of the addParam calls.
     */
    private final SimpleArrayMap<String, String> params = new SimpleArrayMap<>();
    /**
     * Set only when a 2xx body parses to a JSON object or array. It can be non-null while success
     * is false, when the body carries a status of 0.
     */
    protected JSONObject response = null;
    /**
     * True only after a 2xx reply whose JSON body has no status of 0.
     */
    protected boolean success = false;
    /**
     * Stays empty on success and also for a 2xx reply with an empty body. Otherwise it holds a
     * localized message from string resources.
     */
    protected String errorMessage = "";
    private final String baseUrl;
    private final requestType requestType;

    public enum requestType {
        GET,
        PUT
    }

    // the actual work is done here in background thread
    @Override
    protected Void doInBackground(Void... nothing) {
        return performRequest(nothing);
    }

    protected ChatApiParser(String path, requestType type) {
        baseUrl = path;
        requestType = type;
        // cancel(true) marks the task cancelled, and performRequest checks isCancelled() first, so
        // no request goes out for a logged-out user and success stays false.
        if (!UserDataSource.isLoggedIn()) {
            cancel(true);
        } else {
            addParam("token", UserDataSource.getToken());
        }
    }

    protected void addParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * The int is sent as its decimal text, so 42 becomes "42".
     */
    protected void addParam(String name, int value) {
        params.put(name, value + "");
    }

    protected Void performRequest(Void... nothing) {
        if (isCancelled()) {
            return null;
        }

        HttpURLConnection connection = null;

        // The catch clauses below run from narrow to broad. SocketTimeoutException is an
        // InterruptedIOException, and all the network exceptions are IOExceptions, so they must
        // come before those catches to get the no-connection message.
        try {
            // The first parameter gets "?" and later ones "&", and only values are URL-encoded as
            // UTF-8. For example, path "messages" with token "a b" gives "messages?token=a+b".
            StringBuilder sb = new StringBuilder(baseUrl);
            for (int i = 0; i < params.size(); i++) {
                sb.append(i != 0 ? "&" : "?").append(params.keyAt(i)).append("=").append(URLEncoder.encode(params.valueAt(i), "UTF-8"));
            }

            int port = AppApplication.getContext().getResources().getInteger(R.integer.chat_port);
            // A "/" is put in front only when the path lacks one, because URL needs an absolute
            // file part. The port comes from an integer resource.
            URL url = new URL("https", "chat.api.example", port, (baseUrl.startsWith("/") ? "" : "/") + sb);
            // The connection is passed through Firebase Performance instrumentation so its network
            // timing is recorded.
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setRequestProperty("Accept", "application/json");
            // Connecting and each wait for data are bounded, at 10 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            // PUT is sent for every request type other than GET.
            connection.setRequestMethod(requestType == requestType.GET ? "GET" : "PUT");

            // Cancellation is checked between each blocking step, so a cancelled task stops early
            // and leaves the result fields as they were.
            if (isCancelled()) {
                return null;
            }

            // connect will happen on call to getResponseCode() if not called earlier
            connection.connect();

            if (isCancelled()) {
                return null;
            }

            final int responseCode = connection.getResponseCode();
            if (isCancelled()) {
                return null;
            }

            // 200, 201 and 204 read the body. 404, 400, 401 and 403 give the generic message. 500
            // and every other code give the error_500 message.
            switch (responseCode) {
            case HttpsURLConnection.HTTP_OK:
            case HttpsURLConnection.HTTP_CREATED:
            case HttpsURLConnection.HTTP_NO_CONTENT:
                // Lines are rejoined with "\n", so any non-empty body yields non-empty text. A 204
                // or any other empty body skips parsing and leaves success false.
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder responseSB = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    responseSB.append(line).append("\n");
                }
                br.close();

                String result = responseSB.toString();

                if (!TextUtils.isEmpty(result)) {
                    // nextValue returns the first JSON value. A top-level string or number falls
                    // to the else branch and gives the generic error.
                    Object object = new JSONTokener(result).nextValue();
                    if (object instanceof JSONObject) {
                        response = (JSONObject) object;
                        success = true;
                    } else if (object instanceof JSONArray) {
                        response = new JSONObject();
                        response.put("root", object);
                        success = true;
                    } else {
                        errorMessage = AppApplication.getContext().getString(R.string.error_generic);
                    }

                    CrashReporter.logMessage(android.util.Log.INFO, "Api response with code " + responseCode + " to " + baseUrl);

                    // Only a status that exists and is not null is read, and a non-numeric status
                    // makes getInt throw the JSONException caught below. For example, {"status":1}
                    // keeps success true, while {"status":0} clears it.
                    if (success && response.has("status") && !response.isNull("status") && response.getInt("status") == 0) {
                        // a json "status" of 0 marks a failed API call
                        success = false;
                        errorMessage = AppApplication.getContext().getString(R.string.error_generic);
                    }
                }

                break;
            case HttpsURLConnection.HTTP_NOT_FOUND:
                errorMessage = AppApplication.getContext().getString(R.string.error_generic);
                break;
            case HttpsURLConnection.HTTP_BAD_REQUEST:
            case HttpsURLConnection.HTTP_UNAUTHORIZED:
            case HttpsURLConnection.HTTP_FORBIDDEN:
                errorMessage = AppApplication.getContext().getString(R.string.error_generic);
                break;
            case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                errorMessage = AppApplication.getContext().getString(R.string.error_500);
                break;
            default:
                errorMessage = AppApplication.getContext().getString(R.string.error_500);
                break;
            }
        } catch (UnknownHostException unknownHostException) {
            errorMessage = AppApplication.getContext().getString(R.string.error_no_connection);
            CrashReporter.logMessage(android.util.Log.ERROR, "UnknownHostException");
        } catch (SocketTimeoutException socketTimeoutException) {
            errorMessage = AppApplication.getContext().getString(R.string.error_no_connection);
            CrashReporter.logMessage(android.util.Log.ERROR, "SocketTimeoutException");
        }catch (NoRouteToHostException noRouteToHostException) {
            errorMessage = AppApplication.getContext().getString(R.string.error_no_connection);
            CrashReporter.logMessage(android.util.Log.ERROR, "NoRouteToHostException");
        }catch (ConnectException connectException) {
            errorMessage = AppApplication.getContext().getString(R.string.error_no_connection);
            CrashReporter.logMessage(android.util.Log.ERROR, "ConnectException");
        } catch (InterruptedIOException interruptedIoException) {
            errorMessage = AppApplication.getContext().getString(R.string.error_generic);
            CrashReporter.logMessage(android.util.Log.ERROR, "InterruptedIOException");
        } catch (OutOfMemoryError | JSONException anyException) {
            // OutOfMemoryError is caught together with JSONException, so an oversized body still
            // ends with the generic message and a logged exception.
            errorMessage = AppApplication.getContext().getString(R.string.error_generic);
            CrashReporter.logException(anyException);
        } catch (IOException e) {
            errorMessage = AppApplication.getContext().getString(R.string.error_generic);
            CrashReporter.logMessage(android.util.Log.ERROR, "IOException");
        } finally {
            // The connection is released on every path, including the early returns for
            // cancellation.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // The Void result is always null; callers read response, success and errorMessage instead.
        return null;
    }
}
