/*
 * Fetches every chat of the current user as a map from chat id to Conversation and passes it to
 * the callback. Each top-level key of the response is a chat id whose value is that chat's JSON
 * object.
 */
package net.norderio.androidapps.data.net.chat;

import android.support.v4.util.SimpleArrayMap;

import java.util.Iterator;

import net.norderio.androidapps.data.net.ChatApiParser;
import net.norderio.androidapps.definition.Conversation;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;

public class ChatListLoader extends ChatApiParser {
	
	public interface ChatListCallback {
		public void onSuccess(SimpleArrayMap<String, Conversation> c);
		public void onError(String error);
	}
	
	private ChatListCallback callback;
	
	/**
	 * The map is filled in doInBackground and handed to the callback as-is on success.
	 */
	private SimpleArrayMap<String, Conversation> chats;
	
	public ChatListLoader(boolean loadNewMessages, ChatListCallback callback) {
		super("chat/get_all_chats", requestType.GET);
		this.callback = callback;
		
		// The boolean is sent as 1 or 0. For example, true becomes pending_notify=1.
		addParam("pending_notify", (loadNewMessages ? 1 : 0));
		
		chats = new SimpleArrayMap<String, Conversation>();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);

		if (success) {
			try {
				Iterator<String> iter = response.keys();
				
				String key;
				while (iter.hasNext()) {
					key = iter.next();
					// If any entry is not a JSON object, a JSONException aborts the loop. Entries
					// added so far stay in the map, but onError is called instead.
					Conversation newChat = Conversation.fromJsonWithId(key, response.getJSONObject(key));
					chats.put(key, newChat);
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
			callback.onSuccess(chats);
		} else {
			callback.onError(errorMessage);
		}
	}
	
}
