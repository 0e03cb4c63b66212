/*
 * Describes a post type with a list of template ids, parsed from JSON and passable as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order: id, name,
 * templates, image URL, share text. Only the image's full URL crosses the parcel, so the image on
 * the other side is rebuilt from that URL alone.
 */
package net.norderio.androidapps.definition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostType implements Parcelable {

	private int id;
	private String name;
	/**
	 * Both constructors set this list; fromJson appends to it, and setTemplate clears it down to a
	 * single id.
	 */
	private ArrayList<Integer> templates;
	private Image image;
	private String shareText;

	public PostType(){
		templates = new ArrayList<Integer>();
	}

	protected PostType(Parcel in) {
		id = in.readInt();
		name = in.readString();
		// readArrayList takes a class loader for the Integer elements that writeList stored.
		templates = in.readArrayList(Integer.class.getClassLoader());
		String imageUrl = in.readString();
		// A null URL written by writeToParcel comes back as a null image, not as an empty Image.
		image = imageUrl != null ? new Image(imageUrl) : null;
		shareText = in.readString();
	}

	public static final Creator<PostType> CREATOR = new Creator<PostType>() {
		public PostType readFromParcel(Parcel in) {
			return new PostType(in);
		}

		public  PostType[] newPostTypeArray(int size) {
			return new PostType[size];
		}

		@Override
		public PostType createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public PostType[] newArray(int size) {
			return newPostTypeArray(size);
		}
	};

	public static PostType fromJson(JSONObject json) throws JSONException {
		PostType postType = new PostType();

		postType.setId(json.getInt("id"));
		postType.setName(json.getString("name"));

		// templates is required. Entries may be numbers or numeric strings, so [3, "7"] gives 3
		// and 7; entries of any other type are skipped.
		JSONArray templateArray = json.getJSONArray("templates");
		for(int i=0; i<templateArray.length(); i++){
			Object template = templateArray.get(i);
			if(template instanceof Integer){
				postType.getTemplates().add((Integer)template);
			}else if(template instanceof String){
				postType.getTemplates().add(Integer.parseInt((String) template));
			}
		}

		if(json.has("image") && !json.isNull("image")) {
			postType.setImage(Image.fromJson(json.getJSONObject("image")));
		}

		if(json.has("share_text") && !json.isNull("share_text")) {
			postType.setShareText(json.getString("share_text"));
		}else{
			// A missing or null share_text becomes an empty string, so right after parsing
			// getShareText does not return null.
			postType.setShareText("");
		}

		return postType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Replaces all templates with the given id: [3, 7] becomes [5] after setTemplate(5).
	 */
	public void setTemplate(int template) {
		this.templates.clear();
		this.templates.add(template);
	}

	public ArrayList<Integer> getTemplates() {
		return templates;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeList(templates);
		dest.writeString(image != null ? image.getFullUrl() : null);
		dest.writeString(shareText);
	}
}
