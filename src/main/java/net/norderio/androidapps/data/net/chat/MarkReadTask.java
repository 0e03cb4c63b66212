/*
 * Sends a PUT to chat/opened_message for one chat id and gives the caller no result notification.
 */
package net.norderio.androidapps.data.net.chat;

import net.norderio.androidapps.data.net.ChatApiParser;

public class MarkReadTask extends ChatApiParser {
	
	public MarkReadTask(String chatId) {
		super("chat/opened_message", requestType.PUT);
		
		addParam("chat_id", chatId);
	}

}
