/*
 * Fetches a text resource from a path under /legacy/ and returns its "txt" field through the
 * callback. The callback gets the text on success or the inherited error message on failure.
 */
package net.norderio.androidapps.data.net;

import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;

public class LegacyTextParser extends ApiParser {
	
	public interface LegacyTextCallback {
		public void onSuccess(String cContent);
		public void onFailure(String error);
	}
	
	private final LegacyTextCallback callback;
	
	private String text;
	
	public LegacyTextParser(LegacyTextCallback callback, String target) {
		super("/legacy/" + target, requestType.GET, false);
		this.callback = callback;
	}
	
	/**
	 * Lets the caller choose whether the request requires auth; the two-argument constructor
	 * passes false.
	 */
	public LegacyTextParser(LegacyTextCallback callback, String target, boolean reqAuth) {
		super("/legacy/" + target, requestType.GET, reqAuth);
		this.callback = callback;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);
		
		if (success) {
			try {
				// A missing or null "txt" field still counts as success, so onSuccess may receive
				// null.
				if (response.has("txt") && !response.isNull("txt")) {
					text = response.getString("txt");
				}
			} catch (JSONException ex) {
				// A malformed "txt" value turns the request into a failure and is logged.
				success = false;
				CrashReporter.logException(ex);
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		if (success) {
			callback.onSuccess(text);
		} else {
			callback.onFailure(errorMessage);
		}
	}

}
