/*
 * Extends the public user summary with the user's own profile data: token, mail, points, level,
 * counters, medals, social links, attributes and flags. fromJson first lets
 * UserSummary.fillFromJson set the shared fields on the new object, then reads the profile keys.
 * Most of these keys are optional, so a missing or JSON null key leaves the constructor's default
 * in place. Medals and attributes are appended to final lists, and the getters return those lists
 * directly.
 */
package net.norderio.androidapps.definition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a profile (a user with public information that belongs to ourselves).
 */
public class UserProfile extends UserSummary {

    /**
     * Like mail, level, city and imageHd, this field is left null by the constructor and is set
     * only when the JSON carries its key.
     */
    private String token;
    private String mail;
    private int points;
    private String level;
    private int experience;
    private int postsCount;
    private int followersCount;
    private int followingCount;
    /**
     * Medal ids as read from the medals array. Its size is independent of medalsCount, which comes
     * from a separate key and is never derived from this list.
     */
    private final ArrayList<Integer> medals;
    private int medalsCount;
    private String bio;
    private String website;
    private String facebook;
    private String twitter;
    private String googlePlus;
    private String instagram;
    private String youtube;
    private String snapchat;
    private String city;
    private int rewardsCount;
    private boolean canEdit;
    private Image imageHd;
    private boolean near;
    private int referrals;

    /**
     * Final and filled in place by fromJson; getAttributes returns this live list.
     */
    private final ArrayList<Attribute> attributes;


    /**
     * These defaults are what a parsed profile reports for every key that is missing: counters at
     * zero, empty social strings and false flags. Experience starts at -1, not 0.
     */
    public UserProfile() {
        super();

        this.points = 0;
        this.experience = -1;
        this.postsCount = 0;
        this.followersCount = 0;
        this.followingCount = 0;
        this.medals = new ArrayList<>();
        this.medalsCount = 0;
        this.bio = "";
        this.website = "";
        this.facebook = "";
        this.twitter = "";
        this.googlePlus = "";
        this.instagram = "";
        this.youtube = "";
        this.snapchat = "";
        this.attributes = new ArrayList<>();
        this.rewardsCount = 0;
        this.referrals = 0;
        this.near = false;
        this.canEdit = false;
    }


    /**
     * Create a new instance of the class from a json.
     *
     * @param json the json entry
     * @return the new instance of the user profile.
     * @throws JSONException if there is an error in the json structure as defined.
     */
    public static UserProfile fromJson(final JSONObject json) throws JSONException {
        UserProfile profile = new UserProfile();
        // Must run first. It sets id, nick, image, following, score and badge on this same object,
        // and the profile keys below never touch those fields.
        fillFromJson(json, profile);

        if (json.has("token") && !json.isNull("token"))
            profile.setToken(json.getString("token"));

        if (json.has("mail") && !json.isNull("mail"))
            profile.setMail(json.getString("mail"));

        if (json.has("points") && !json.isNull("points"))
            profile.setPoints(json.getInt("points"));

        if (json.has("level") && !json.isNull("level"))
            profile.setLevel(json.getString("level"));

        // experience, posts_count and followers_count each accept a number or numeric text, so
        // "12" becomes 12. A value of any other type keeps the default, and text that is not a
        // number throws NumberFormatException.
        if (json.has("experience") && !json.isNull("experience")) {
            Object object = json.get("experience");
            if (object instanceof Integer)
                profile.setExperience(((Integer) object).intValue());
            else if (object instanceof String)
                profile.setExperience(Integer.parseInt((String) object));
        }

        if (json.has("posts_count") && !json.isNull("posts_count")) {
            Object object = json.get("posts_count");
            if (object instanceof Integer)
                profile.setPostsCount(((Integer) object).intValue());
            else if (object instanceof String)
                profile.setPostsCount(Integer.parseInt((String) object));
        }

        if (json.has("followers_count") && !json.isNull("followers_count")) {
            Object object = json.get("followers_count");
            if (object instanceof Integer)
                profile.setFollowersCount(((Integer) object).intValue());
            else if (object instanceof String)
                profile.setFollowersCount(Integer.parseInt((String) object));
        }

        // This key and the other getInt reads go through JSONObject.getInt, which throws
        // JSONException when the value cannot be read as a number. The whole profile then fails.
        if (json.has("following_count") && !json.isNull("following_count"))
            profile.setFollowingCount(json.getInt("following_count"));

        if (json.has("medals") && !json.isNull("medals")) {
            JSONArray medals = json.getJSONArray("medals");
            // Each element may be a number or numeric text, and elements of other types are
            // skipped without error. For example, ["3", 5, true] gives the medals 3 and 5.
            for (int i = 0; i < medals.length(); i++) {
                Object medalCandidate = medals.get(i);
                if (medalCandidate instanceof Integer)
                    profile.getMedals().add((Integer) medalCandidate);
                else if (medalCandidate instanceof String) {
                    profile.getMedals().add(Integer.parseInt((String) medalCandidate));
                }
            }
        }

        if (json.has("medals_count") && !json.isNull("medals_count"))
            profile.setMedalsCount(json.getInt("medals_count"));

        if (json.has("bio") && !json.isNull("bio"))
            profile.setBio(json.getString("bio"));

        if (json.has("profile_website") && !json.isNull("profile_website"))
            profile.setWebsite(json.getString("profile_website"));

        if (json.has("profile_facebook") && !json.isNull("profile_facebook"))
            profile.setFacebook(json.getString("profile_facebook"));

        if (json.has("profile_twitter") && !json.isNull("profile_twitter"))
            profile.setTwitter(json.getString("profile_twitter"));

        if (json.has("profile_google_plus") && !json.isNull("profile_google_plus"))
            profile.setGooglePlus(json.getString("profile_google_plus"));

        if (json.has("profile_instagram") && !json.isNull("profile_instagram"))
            profile.setInstagram(json.getString("profile_instagram"));

        if (json.has("profile_youtube") && !json.isNull("profile_youtube"))
            profile.setYoutube(json.getString("profile_youtube"));

        if (json.has("profile_snapchat") && !json.isNull("profile_snapchat"))
            profile.setSnapchat(json.getString("profile_snapchat"));

        // Each attribute gets its position in the array as its index, so the third entry gets
        // index 2. An entry without label or value makes Attribute.fromJson throw, which stops the
        // whole profile. Option groups, in contrast, drop bad entries.
        if (json.has("attributes") && !json.isNull("attributes")) {
            JSONArray rawAttributes = json.getJSONArray("attributes");
            for (int i = 0; i < rawAttributes.length(); i++)
                profile.getAttributes().add(Attribute.fromJson(rawAttributes.getJSONObject(i), i));
        }

        if (json.has("city") && !json.isNull("city"))
            profile.setCity(json.getString("city"));

        if (json.has("rewards_count") && !json.isNull("rewards_count"))
            profile.setRewardsCount(json.getInt("rewards_count"));

        // Only the integer 1 counts as true; 0, 2 or any other number gives false. is_near follows
        // the same rule.
        if (json.has("can_edit") && !json.isNull("can_edit"))
            profile.setEditable(json.getInt("can_edit") == 1);

        // The HD image is a nested object parsed with Image.fromJson, so its width, height and
        // query fall back to 1, 1 and empty text.
        if (json.has("image_hd") && !json.isNull("image_hd"))
            profile.setImageHd(Image.fromJson(json.getJSONObject("image_hd")));

        if (json.has("is_near") && !json.isNull("is_near"))
            profile.setNear(json.getInt("is_near") == 1);

        if (json.has("referals") && !json.isNull("referals"))
            profile.setReferrals(json.getInt("referals"));

        return profile;
    }


    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public int getPoints() {
        return this.points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getExperience() {
        return this.experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPostsCount() {
        return this.postsCount;
    }

    public void setPostsCount(int count) {
        this.postsCount = count;
    }

    public int getFollowersCount() {
        return this.followersCount;
    }

    public void setFollowersCount(int count) {
        this.followersCount = count;
    }

    /**
     * Returns the live list that fromJson fills in place, so any change a caller makes alters the
     * profile.
     */
    public ArrayList<Integer> getMedals() {
        return this.medals;
    }

    public int getMedalsCount() {
        return this.medalsCount;
    }

    public void setMedalsCount(int count) {
        this.medalsCount = count;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int count) {
        this.followingCount = count;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return this.twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getGooglePlus() {
        return this.googlePlus;
    }

    public void setGooglePlus(String googlePlus) {
        this.googlePlus = googlePlus;
    }

    public String getInstagram() {
        return this.instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getYoutube() {
        return this.youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getSnapchat() {
        return this.snapchat;
    }

    public void setSnapchat(String snapchat) {
        this.snapchat = snapchat;
    }

    public ArrayList<Attribute> getAttributes() {
        return this.attributes;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRewardsCount(int count) {
        this.rewardsCount = count;
    }

    public boolean isEditable() {
        return this.canEdit;
    }

    public void setEditable(boolean editable) {
        this.canEdit = editable;
    }

    public Image getImageHd() {
        return this.imageHd;
    }

    public void setImageHd(Image image) {
        this.imageHd = image;
    }

    /**
     * Returns false when no HD image was set and also when its url is empty, for example after
     * setImageHd(new Image()).
     */
    public boolean hasImageHd() {
        return this.imageHd != null && !this.imageHd.getUrl().isEmpty();
    }

    public void setNear(boolean near) {
        this.near = near;
    }

    public boolean isNear() {
        return this.near;
    }

    public int getReferrals() {
        return referrals;
    }

    public void setReferrals(int referrals) {
        this.referrals = referrals;
    }

}
