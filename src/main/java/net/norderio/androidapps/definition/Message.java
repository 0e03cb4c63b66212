/*
 * Represents one chat message parsed from JSON in the context of a Conversation. fromJson rejects
 * a message whose id key names a different conversation, resolves the sender id, and for senders
 * other than the current user borrows a picture from the conversation's contacts. The constructor
 * then picks the kind: a message matching the image pattern becomes an Image with width and
 * height, and anything else is kept as text. formatImage writes text in the bracketed
 * url;width;height shape that parseImage looks for.
 */
package net.norderio.androidapps.definition;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {

	/**
	 * Holds the sender's user id, not a message id; getSenderId and isMine both read it.
	 */
	private final int id;
	private String text;
	private Image senderImage;
	private Image image;
	private final long timestamp;

	public static Message fromJson(JSONObject json, Conversation conversation) {
		try {
			// Here the id key is a conversation id; a message without it is accepted for any
			// conversation.
			if(json.has("id")) {
				String convId = json.getString("id");
				if(convId == null || !convId.equals(conversation.getId())){
					return null;
				}
			}
			int senderId;
			// by may be a number or a numeric string; any other type, such as a Long or Double,
			// gives -1. A non-numeric string makes parseInt throw NumberFormatException, which
			// passes to the caller.
			Object senderObj = json.get("by");
			if(senderObj instanceof Integer){
				senderId = (int) senderObj;
			}else if(senderObj instanceof String){
				senderId = Integer.parseInt((String) senderObj);
			}else{
				senderId = -1;
			}

			Image senderImage = null;
			// The current user's own messages get no sender image; for others it can still be null
			// when the contact is absent or has no image.
			if(senderId != UserDataSource.getUserId()) {
				senderImage = conversation.getContactImage(senderId);
			}
			return new Message(
					senderId,
					json.getString("msg"),
					json.getLong("timestamp"),
					senderImage);
		} catch (JSONException e) {
			return null;
		}
	}

	private Message(int id, String message, long timestamp, Image senderImage) {
		this.id = id;
		this.timestamp = timestamp;
		this.senderImage = senderImage;

		// Only one of image and text is set: an image message leaves text null, and a text message
		// leaves image null.
		Image image = parseImage(message);
		if(image != null) {
			this.image = image;
		} else {
			this.text = message;
		}
	}

	public boolean isMine() {
		return UserDataSource.isUserId(id);
	}

	public int getSenderId(){
		return id;
	}

	public String getText() {
		return text;
	}

	public Image getSenderImage() {
		return senderImage;
	}

	public Image getImage() {
		return image;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Uses the same rules as Conversation.getTimeLabel: zero-padded HH:mm for today, the day_ago
	 * string for yesterday, otherwise day/month/year.
	 */
	public String getTimeLabel() {
		DateTime last = new DateTime(timestamp);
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
			return last.dayOfMonth().getAsString() +
					"/" + last.monthOfYear().getAsString() +
					"/" + last.year().getAsShortText();
		}
	}

	public static Image parseImage(String message) {
		// The whole string must match, so any text before or after the brackets means no image.
		// Example: an https URL followed by ;640;480] gives width 640 and height 480. Digit runs
		// too large for an int make parseInt throw NumberFormatException.
		Pattern pattern = Pattern.compile("\\[(https://.+);(\\d+);(\\d+)\\]");
		Matcher matcher = pattern.matcher(message);
		if(matcher.matches()) {
			Image image = new Image(matcher.group(1));
			image.setWidth(Integer.parseInt(matcher.group(2)));
			image.setHeight(Integer.parseInt(matcher.group(3)));
			return image;
		}

		return null;
	}

	public static String formatImage(Image image) {
		return "[" + image.getFullUrl() + ";" + image.getWidth() + ";" + image.getHeight() + "]";
	}

}
