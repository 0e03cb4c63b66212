/*
 * Loads the messages of one conversation by its id and returns them as a list. Each element of the
 * required "msgs" array is built by Message.fromJson with the conversation. A missing array or bad
 * element fails the whole load and logs the exception.
 */
package net.norderio.androidapps.data.net.chat;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ChatApiParser;
import net.norderio.androidapps.definition.Conversation;
import net.norderio.androidapps.definition.Message;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class LoadMessagesTask extends ChatApiParser {
	
	public interface LoadMessagesCallback {
		public void onSuccess(ArrayList<Message> msgs);
		public void onError(String error);
	}
	
	private final LoadMessagesCallback callback;
	/**
	 * The conversation is kept so that each parsed Message can be linked to it.
	 */
	private final Conversation conversation;
	
	private final ArrayList<Message> messages = new ArrayList<Message>();
	
	public LoadMessagesTask(Conversation conversation, LoadMessagesCallback pCallback) {
		super("chat/get_messages", requestType.GET);
		
		this.conversation = conversation;
		this.callback = pCallback;
		
		addParam("chat_id", conversation.getId());
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);
		
		if (success) {
			try {
				JSONArray items = response.getJSONArray("msgs");
				
				for (int i = 0; i < items.length(); i++) {
					Message newMsg = Message.fromJson(items.getJSONObject(i), conversation);
					// Elements for which Message.fromJson returns null are skipped rather than
					// failing the load.
					if (newMsg != null) {
						messages.add(newMsg);
					}
				}
			} catch (JSONException e) {
				success = false;
				CrashReporter.logException(e);
			}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		if (success) {
			callback.onSuccess(messages);
		} else {
			callback.onError(errorMessage);
		}
	}
	
}
