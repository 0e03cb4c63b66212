/*
 * Converts one points entry from server JSON into a PointsEntry. It holds a date, a name, a points
 * value, an optional current total and an image. The keys date, points, name and image are
 * required, and only current_points may be missing.
 */
package net.norderio.androidapps.definition;

import java.util.Date;

import net.norderio.androidapps.util.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a points entry.
 */
public class PointsEntry {

    private Date date;
    private String name;
    private int points;
    private int currentPoints;
    private Image image;

    /**
     * Creates a new instance of the class from a json object entry.
     *
     * @throws JSONException if there is an error in the json format as defined.
     */
    public static PointsEntry fromJson(JSONObject json) throws JSONException {
        PointsEntry pointsEntry = new PointsEntry();
        pointsEntry.setDate(UiHelper.parseServerDate(json.getString("date")));
        pointsEntry.setPoints(json.getInt("points"));

        // Integer.MIN_VALUE marks a missing or null current_points. A reader must test for this
        // value before showing the total or doing arithmetic with it.
        if (json.has("current_points") && !json.isNull("current_points"))
            pointsEntry.setCurrentPoints(json.getInt("current_points"));
        else
            pointsEntry.setCurrentPoints(Integer.MIN_VALUE);

        pointsEntry.setName(json.getString("name"));
        // The image arrives as a plain URL string, which is split on the question mark into url
        // and query. It is not an object with width and height.
        pointsEntry.setImage(new Image(json.getString("image")));

        return pointsEntry;
    }


    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPoints() {
        return points;
    }

    public void setCurrentPoints(int points) {
        this.currentPoints = points;
    }

    public int getCurrentPoints() {
        return currentPoints;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

}
