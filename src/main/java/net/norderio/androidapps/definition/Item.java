/*
 * A named item with an optional image, parsed from JSON; the id comes from id, or from value when
 * id is absent or null.
 */
package net.norderio.androidapps.definition;

import org.json.JSONException;
import org.json.JSONObject;

public class Item extends BaseItem {

	private int id;
	private String name;
	private Image image;

	public Item(){}


	public static Item fromJson(JSONObject json) throws JSONException {
		Item item = new Item();

		if(json.has("id") && !json.isNull("id")){
			item.setId(json.getInt("id"));
		}else{
			// If neither id nor value exists, getInt throws JSONException, so one of the two is
			// required, and name is always required.
			item.setId(json.getInt("value"));
		}

		item.setName(json.getString("name"));

		if(json.has("image") && !json.isNull("image")) {
			item.setImage(Image.fromJson(json.getJSONObject("image")));
		}
		return item;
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

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
}
