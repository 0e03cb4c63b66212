/*
 * Requests chat user details for a set of ids and returns them as ChatUser objects. The "users"
 * array in the response is required; without it the request fails with the inherited error
 * message.
 */
package net.norderio.androidapps.data.net.chat;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.ChatUser;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatRefsTask extends ApiParser {
	
	public interface ChatRefsCallback {
		public void onSuccess(ArrayList<ChatUser> u);
		public void onError(String error);
	}
	
	private final ChatRefsCallback callback;
	
	private final ArrayList<ChatUser> users = new ArrayList<ChatUser>();
	
	public ChatRefsTask(ChatRefsCallback callback, String userIds) {
		super("chat/info", requestType.GET, true);
		this.callback = callback;
		
		// The ids are passed through unchanged as a single string parameter.
		addParam("ids", userIds);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);
		
		if (success) {
			try {
				JSONArray items = response.getJSONArray("users");
				for (int i = 0; i < items.length(); i++) {
					// One ChatUser is created per array element, in server order.
					users.add(ChatUser.fromJson(items.getJSONObject(i)));
				}
			} catch (JSONException ex) {
				success = false;
				CrashReporter.logException(ex);
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		if (success) {
			callback.onSuccess(users);
		} else {
			callback.onError(errorMessage);
		}
	}

}
