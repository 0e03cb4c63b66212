package net.norderio.androidapps.definition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage the images used in the API.
 */
public class Image {

    protected int width;
    protected int height;
    protected String url;
    private String query;

    /**
     * Creates a new instance of the image class.
     */
    public Image() {
        this.url = "";
    }

    /**
     * Creates a new instance of the image class.
     *
     * @param fullUrl the url of the image, optionally followed by a query separated by a question
     *                mark.
     */
    public Image(String fullUrl) {
        // With exactly one question mark the text splits into url and query, e.g. "a.png?v=3"
        // gives "a.png" and "v=3". With none, or more than one, query is empty and only the text
        // before the first mark is kept as url.
        String[] parts = fullUrl.split("\\?");
        url = parts[0];
        if (parts.length == 2)
            query = parts[1];
        else
            query = "";
    }

    /**
     * Create a new instance of the class from a json entry.
     *
     * @throws JSONException if there is an error in the json format as defined.
     */
    public static Image fromJson(JSONObject json) throws JSONException {
        Image image = new Image();

        image.setUrl(json.getString("url"));

        if (json.has("cache") && !json.isNull("cache"))
            image.setQuery(json.getString("cache"));
        else
            image.setQuery("");

        // A missing width or height defaults to 1, not 0.
        if (json.has("width") && !json.isNull("width"))
            image.setWidth(json.getInt("width"));
        else
            image.setWidth(1);

        if (json.has("height") && !json.isNull("height"))
            image.setHeight(json.getInt("height"));
        else
            image.setHeight(1);

        return image;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQuery() {
        return this.query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getFullUrl() {
        // Returns the bare url when either part is empty. Otherwise it rejoins them, e.g. "a.png"
        // and "v=3" give "a.png?v=3".
        if (url.isEmpty() || query.isEmpty())
            return this.url;

        return this.url.concat("?").concat(query);
    }

}
