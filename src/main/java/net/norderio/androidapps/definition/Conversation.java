/*
 * Represents a chat conversation, parsed from JSON or built from its parts, with a list of
 * participants that starts empty. When that list holds exactly one contact, getName and getImage
 * return the contact's nick and image instead of the stored ones. Message.fromJson uses
 * getContactImage to look up a sender's picture by id, and getTimeLabel turns the epoch timestamp
 * into a short display label.
 */
package net.norderio.androidapps.definition;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation {

	private String id;
	private String name;
	private Image image;
	private ArrayList<ChatUser> contacts;
	private String lastMessage;
	private long timestamp;
	private int unreadCount = 0;

	public Conversation(String id){
		this.id = id;
		this.contacts = new ArrayList<ChatUser>();
	}

	/**
	 * cns becomes the unread count. An image string that is null or empty leaves image null
	 * instead of wrapping it in an Image.
	 */
	public Conversation(String id, String name, String lastMessage, String image, long timestamp, int cns) {
		this.id = id;
		this.name = name;
		this.contacts = new ArrayList<ChatUser>();
		this.lastMessage = lastMessage;
		this.timestamp = timestamp;
		this.unreadCount = cns;
		if (image != null && !image.isEmpty()) {
			this.image = new Image(image);
		}
	}

	/**
	 * id, name, last_message, timestamp and cns are required and throw JSONException when missing;
	 * only image is optional.
	 */
	public static Conversation fromJson(JSONObject json) throws JSONException {
		String imageUrl = json.has("image") && !json.isNull("image") ?
				json.getString("image") :
				null;
		Conversation conversation = new Conversation(
				json.getString("id"),
				json.getString("name"),
				json.getString("last_message"),
				imageUrl,
				json.getLong("timestamp"),
				json.getInt("cns"));

		return conversation;
	}

	/**
	 * Same as fromJson, but the id comes from the caller instead of the JSON, so the object needs
	 * no id key.
	 */
	public static Conversation fromJsonWithId(String id, JSONObject json) throws JSONException {
		String imageUrl = json.has("image") && !json.isNull("image") ?
				json.getString("image") :
				null;
		Conversation conversation = new Conversation(
				id,
				json.getString("name"),
				json.getString("last_message"),
				imageUrl,
				json.getLong("timestamp"),
				json.getInt("cns"));

		return conversation;
	}

	public ArrayList<ChatUser> getContacts() {
		return contacts;
	}


	/**
	 * Returns the image of the first contact that has this id and a non-empty image URL; returns
	 * null when no contact matches or the matching contact has no image.
	 */
	public Image getContactImage(int contactId) {
		for (ChatUser contact : contacts) {
			if (contact.getId() == contactId && contact.hasImage()) {
				return contact.getImage();
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		// With exactly one contact, that contact's nick wins; with zero or several contacts, the
		// stored name is used.
		if(contacts.size() == 1){
			return contacts.get(0).getNick();
		}else{
			return name;
		}
	}

	public Image getImage() {
		if(contacts.size() == 1){
			return contacts.get(0).getImage();
		}
		return image;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	/**
	 * The timestamp is epoch milliseconds in the default time zone. Today gives zero-padded
	 * "HH:mm", so 9:05 becomes "09:05". Yesterday gives the day_ago string, also for Dec 31
	 * viewed on Jan 1.
	 */
	public String getTimeLabel() {
		DateTime last = new DateTime(timestamp);
		// Day of year and year are compared together, so the same date a year earlier is not
		// labelled as today.
		if (last.dayOfYear().get() == DateTime.now().dayOfYear().get() && last.year().get() == DateTime.now().year().get()) {
			int hourNumber = last.hourOfDay().get();
			int minNumber = last.minuteOfHour().get();
			StringBuilder time = new StringBuilder();
			if(hourNumber < 10) time.append("0");
			time.append(hourNumber);
			time.append(":");
			if(minNumber < 10) time.append("0");
			time.append(minNumber);
			return time.toString();
		} else if (DateTime.now().minusDays(1).dayOfYear().get() == last.dayOfYear().get() && DateTime.now().minusDays(1).year().get() == last.year().get()) {
			return AppApplication.getContext().getString(R.string.day_ago);
		} else {
			// Older dates print day/month/year with no zero padding, so 5 March starts with 5/3.
			return last.dayOfMonth().getAsString() +
					"/" + last.monthOfYear().getAsString() +
					"/" + last.year().getAsShortText();
		}
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	/**
	 * Only lowers the count to zero; nothing here raises it again after construction.
	 */
	public void resetUnreadCount() {
		this.unreadCount = 0;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
