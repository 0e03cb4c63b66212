/*
 * Holds a points entry parsed from JSON that can be passed between Android components as a
 * Parcelable. writeToParcel writes description, points and daily in that order, and the Parcel
 * constructor reads them back in the same order, so the two must change together. fromJson accepts
 * either numbers or numeric strings for points and daily.
 */
package net.norderio.androidapps.definition;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Points implements Parcelable {
	private String description;
	private int points;
	private int daily;
	
	/**
	 * The read order must mirror writeToParcel exactly, or the fields get swapped values.
	 */
	protected Points(Parcel in) {
		description = in.readString();
		points = in.readInt();
		daily = in.readInt();
	}

	public Points(){}

	/**
	 * Required by Parcelable; createFromParcel and newArray delegate to readFromParcel and
	 * newPointsArray.
	 */
	public static final Creator<Points> CREATOR = new Creator<Points>() {
		public Points readFromParcel(Parcel in) {
			return new Points(in);
		}

		public  Points[] newPointsArray(int size) {
			return new Points[size];
		}

		@Override
		public Points createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public Points[] newArray(int size) {
			return newPointsArray(size);
		}
	};


	public static Points fromJson(JSONObject json) throws JSONException {

		Points points = new Points();

		// description takes priority over name; if neither is present, the description stays null.
		if(json.has("description") && !json.isNull("description")) {
			points.setDescription(json.getString("description"));
		}else if(json.has("name") && !json.isNull("name")) {
			points.setDescription(json.getString("name"));
		}

		// points is required, because get throws JSONException when the key is missing. JSON null
		// or another type, such as a Long or Double, leaves points at 0.
		Object pointsObj = json.get("points");
		if(pointsObj instanceof Integer){
			points.setPoints((Integer) pointsObj);
		}else if(pointsObj instanceof String){
			points.setPoints(Integer.parseInt((String) pointsObj));
		}

		// daily is optional and stays 0 when it is absent or null.
		if(json.has("daily") && !json.isNull("daily")) {
			Object dailyObj = json.get("daily");
			if (dailyObj instanceof Integer) {
				points.setDaily((Integer) dailyObj);
			} else if (dailyObj instanceof String) {
				points.setDaily(Integer.parseInt((String) dailyObj));
			}
		}

		return points;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getDaily() {
		return daily;
	}

	public void setDaily(int daily) {
		this.daily = daily;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(description);
		dest.writeInt(points);
		dest.writeInt(daily);
	}

}
