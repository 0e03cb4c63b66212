/*
 * Maps one promotion from server JSON into a Promotion. The keys description, image, deeplink and
 * date are required, while title and custom_text are optional. The nested image is parsed with
 * Image.fromJson, which sets width and height to 1 and the query to empty text when the server
 * leaves them out.
 */
package net.norderio.androidapps.definition;

import java.util.Date;

import net.norderio.androidapps.util.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a promotion.
 */
public class Promotion {

    private String title;
    private String description;
    private Image image;
    private String deeplink;
    private Date date;
    private String customText;
    /**
     * Never read from JSON. It stays false until setHighlighted is called.
     */
    private boolean highlighted;


    /**
     * Protected, so code outside the package that is not a subclass can get instances only through
     * fromJson.
     */
    protected Promotion() {
    }

    /**
     * Create a new instance of promotion from a json entry.
     *
     * @throws JSONException if the json entry does not have the expected format.
     */
    public static Promotion fromJson(final JSONObject json) throws JSONException {
        Promotion promotion = new Promotion();

        // title and customText stay null when the key is missing or its value is JSON null.
        if (json.has("title") && !json.isNull("title"))
            promotion.setTitle(json.getString("title"));

        promotion.setDescription(json.getString("description"));
        // A missing image object, or one without a url key, throws JSONException and the whole
        // promotion fails.
        promotion.setImage(Image.fromJson(json.getJSONObject("image")));
        promotion.setDeeplink(json.getString("deeplink"));
        promotion.setDate(UiHelper.parseServerDate(json.getString("date")));

        if (json.has("custom_text") && !json.isNull("custom_text"))
            promotion.setCustomText(json.getString("custom_text"));

        return promotion;
    }

    public void setTitle(final String title) { this.title = title; }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public Image getImage() {
        return this.image;
    }

    public void setImage(final Image image) {
        this.image = image;
    }

    public String getDeeplink() {
        return this.deeplink;
    }

    public void setDeeplink(final String deeplink) {
        this.deeplink = deeplink;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(final Date date) {
        this.date = date;
    }

    public String getCustomText() { return this.customText; }

    public void setCustomText(final String text) { this.customText = text; }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }
}
