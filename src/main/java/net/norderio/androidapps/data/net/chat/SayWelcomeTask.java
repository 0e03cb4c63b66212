/*
 * Issues an authenticated GET to /chat/saywelcome with no parameters and no result handling.
 */
package net.norderio.androidapps.data.net.chat;

import net.norderio.androidapps.data.net.ApiParser;

public class SayWelcomeTask extends ApiParser {
	
	public SayWelcomeTask() {
		super("/chat/saywelcome", requestType.GET, true);
	}

}
