/*
 * Pings the chat service with the app version code and reports whether the server answered with
 * status 0.
 */
package net.norderio.androidapps.data.net.chat;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.net.ApiParser;

import org.json.JSONException;

public class ChatSyncTask extends ApiParser {
	
	public interface ChatSyncCallback {
		public void onResult(boolean res);
	}
	
	private final ChatSyncCallback callback;
	/**
	 * This stays false unless a status of exactly 0 is read. For example, a status of 1, a null
	 * response or a missing status all report false.
	 */
	private boolean synced = false;
	
	public ChatSyncTask(ChatSyncCallback pCallback) {
		super("chat/ping", ApiParser.requestType.GET, true);
		
		callback = pCallback;
		
		addIntParam("app_version", AppApplication.getAppVersionCode());
	}

	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);
		
		// The success flag is not checked here, so only the status field decides the result. Parse
		// errors are swallowed and leave synced false.
		try {
			if ((response != null) && response.has("status") && !response.isNull("status")) {
				synced = (response.getInt("status") == 0);
			}
		} catch (JSONException e) {}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		// The callback always fires, even on failure, with a single boolean.
		callback.onResult(synced);
	}

}
