package net.norderio.androidapps.definition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines the video of a post.
 */
public class VideoInfo {

    private String url;
    private int viewCount;

    /**
     * "url" is required; "views" is optional and -1 when unknown.
     */
    public static VideoInfo fromJson(JSONObject json) throws JSONException {
        VideoInfo video = new VideoInfo();
        video.url = json.getString("url");
        video.viewCount = json.optInt("views", -1);
        return video;
    }

    public String getUrl() {
        return url;
    }

    public int getViewCount() {
        return viewCount;
    }
}
