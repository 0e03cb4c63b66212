/*
 * Holds a redeemable reward parsed from JSON and passed between Android components as a
 * Parcelable. fromJson requires most keys and throws JSONException when one is missing, while
 * used_times and max_times default to 0. isAvailable combines the server flag with a usage limit
 * in which a max of 0 means no limit. The logo and image cross the parcel as full URL strings and
 * are rebuilt there as new Image objects.
 */
package net.norderio.androidapps.definition;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Reward implements Parcelable {

	private int id;
	private int points;
	private String name;
	private String shortDescription;
	private String longDescription;
	/**
	 * Wraps the url_logo string; writeToParcel calls getFullUrl on it, so it must be set before
	 * parceling.
	 */
	private Image urlLogo;
	private Image urlImage;
	private String redemptionUrl;
	/**
	 * usedTimes and maxTimes feed the limit check in isAvailable.
	 */
	private int usedTimes;
	private int maxTimes;
	private boolean available;
	private boolean byMail;

	public Reward(){}

	protected Reward(Parcel in) {
		id = in.readInt();
		points = in.readInt();
		name = in.readString();
		shortDescription = in.readString();
		longDescription = in.readString();
		// The read order must mirror writeToParcel; each URL string is wrapped in a new Image.
		urlLogo = new Image(in.readString());
		urlImage = new Image(in.readString());
		redemptionUrl = in.readString();
		usedTimes = in.readInt();
		maxTimes = in.readInt();
		available = in.readByte() != 0;
		byMail = in.readByte() != 0;
	}

	/**
	 * Required by Parcelable; createFromParcel and newArray delegate to readFromParcel and
	 * newRewardArray.
	 */
	public static final Creator<Reward> CREATOR = new Creator<Reward>() {
		public Reward readFromParcel(Parcel in) {
			return new Reward(in);
		}

		public  Reward[] newRewardArray(int size) {
			return new Reward[size];
		}

		@Override
		public Reward createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public Reward[] newArray(int size) {
			return newRewardArray(size);
		}
	};


	public static Reward fromJson(JSONObject json) throws JSONException {

		Reward reward = new Reward();

		reward.setId(json.getInt("id"));
		reward.setPoints(json.getInt("points"));
		reward.setName(json.getString("name"));
		reward.setShortDescription(json.getString("short_description"));
		reward.setLongDescription(json.getString("long_description"));
		// Both URL keys are required and each is always wrapped, so after fromJson neither image
		// field is null.
		reward.setUrlLogo(new Image(json.getString("url_logo")));
		reward.setUrlImage(new Image(json.getString("url_image")));
		reward.setRedemptionUrl(json.getString("redemption_url"));

		// Accepts a number or a numeric string; absent or null means 0, and any other type, such
		// as a Long, leaves the field at its default of 0.
		if(json.has("used_times") && !json.isNull("used_times")) {
			Object usedTimesObj = json.get("used_times");
			if (usedTimesObj instanceof Integer) {
				reward.setUsedTimes((Integer) usedTimesObj);
			} else if (usedTimesObj instanceof String) {
				reward.setUsedTimes(Integer.parseInt((String) usedTimesObj));
			}
		}else{
			reward.setUsedTimes(0);
		}

		// Same parsing as used_times; a result of 0 means isAvailable applies no usage limit.
		if(json.has("max_times") && !json.isNull("max_times")) {
			Object maxTimesObj = json.get("max_times");
			if (maxTimesObj instanceof Integer) {
				reward.setMaxTimes((Integer) maxTimesObj);
			} else if (maxTimesObj instanceof String) {
				reward.setMaxTimes(Integer.parseInt((String) maxTimesObj));
			}
		}else{
			reward.setMaxTimes(0);
		}

		// available and by_mail are required integers, and any non-zero value counts as true.
		reward.setAvailable(json.getInt("available") != 0);
		reward.setByMail(json.getInt("by_mail") != 0);

		return reward;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public Image getUrlLogo() {
		return urlLogo;
	}

	public void setUrlLogo(Image urlLogo) {
		this.urlLogo = urlLogo;
	}

	public Image getUrlImage() {
		return urlImage;
	}

	public void setUrlImage(Image urlImage) {
		this.urlImage = urlImage;
	}

	public String getRedemptionUrl() {
		return redemptionUrl;
	}

	public void setRedemptionUrl(String redemptionUrl) {
		this.redemptionUrl = redemptionUrl;
	}

	public int getUsedTimes() {
		return usedTimes;
	}

	public void setUsedTimes(int usedTimes) {
		this.usedTimes = usedTimes;
	}

	public int getMaxTimes() {
		return maxTimes;
	}

	public void setMaxTimes(int maxTimes) {
		this.maxTimes = maxTimes;
	}

	public boolean isAvailable() {
		// Examples: maxTimes 3 with usedTimes 2 is available, and 3 of 3 is not. maxTimes 0 passes
		// regardless of usedTimes, while a negative maxTimes is never available.
		return available &&
				(maxTimes == 0 || (maxTimes > 0 && usedTimes < maxTimes) );
	}

	/**
	 * Stores the raw server flag only; isAvailable also applies the usage limit, so it can return
	 * false while this flag is true.
	 */
	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean isByMail() {
		return byMail;
	}

	public void setByMail(boolean byMail) {
		this.byMail = byMail;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(points);
		dest.writeString(name);
		dest.writeString(shortDescription);
		dest.writeString(longDescription);
		// Both images must be set first; a Reward made by the no-argument constructor still has
		// null here.
		dest.writeString(urlLogo.getFullUrl());
		dest.writeString(urlImage.getFullUrl());
		dest.writeString(redemptionUrl);
		dest.writeInt(usedTimes);
		dest.writeInt(maxTimes);
		// Each boolean is written as one byte, 1 or 0, and read back as true when non-zero.
		dest.writeByte((byte) (available ? 1 : 0));
		dest.writeByte((byte) (byMail ? 1 : 0));
	}

}
