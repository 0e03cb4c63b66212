/*
 * Sends one chat message, with sender and recipient names and optional images, as a PUT to
 * chat/new_message. Only failures reach the callback.
 */
package net.norderio.androidapps.data.net.chat;

import net.norderio.androidapps.data.net.ChatApiParser;

public class SendMessageTask extends ChatApiParser {
	
	public interface SendMessageCallback {
		public void onError(String error);
	}
	
	private SendMessageCallback callback;
	
	public SendMessageTask(String id, String msg, String senderName, String destinataryName, String senderImage, String destinataryImage, SendMessageCallback pCallback) {
		super("chat/new_message", requestType.PUT);
		
		this.callback = pCallback;
		
		addParam("chat_id", id);
		addParam("msg", msg);
		addParam("sender_name", senderName);
		addParam("destinatary_name", destinataryName);
		// Image parameters are added only when non-null, so chats without pictures omit them
		// entirely.
		if (senderImage != null) {
			addParam("sender_img", senderImage);
		}
		if (destinataryImage != null) {
			addParam("destinatary_img", destinataryImage);
		}
	}
	
	@Override
	protected void onPostExecute(Void param) {
		// Success produces no callback, so a caller learns of delivery only by the absence of
		// onError.
		if (!success) {
			callback.onError(errorMessage);
		}
	}

}
