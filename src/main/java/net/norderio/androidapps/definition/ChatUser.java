/*
 * Holds one chat participant, built from a JSON object by fromJson and then read through getters.
 * Each key is applied only when it is present and not null, so absent keys keep the field
 * defaults: id 0, nick and msg null, flags false, and days since last connection -1.
 */
package net.norderio.androidapps.definition;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUser {

	private int id;
	private String nick;
	private Image image;
	private boolean blocked = false;
	private boolean canUnblock = false;
	private String msg;
	/**
	 * Stays -1 when the JSON omits days_since_last_connection, which keeps an unknown value apart
	 * from zero days.
	 */
	private int daysSinceLastConnection = -1;
	private boolean blockedChat = false;

	public ChatUser(){

	}

	/**
	 * A missing key never throws here, but a numeric key whose value is not numeric, such as
	 * blocked given as "yes", makes getInt throw JSONException.
	 */
	public static ChatUser fromJson(JSONObject json) throws JSONException {

		ChatUser user = new ChatUser();

		if(json.has("id") && !json.isNull("id")) {
			user.setId(json.getInt("id"));
		}
		if(json.has("nick") && !json.isNull("nick")) {
			user.setNick(json.getString("nick"));
		}
		if(json.has("image") && !json.isNull("image")) {
			user.setImage(Image.fromJson(json.getJSONObject("image")));
		}
		if(json.has("blocked") && !json.isNull("blocked")) {
			// Only exactly 1 counts as blocked, while blocked_chat below treats any non-zero as
			// true, so a value of 2 gives false here but true there.
			user.setBlocked(json.getInt("blocked") == 1);
		}
		if(json.has("can_unblock") && !json.isNull("can_unblock")) {
			user.setCanUnblock(json.getInt("can_unblock") == 1);
		}
		if(json.has("msg") && !json.isNull("msg")) {
			user.setMsg(json.getString("msg"));
		}
		if(json.has("days_since_last_connection") && !json.isNull("days_since_last_connection")) {
			user.setDaysSinceLastConnection(json.getInt("days_since_last_connection"));
		}
		if(json.has("blocked_chat") && !json.isNull("blocked_chat")) {
			user.setBlockedChat(json.getInt("blocked_chat") != 0);
		}

		return user;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public boolean hasImage() {
		// An Image with an empty URL counts as no image, so Conversation.getContactImage skips
		// such contacts.
		return image != null && !image.getUrl().isEmpty();
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isCanUnblock() {
		return canUnblock;
	}

	public void setCanUnblock(boolean canUnblock) {
		this.canUnblock = canUnblock;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getDaysSinceLastConnection() {
		return daysSinceLastConnection;
	}

	public void setDaysSinceLastConnection(int daysSinceLastConnection) {
		this.daysSinceLastConnection = daysSinceLastConnection;
	}

	public boolean isBlockedChat() {
		return blockedChat;
	}

	public void setBlockedChat(boolean blockedChat) {
		this.blockedChat = blockedChat;
	}
}
