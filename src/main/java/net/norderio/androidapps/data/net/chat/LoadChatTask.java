/*
 * Resolves a chat, looked up either by another user's id or by a chat id, into its chat id and the
 * comma-separated ids of the other members. The response's first key is taken as the chat id. The
 * keys of that key's object are the member ids, and the current user's id is filtered out.
 */
package net.norderio.androidapps.data.net.chat;

import java.util.Iterator;

import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.ChatApiParser;

import org.json.JSONException;

public class LoadChatTask extends ChatApiParser {
	
	public interface LoadChatCallback {
		public void onSuccess(String chatId, String userIds);
		public void onError(String error);
	}
	private final LoadChatCallback callback;
	
	private String chatId;
	private String userIds;
	
	/**
	 * chatId starts as null here, so an empty response leads to onError.
	 */
	public LoadChatTask(int userId, LoadChatCallback callback) {
		super("chat/get_chat_users", requestType.GET);
		
		this.callback = callback;
		
		chatId = null;
		
		addParam("user_id", userId);
	}
	
	/**
	 * chatId is preset here, so an empty response still succeeds, with an empty userIds string.
	 */
	public LoadChatTask(String chatId, LoadChatCallback callback) {
		super("chat/get_chat_users", requestType.GET);
		
		this.callback = callback;
		
		this.chatId = chatId;
		
		addParam("chat_id", chatId);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);

		if (success) {
			StringBuilder strBuilder = new StringBuilder();
			
			try {
				Iterator<String> iter = response.keys();
				
				// Only the first top-level key is used, and any further keys are ignored.
				if (iter.hasNext()) {
					chatId = iter.next();
					
					iter = response.getJSONObject(chatId).keys();
					
					// Member ids are compared as strings, so the user id is converted to its
					// decimal text.
					String ownUserId = Integer.toString(UserDataSource.getUserId());
					
					// comma-separated ids of all chat members except the current user
					String id;
					while (iter.hasNext()) {
						id = iter.next();
						if (!id.equals(ownUserId)) {
							strBuilder.append(id);
							strBuilder.append(",");
						}
					}
					// This trims the trailing comma. For example, with members 12, 34 and 56 and
					// own id 34, "12,56," becomes "12,56".
					if (strBuilder.length() > 0) {
						strBuilder.deleteCharAt(strBuilder.length()-1);
					}
				}
			} catch (JSONException ex) {
				// Unlike the other tasks, this failure is not logged.
				success = false;
			}
			
			userIds = strBuilder.toString();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		// Both conditions are required, because a successful request with no chat id still counts
		// as an error.
		if (success && (chatId != null)) {
			callback.onSuccess(chatId, userIds);
		} else {
			callback.onError(errorMessage);
		}
	}
	
}
