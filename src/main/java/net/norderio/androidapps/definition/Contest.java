/*
 * Turns one contest from the server's JSON into a Contest that callers then read through its
 * getters. fromJson needs name, description, url_image, date_from and date_to, and throws
 * JSONException if any of them is missing. The keys id, winner and user_participations are read
 * leniently. The image comes from one URL string, not a nested object, and both dates go through
 * UiHelper.parseServerDate.
 */
package net.norderio.androidapps.definition;

import java.util.Date;

import net.norderio.androidapps.util.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a contest from the server.
 */
public class Contest {

    private int id;
    private String name;
    private String description;
    private Image image;
    private Date dateFrom;
    private Date dateTo;
    private String winner;
    /**
     * Stays 0 when the JSON has no user_participations key or when its value is JSON null.
     */
    private int participations;


    /**
     * Create a new instance of the contest from json format.
     */
    public static Contest fromJson(final JSONObject json) throws JSONException {
        Contest contest = new Contest();

        // The id may arrive as a JSON number or as numeric text. A value of any other type, such
        // as a Long or a Double, leaves id at 0. Text that is not a number makes Integer.parseInt
        // throw NumberFormatException instead of JSONException.
        Object idCandidate = json.get("id");
        if (idCandidate instanceof Integer)
            contest.setId(((Integer)idCandidate).intValue());
        else if (idCandidate instanceof String)
            contest.setId(Integer.parseInt((String)idCandidate));

        contest.setName(json.getString("name"));
        contest.setDescription(json.getString("description"));
        // Image(String) splits the text on the question mark, so "pic.png?v=3" gives url "pic.png"
        // and query "v=3". A URL with two question marks splits into three parts and gives an
        // empty query.
        contest.setImage(new Image(json.getString("url_image")));
        contest.setDateFrom(UiHelper.parseServerDate(json.getString("date_from")));
        contest.setDateTo(UiHelper.parseServerDate(json.getString("date_to")));

        // A missing or JSON null winner leaves the field null, so anyone reading getWinner must
        // expect null.
        if (json.has("winner") && !json.isNull("winner"))
            contest.setWinner(json.getString("winner"));

        if (json.has("user_participations") && !json.isNull("user_participations"))
            contest.setParticipations(json.getInt("user_participations"));

        return contest;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date from) {
        dateFrom = from;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date to) {
        dateTo = to;
    }

    public String getWinner() {
        return winner;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }

    public int getParticipations() {
        return this.participations;
    }

    public void setParticipations(int participations) {
        this.participations = participations;
    }
}
