/*
 * Runs one HTTPS call to the API host on a background AsyncTask thread and records the outcome in
 * protected fields that subclasses read afterwards. A subclass constructor picks the path and
 * method and adds params, pictures or a video before execute. executeRequest then builds a query
 * string, a url-encoded body or a hand-written multipart body with the fixed boundary *****, and
 * logs the call with secret values masked. It maps the HTTP status, network exceptions and the
 * JSON "status"/"blocked" fields into success, errorMessage, errorCode and blocked. getMedals and
 * getPoints read the parsed response only after a successful call.
 */
package net.norderio.androidapps.data.net;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.util.DeviceInfo;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.Step;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base for API calls. Subclasses add params and files in their constructor, then execute;
 * executeRequest fills response, success, errorMessage, errorCode and blocked.
 */
public abstract class ApiParser extends AsyncTask<Void, Void, Void> {

	/**
	 * Called on the background thread during a video upload with a percentage of bytes written
	 * over the declared video size.
	 */
	public interface ProgressListener {
		void onProgress(int percent);
	}

	/**
	 * Loaded from resources by the first constructor call and then shared by every later instance.
	 */
	private static String apiHost;

	/**
	 * Holds the request parameters, and putting an existing key replaces its value. Depending on
	 * method, they become the query string, the POST body or multipart form fields.
	 */
	private final SimpleArrayMap<String, String> params = new SimpleArrayMap<>();

	protected int responseCode;
	protected final String path;
	protected final requestType method;
	private ProgressListener progressListener;
	private ArrayList<Uri> pictures;
	private Uri videoUri;
	private long videoSize;
	private ArrayList<Step> steps;

	/**
	 * MULTIPART is sent as an HTTP POST with a multipart/form-data body.
	 */
	public enum requestType {GET, POST, MULTIPART}

	/**
	 * Stays null unless a 200, 201 or 204 reply carried a JSON object or array. errorCode stays 0
	 * for failures that are not mapped to an HTTP status.
	 */
	protected JSONObject response = null;
	protected boolean success = false;
	protected String errorMessage = "";
	protected int errorCode;
	protected boolean blocked = false;

	/**
	 * With addTokenOrCountry, a logged-in user gets a "token" param and anyone else gets a
	 * "country" param.
	 */
	protected ApiParser(String path, requestType method, boolean addTokenOrCountry) {
		this.path = path;
		this.method = method;
		if (apiHost == null) {
			apiHost = AppApplication.getInstance().getResources().getString(R.string.app_api_host);
		}
		if (addTokenOrCountry) {
			if (UserDataSource.isLoggedIn()) {
				addParam("token", UserDataSource.getToken());
			} else {
				addParam("country", DeviceInfo.getCountryCode());
			}
		}
	}

	protected void addParam(String key, String value) {
		params.put(key, value);
	}

	protected void addIntParam(String key, int value) {
		params.put(key, value + "");
	}

	/**
	 * Keys already present are overwritten by the values in the given map.
	 */
	protected void addParams(SimpleArrayMap<String, String> params) {
		this.params.putAll(params);
	}

	protected void addPicture(Uri pictureUri) {
		if (pictures == null) pictures = new ArrayList<>();
		pictures.add(pictureUri);
	}

	/**
	 * Replaces the list reference, so a later addPicture appends to the caller's list object.
	 */
	protected void setPictures(ArrayList<Uri> pictures) {
		this.pictures = pictures;
	}

	/**
	 * videoSize is added into the fixed body length and used as the progress denominator, so it
	 * must equal the stream's byte count.
	 */
	public void setVideo(Uri videoUri, long videoSize, ProgressListener progressListener) {
		this.videoUri = videoUri;
		this.videoSize = videoSize;
		this.progressListener = progressListener;
	}

	// parameter values that are masked in the log
	private static boolean isSecretParam(String key) {
		// Matches any key containing "password", such as "new_password", but "token" only exactly.
		return key.contains("password") || key.equals("token");
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The result fields are filled by executeRequest, and the return value is always null.
		return executeRequest(params);
	}

	protected Void executeRequest(Void... params) {
		// Cancellation is checked between stages so that a cancelled task stops before the next
		// network step, leaving the result fields at their defaults.
		if (isCancelled()) {
			return null;
		}
		URL url;
		DataOutputStream dos;
		HttpsURLConnection conn = null;
		try {
			StringBuilder pathBuilder = new StringBuilder(path);
			// same path with secret values masked, for the log
			StringBuilder logPathBuilder = new StringBuilder(path);
			// handle GET params
			if (method == requestType.GET) {
				for (int i = 0; i < this.params.size(); i++) {
					String key = this.params.keyAt(i);
					// URLEncoder turns a space into '+', so {q: "a b"} gives "path?q=a+b".
					String value = URLEncoder.encode(this.params.valueAt(i), "UTF-8");
					pathBuilder.append(i == 0 ? "?" : '&').append(key).append("=")
						  .append(value);
					logPathBuilder.append(i == 0 ? "?" : '&').append(key).append("=")
						  .append(isSecretParam(key) ? "XXXXX" : value);
				}
			}
			// Uses port 443 and prepends a slash when the path has none, so "chat/notify" becomes
			// "/chat/notify".
			url = new URL("https", apiHost, 443, (path.startsWith("/") ? "" : "/") + pathBuilder);
			if (method == requestType.GET) {
				CrashReporter.logMessage(Log.INFO, "Api call: " + logPathBuilder.toString());
			} else if (method == requestType.POST && !path.equals("chat/notify")) {
				StringBuilder data = new StringBuilder(this.params.size() * 28);
				for (int index = 0; index < this.params.size(); index++) {
					if (index > 0) {
						data.append(", ");
					}
					String key = this.params.keyAt(index);
					data.append(key).append('=');
					if (isSecretParam(key)) {
						data.append("XXXXX");
					} else {
						data.append(this.params.valueAt(index));
					}
				}
				CrashReporter.logMessage(Log.INFO, "Api call: " + path + " Data: " + data.toString());
			} else if (method == requestType.MULTIPART) {
				StringBuilder data = new StringBuilder();
				for (int index = 0; index < this.params.size(); index++) {
					if (index > 0) {
						data.append(", ");
					}
					String key = this.params.keyAt(index);
					data.append(key).append('=').append(isSecretParam(key) ? "XXXXX" : this.params.valueAt(index));
				}
				CrashReporter.logMessage(Log.INFO, "Api call: " + path + " Data: {" + data.toString() + "}"
					  + (pictures != null ? " Pictures: " + pictures.size() : "")
					  + (videoUri != null ? " with video" : ""));
			}
			if (isCancelled()) return null;
			// The connection is wrapped for performance monitoring, and the cast holds because the
			// URL scheme is https.
			conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setRequestProperty("Accept", "application/json");
			// Only the connect timeout is set here, so reads use the connection's default timeout.
			conn.setConnectTimeout(10000);
			if (isCancelled()) return null;
			switch (method) {
				case POST: {
					conn.setRequestMethod("POST");
					if (!this.params.isEmpty()) {
						StringBuilder data = new StringBuilder();
						for (int i = 0; i < this.params.size(); i++) {
							data.append(i == 0 ? "" : "&").append(this.params.keyAt(i)).append("=").append(URLEncoder.encode(this.params.valueAt(i), "UTF-8"));
						}
						// setDoOutput must come before getOutputStream, because otherwise the
						// stream cannot be requested. Writing the body opens the connection, so
						// the later connect() does nothing.
						conn.setDoOutput(true);
						conn.getOutputStream().write(data.toString().getBytes());
					}
					break;
				}
				case GET: {
					conn.setRequestMethod("GET");
					break;
				}
				case MULTIPART: {
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Cache-Control", "no-cache");
					// Every part starts with "--*****\r\n" and the body ends with "--*****--\r\n",
					// which matches the boundary declared here.
					conn.setRequestProperty("Content-Type", "multipart/form-data;" + "BOUNDARY=*****");
					conn.setDoOutput(true);

// Writing the post data to the HTTP request body
					StringBuilder content = new StringBuilder();
					// Each param becomes a form-data part whose value is written as-is, without
					// URL encoding.
					for (int i = 0; i < this.params.size(); i++) {
						content.append("--*****\r\n");
						content.append("Content-Disposition: form-data; name=\"").append(this.params.keyAt(i)).append("\";");
						content.append("\r\n");
						content.append("\r\n");
						content.append(this.params.valueAt(i));
						content.append("\r\n");
					}
					// The param parts are encoded once so their byte length can go into the fixed
					// length below.
					byte[] hyp = content.toString().getBytes("UTF-8");
					// With a video, the body streams at a fixed length made of the param bytes,
					// the video part header, videoSize, the trailing CRLF and the closing
					// boundary. That total matches the body only when no picture or step parts are
					// written alongside the video.
					if (videoUri != null) {
						// API 19 added the long overload, and older versions take the total cast
						// to int.
						if (Build.VERSION.SDK_INT >= 19) {
							conn.setFixedLengthStreamingMode(
								  hyp.length +
									    ("--*****\r\n" +
										     "Content-Disposition: form-data; name=\"video\"; filename=\"video" + ".mp4\"\r\n\r\n").getBytes("UTF-8").length +
									    videoSize +
									    "\r\n".getBytes("UTF-8").length +
									    "--*****--\r\n".getBytes("UTF-8").length
							);
						} else {
							conn.setFixedLengthStreamingMode(
								  (int) (
									        hyp.length +
										        ("--*****\r\n" +
											         "Content-Disposition: form-data; name=\"video\"; filename=\"video" + ".mp4\"\r\n\r\n").getBytes("UTF-8").length +
										        videoSize +
										        "\r\n".getBytes("UTF-8").length +
										        "--*****--\r\n".getBytes("UTF-8").length
								  )
							);
						}
					}

					conn.connect();

					dos = new DataOutputStream(conn.getOutputStream());
					dos.write(hyp);

					// A num_pictures part gives the count, followed by files picture_0 to
					// picture_n-1.
					if (pictures != null) {
						dos.writeBytes("--*****\r\n");
						dos.writeBytes("Content-Disposition: form-data; " +
							  "name=\"num_pictures\";" + "\r\n\r\n");
						dos.writeBytes(Integer.toString(pictures.size()));
						dos.writeBytes("\r\n");

						for (int i = 0; i < pictures.size(); i++) {
							dos.writeBytes("--*****\r\n");
							dos.writeBytes("Content-Disposition: form-data; " +
								  "name=\"picture_" + i + "\"; filename=\"picture_" + i + ".jpg\"\r\n\r\n");

							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							// If a picture cannot be decoded, the method returns with an upload
							// error after part of the body is already written. The finally block
							// still disconnects.
							Bitmap original = decodeScaledBitmap(pictures.get(i));
							if (original == null) {
								success = false;
								errorMessage = AppApplication.getInstance().getString(R.string.error_uploading_photo);
								errorCode = 0;
								return null;
							}
							// Every picture is re-encoded as JPEG at quality 90 whatever its
							// source format, and its pixel memory is recycled right after writing.
							original.compress(Bitmap.CompressFormat.JPEG, 90, bos);
							dos.write(bos.toByteArray());
							original.recycle();
							dos.writeBytes("\r\n");
						}
					}
					if (steps != null) {
						for (int i = 0; i < steps.size(); i++) {
							dos.writeBytes("--*****\r\n");
							dos.writeBytes("Content-Disposition: form-data; " +
								  "name=\"step_" + i + "\";" + "\r\n\r\n");
							// Each step is sent as a step_i text part, followed by an optional
							// step_picture_i JPEG part when the step has an image.
							dos.write(steps.get(i).getDescription().getBytes("UTF-8"));
							dos.writeBytes("\r\n");

							if (steps.get(i).hasImage()) {
								dos.writeBytes("--*****\r\n");
								dos.writeBytes("Content-Disposition: form-data; " +
									  "name=\"step_picture_" + i + "\"; filename=\"step_picture_" + i + ".jpg\"\r\n\r\n");

								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								Bitmap original = decodeScaledBitmap(Uri.parse(steps.get(i).getImage().getUrl()));
								if (original == null) {
									success = false;
									errorMessage = AppApplication.getInstance().getString(R.string.error_uploading_photo);
									errorCode = 0;
									return null;
								}
								original.compress(Bitmap.CompressFormat.JPEG, 90, bos);
								dos.write(bos.toByteArray());
								original.recycle();
								dos.writeBytes("\r\n");
							}
						}
					}
					if (videoUri != null) {
						dos.writeBytes("--*****\r\n" +
							  "Content-Disposition: form-data; name=\"video\"; filename=\"video.mp4\"\r\n\r\n");
						// A null stream from the resolver ends the upload with a video error and a
						// tracked event.
						InputStream fis = AppApplication.getInstance().getContentResolver().openInputStream(videoUri);

						if (fis == null) {
							success = false;
							errorMessage = AppApplication.getInstance().getString(R.string.error_uploading_video);
							errorCode = 0;
							AppApplication.trackEvent("Publish", "Error", "Opening video for upload");
							return null;
						}

						try {
						long totalRead = 0;
						// Each read takes at most 1 MiB; the loop ends when read returns -1.
						int bufferSize = 1024 * 1024;
						byte[] buffer = new byte[bufferSize];

						int bytesRead = fis.read(buffer, 0, bufferSize);

						while (bytesRead > 0) {
							dos.write(buffer, 0, bytesRead);
							totalRead += bytesRead;

							if (progressListener != null) {
								// For example, 5 MiB written of a 20 MiB videoSize reports 25. A
								// videoSize of 0 makes the float division infinite, and the int
								// cast then gives Integer.MAX_VALUE.
								progressListener.onProgress((int) (((float) totalRead / (float) videoSize) * 100));
							}

							bytesRead = fis.read(buffer, 0, bufferSize);
						}
						} finally {
							// The video stream is closed even when writing to the connection
							// fails.
							fis.close();
						}
						dos.writeBytes("\r\n");
					}
					dos.writeBytes("--*****--\r\n");

					dos.flush();
					dos.close();
					break;
				}
			}
			if (isCancelled()) return null;

			// For GET this opens the connection, and for the other methods it is already
			// connected, so the call does nothing.
			conn.connect();

			if (isCancelled()) return null;
			// Blocks until the status line arrives, sending the request first if it has not gone
			// out yet.
			responseCode = conn.getResponseCode();
			if (isCancelled()) return null;
			switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_CREATED:
				// An empty body, typical for 204, leaves response null, success false and
				// errorMessage empty.
				case HttpURLConnection.HTTP_NO_CONTENT: {
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuilder dump = new StringBuilder();
					String line;
					// Lines are rejoined with "\n", which only matters for the log and parsing.
					while ((line = br.readLine()) != null) {
						dump.append(line).append("\n");
					}
					br.close();
					String responseString = dump.toString();
					if (!TextUtils.isEmpty(responseString)) {
						// A top-level object is used as-is, while an array is wrapped as {"root":
						// [...]}. Any other value, such as a bare number, counts as a generic
						// error.
						Object json = new JSONTokener(responseString).nextValue();
						if (json instanceof JSONObject) {
							response = (JSONObject) json;
							success = true;
						} else if (json instanceof JSONArray) {
							response = new JSONObject();
							response.put("root", json);
							success = true;
						} else {
							errorMessage = AppApplication.getInstance().getString(R.string.error_generic);
						}
						if (success) {
							// For example, {"status":0,"msg":"x"} gives success false with
							// errorMessage "x". A non-numeric status throws JSONException, which
							// is caught below as a generic error.
							if (response.has("status") && !response.isNull("status") && response.getInt("status") == 0) {
								// status 0 marks a failed request
								success = false;
								errorMessage =
									    response.has("msg") && !response.isNull("msg")
										    ? response.getString("msg") : AppApplication.getInstance().getString(R.string.error_generic);
							} else if (response.has("blocked") && !response.isNull("blocked")
								    && (blocked = response.getInt("blocked") != 0)) {
								success = false;
								errorMessage = response.getString("msg");
							}
							// Only the first 100 characters of the response are logged.
							CrashReporter.logMessage(Log.INFO,
								  "Api response with code " + responseCode + " to " + path + ": " + (response.toString().length() > 100 ?
										    response.toString().substring(0, 100) : response.toString()));
						} else {
							CrashReporter.logMessage(Log.INFO, "Api response with code " + responseCode + " to " + path + ": null");
						}
					}
					break;
				}
				// 400, 401 and 403 are all reported with errorCode 400.
				case 400: // bad request
				case 401: // unauthorized
				case 403: { // forbidden
					errorMessage = AppApplication.getInstance().getString(R.string.error_generic);
					errorCode = HttpURLConnection.HTTP_BAD_REQUEST;
					break;
				}
				case 404: {
					errorMessage = AppApplication.getInstance().getString(R.string.error_generic);
					errorCode = HttpURLConnection.HTTP_NOT_FOUND;
					break;
				}
				case 500: { // server problem
					errorMessage = AppApplication.getInstance().getString(R.string.error_500);
					errorCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
					if (videoUri != null) {
						AppApplication.trackEvent("Publish", "Error", "500 uploading video");
					}
					break;
				}
				// Any other status, including other 2xx and 3xx codes, gets errorCode 0.
				default: {
					errorMessage = AppApplication.getInstance().getString(R.string.error_500);
					errorCode = 0;
					break;
				}
			}
		} catch (UnknownHostException e) {
			errorMessage = AppApplication.getInstance().getString(R.string.error_no_connection);
			errorCode = 0;
			CrashReporter.logMessage(Log.ERROR, "UnknownHostException");
		} catch (SocketTimeoutException e) {
			errorMessage = AppApplication.getInstance().getString(R.string.error_no_connection);
			errorCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
			CrashReporter.logMessage(Log.ERROR, "SocketTimeoutException");
		} catch (NoRouteToHostException e) {
			errorMessage = AppApplication.getInstance().getString(R.string.error_no_connection);
			errorCode = 0;
			CrashReporter.logMessage(Log.ERROR, "NoRouteToHostException");
		} catch (ConnectException e) {
			errorMessage = AppApplication.getInstance().getString(R.string.error_no_connection);
			errorCode = 0;
			CrashReporter.logMessage(Log.ERROR, "ConnectException");
		} catch (InterruptedIOException e) {
			errorMessage = AppApplication.getInstance().getString(R.string.error_generic);
			errorCode = 0;
			CrashReporter.logMessage(Log.ERROR, "InterruptedIOException");
		} catch (IOException e) {
			errorMessage = AppApplication.getInstance().getString(R.string.error_generic);
			errorCode = 0;
			CrashReporter.logMessage(Log.ERROR, "IOException");
		} catch (OutOfMemoryError | JSONException e) {
			errorMessage = AppApplication.getInstance().getString(R.string.error_generic);
			errorCode = 0;
			CrashReporter.logException(e);
		} finally {
			// Runs on the early returns inside the try as well, so every opened connection is
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return null;
	}

	/**
	 * Medal ids may arrive as numeric strings or as integers and are looked up in the local store.
	 * Unknown ids are skipped with a logged exception, and a JSONException stops the loop but
	 * keeps the medals already added.
	 */
	protected ArrayList<Reward2> getMedals() {
		ArrayList<Reward2> medals = new ArrayList<>();
		if (response != null && success) {
			if (response.has("medals") && !response.isNull("medals")) {
				try {
					JSONArray medalsResponse = response.getJSONArray("medals");
					for (int i = 0; i < medalsResponse.length(); i++) {
						Object json = medalsResponse.get(i);
						int medalId;
						if (json instanceof String) {
							medalId = Integer.parseInt((String) json);
						} else {
							medalId = (Integer) json;
						}
						Reward2 medal = LocalDataStore.getMedal(AppApplication.getInstance(), medalId);
						if (medal == null) {
							CrashReporter.logException(new Throwable("ApiParser getMedals(), " +
								  "DbHelper.readMedal(...) == null"));
						} else {
							medals.add(medal);
						}
					}
				} catch (JSONException e) {
					CrashReporter.logMessage(Log.ERROR, "ApiParse: Error parsing medals");
					CrashReporter.logException(e);
				}
			}
		}
		return medals;
	}

	/**
	 * Returns null when the call failed, when "points" is missing or JSON null, or when parsing it
	 * fails.
	 */
	protected Points getPoints() {
		if (response != null && success && response.has("points") && !response.isNull("points")) {
			try {
				return Points.fromJson(response.getJSONObject("points"));
			} catch (JSONException e) {
				CrashReporter.logMessage(Log.ERROR, "ApiParse: Error parsing points");
				CrashReporter.logException(e);
			}
		}

		return null;
	}

	/**
	 * For example, 3.0 gives 2, 5.0 gives 4, and 0.5 floors to 0, whose highest bit is 0, so the
	 * result is 1.
	 */
	private static int calculateSampleSize(double sampleSize) {
		// Find the largest power-of-2 value not greater than the actual sample size
		sampleSize = Math.floor(sampleSize);
		int previousPIO2 = Integer.highestOneBit((int) sampleSize);

		// A sample size below 1 gives 0; use 1 then
		if (previousPIO2 == 0) {
			return 1;
		} else {
			return previousPIO2;
		}

	}

	/**
	 * Decodes in two passes, first reading only the bounds and then decoding with a power-of-two
	 * sample size. The stream is reopened because the first pass consumes it, and null is returned
	 * when either open fails or the bounds are unreadable.
	 */
	private Bitmap decodeScaledBitmap(Uri pictureUri) throws IOException {
		BitmapFactory.Options opts;
		final int REQUIRED_SIZE = 800;
		int scale;
		final ContentResolver resolver = AppApplication.getInstance().getContentResolver();

		InputStream is = resolver.openInputStream(pictureUri);
		if (is == null) {
			return null;
		}
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opts);
		is.close();
		// BitmapFactory reports -1 dimensions when the stream could not be decoded.
		if (opts.outWidth == -1 || opts.outHeight == -1) {
			return null;
		}
		int originalSize = (opts.outHeight > opts.outWidth) ? opts.outHeight : opts.outWidth;

		double n;
		if (originalSize > REQUIRED_SIZE) {
			// This is integer division: 2000/800 gives 2 and a 1000 px result, 1700/800 gives 2
			// and 850 px, and 1599/800 gives 1 so the image stays 1599 px.
			n = originalSize / REQUIRED_SIZE;
		} else {
			n = 1;
		}
		CrashReporter.logMessage(Log.DEBUG, "original size: " + opts.outWidth + " " + opts.outHeight);
		CrashReporter.logMessage(Log.DEBUG, "inSampleSize: " + n);

		is = resolver.openInputStream(pictureUri);
		if (is == null) {
			return null;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = calculateSampleSize(n);
		Bitmap result = BitmapFactory.decodeStream(is, null, opts);
		is.close();
		if (result != null) {
			CrashReporter.logMessage(Log.DEBUG, "result size: " + result.getWidth() + " " + result.getHeight());
		}
		return result;
	}

}
