/*
 * Sends a PUT to /chat/delete_chat for one chat id, then reports success with that same id or
 * failure with the inherited error message.
 */
package net.norderio.androidapps.data.net.chat;

import net.norderio.androidapps.data.net.ChatApiParser;

public class ReportTask extends ChatApiParser {

	public interface ReportCallback {
		public void onSuccess(String chatId);
		public void onError(String error);
	}
	private final ReportCallback callback;
	
	/**
	 * The id is kept so that onSuccess can tell the caller which chat was affected.
	 */
	private final String chatId;
	
	public ReportTask(ReportCallback pCallback, String pChatId) {
		super("/chat/delete_chat", requestType.PUT);
		
		callback = pCallback;
		chatId = pChatId;
		
		addParam("chat_id", pChatId);
	}
	
	@Override
	protected void onPostExecute(Void param) {
		if (success) {
			callback.onSuccess(chatId);
		} else {
			callback.onError(errorMessage);
		}
	}
	
}
