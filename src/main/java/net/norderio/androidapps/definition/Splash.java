/*
 * Carries a splash message parsed from JSON and passable as a Parcelable, together with a local
 * shown flag. The flag is not read from JSON: it starts false, is set only through markShown, and
 * crosses the parcel as a byte. writeToParcel and the Parcel constructor keep the same order: id,
 * content, app URL, call to action, shown.
 */
package net.norderio.androidapps.definition;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash implements Parcelable {

	private int id;
	private String content;
	private String appUrl;
	private String callToAction;
	private boolean shown;

	public Splash(){}

	/**
	 * The read order must mirror writeToParcel, or strings land in the wrong fields.
	 */
	protected Splash(Parcel in) {
		id = in.readInt();
		content = in.readString();
		appUrl = in.readString();
		callToAction = in.readString();
		shown = in.readByte() != 0;
	}

	public static final Creator<Splash> CREATOR = new Creator<Splash>() {
		public Splash readFromParcel(Parcel in) {
			return new Splash(in);
		}

		public  Splash[] newSplashArray(int size) {
			return new Splash[size];
		}

		@Override
		public Splash createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public Splash[] newArray(int size) {
			return newSplashArray(size);
		}
	};


	public static Splash fromJson(JSONObject json) throws JSONException {

		Splash splash = new Splash();

		// id and content are required and throw JSONException when missing.
		splash.setId(json.getInt("id"));
		splash.setContent(json.getString("content"));

		// call_to_action is read only when app_url is present, and then it is required; without
		// app_url both fields stay null.
		if(json.has("app_url") && !json.isNull("app_url")) {
			splash.setAppUrl(json.getString("app_url"));
			splash.setCallToAction(json.getString("call_to_action"));
		}

		return splash;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getCallToAction() {
		return callToAction;
	}

	public void setCallToAction(String callToAction) {
		this.callToAction = callToAction;
	}

	public boolean isShown() {
		return shown;
	}

	/**
	 * One-way: nothing here clears the flag once it is set.
	 */
	public void markShown() {
		shown = true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(content);
		dest.writeString(appUrl);
		dest.writeString(callToAction);
		// Written last, so the constructor reads it last, as a byte where non-zero means shown.
		dest.writeByte((byte) (shown ? 1 : 0));
	}

}
