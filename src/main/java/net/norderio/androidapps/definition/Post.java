/*
 * Parses a post from a server JSON object and then holds its mutable display state. fromJson hands
 * a fresh Post to fillFromJson, and PostWithSteps calls fillFromJson with its own instance, so the
 * shared keys are read in one place. Comments, related posts and the best related post are never
 * read from the JSON; they arrive only through their setters. Likes, the comment count and the
 * vote change through setters after parsing. The list getters return the live lists, so a caller's
 * edits show up here.
 */
package net.norderio.androidapps.definition;

import java.util.ArrayList;
import java.util.Date;

import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.util.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a post: its content, author, counters, vote state and related posts.
 */
public class Post {

    private int id;
    private int type;
    private int postTypeId;
    /**
     * Stays -1 when "category" is missing or is a JSON null.
     */
    private int categoryId = -1;
    private String title;
    private String content;
    /**
     * Empty rather than null when "url" is absent or null.
     */
    private String url = "";
    /**
     * The lists start empty, so their getters return an empty list rather than null until a setter
     * passes something else.
     */
    private ArrayList<Image> images = new ArrayList<>();
    private UserSummary user;
    private Date date;
    private boolean liked;
    private int likeCount;
    private int commentCount;
    private ArrayList<Comment> comments = new ArrayList<>();
    private ArrayList<Post> relatedPosts = new ArrayList<>();
    private Post bestRelated;
    private ArrayList<UserSummary> likers = new ArrayList<>();
    private VideoInfo video;
    /**
     * -1 means the user has not voted.
     */
    private int vote = -1;
    /**
     * An empty result, so getVotes answers 0 for every choice and getTotalVotes answers 0 until
     * "votes" is parsed or setVoteResult runs.
     */
    private ContentFilter voteResults = new ContentFilter("");
    private boolean resultsShown;
    private boolean downloadable;
    private boolean canEdit;
    private boolean canDelete;

    /**
     * "id", "template", "type", "title", "content", "user" and "date" are required; the rest is
     * optional.
     */
    public static Post fromJson(JSONObject json) throws JSONException {
        return fillFromJson(json, new Post());
    }

    /**
     * Fills and returns the very instance it was given, which lets PostWithSteps cast the result
     * back to its own type.
     */
    static Post fillFromJson(JSONObject json, Post post) throws JSONException {
        // A missing required key makes getInt, getString or getJSONObject throw JSONException, so
        // the whole post fails to parse.
        post.id = json.getInt("id");
        // template is the view type (1, 3, 4, 5, 7), type the PostType id.
        post.type = json.getInt("template");
        post.postTypeId = json.getInt("type");
        post.title = json.getString("title");
        post.content = json.getString("content");
        post.user = UserSummary.fromJson(json.getJSONObject("user"));
        post.date = UiHelper.parseServerDate(json.getString("date"));
        // Checking isNull as well keeps the default when the key is present with a JSON null
        // value.
        if (json.has("url") && !json.isNull("url"))
            post.url = json.getString("url");
        if (json.has("category") && !json.isNull("category"))
            post.categoryId = json.getInt("category");
        // Entries are appended to the existing list, so filling the same post twice would repeat
        // them.
        if (json.has("images") && !json.isNull("images")) {
            JSONArray array = json.getJSONArray("images");
            for (int i = 0; i < array.length(); i++)
                post.images.add(Image.fromJson(array.getJSONObject(i)));
        }
        if (json.has("likers") && !json.isNull("likers")) {
            JSONArray array = json.getJSONArray("likers");
            for (int i = 0; i < array.length(); i++)
                post.likers.add(UserSummary.fromJson(array.getJSONObject(i)));
        }
        if (json.has("video") && !json.isNull("video"))
            post.video = VideoInfo.fromJson(json.getJSONObject("video"));
        if (json.has("votes") && !json.isNull("votes"))
            post.voteResults = ContentFilter.fromJson(json.getJSONObject("votes"));
        // optInt gives 0 for a missing key, so the counts default to 0 and the flags below default
        // to false.
        post.likeCount = json.optInt("likes");
        post.commentCount = json.optInt("comments_count");
        // With the fallback, a missing "vote" keeps the not-voted marker -1 rather than 0, which
        // would be the first choice.
        post.vote = json.optInt("vote", -1);
        // Any nonzero number counts as true; for example, 2 marks the post as liked.
        post.liked = json.optInt("is_liking") != 0;
        post.resultsShown = json.optInt("show_results") != 0;
        post.downloadable = json.optInt("downloadable") != 0;
        post.canEdit = json.optInt("can_edit") != 0;
        post.canDelete = json.optInt("can_delete") != 0;
        return post;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getPostTypeId() {
        return postTypeId;
    }

    /**
     * -1 when the post has no category.
     */
    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * HTML body.
     */
    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public UserSummary getUser() {
        return user;
    }

    public boolean isOwnPost() {
        // Relies on user, which only fillFromJson sets, so call this only on parsed posts.
        return UserDataSource.isNick(user.getNick());
    }

    public Date getDate() {
        return date;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public ArrayList<Post> getRelatedPosts() {
        return relatedPosts;
    }

    public void setRelateds(ArrayList<Post> relatedPosts) {
        this.relatedPosts = relatedPosts;
    }

    public Post getBestRelated() {
        return bestRelated;
    }

    public void setBestRelated(Post bestRelated) {
        this.bestRelated = bestRelated;
    }

    public ArrayList<UserSummary> getLikers() {
        return likers;
    }

    /**
     * PostWithSteps overrides both this and getStepCount; a plain post has no steps.
     */
    public boolean isMultiStep() {
        return false;
    }

    public int getStepCount() {
        return 0;
    }

    /**
     * Null when the post has no video.
     */
    public VideoInfo getVideoUrl() {
        return video;
    }

    /**
     * The chosen option, -1 when the user has not voted.
     */
    public int getVote() {
        return vote;
    }

    public void setSelectedChoice(int vote) {
        this.vote = vote;
    }

    /**
     * Choice 0 counts as confirmed; only -1 does not.
     */
    public boolean isVoteConfirmed() {
        return vote != -1;
    }

    /**
     * True when the results may be shown before voting.
     */
    public boolean isResultsShown() {
        return resultsShown;
    }

    public ContentFilter getVoteResults() {
        return voteResults;
    }

    public void setVoteResult(ContentFilter voteResults) {
        this.voteResults = voteResults;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public boolean canEdit() {
        return canEdit;
    }

    public boolean canDelete() {
        return canDelete;
    }
}
