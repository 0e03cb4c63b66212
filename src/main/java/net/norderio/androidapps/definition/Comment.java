/*
 * Models one comment and its nested answers, parsed recursively from JSON. fromJson requires id,
 * comment, user, likes and date_creation and throws JSONException if one is missing, while image,
 * is_liking, answers and can_delete are optional. Each answer is parsed by the same method and
 * then tagged with its parent's id and with whether it is last in its list, which hasParent and
 * isLastAnswer expose.
 */
package net.norderio.androidapps.definition;

import java.util.ArrayList;
import java.util.Date;

import net.norderio.androidapps.util.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
	private int id;
	/**
	 * -1 marks a top-level comment; hasParent tests against it, and fromJson sets a real id only
	 * on answers.
	 */
	private int parentId = -1;
	private String text;
	private Image image;
	private Date date;
	private UserSummary author;
	private int likes;
	private boolean liked;
	private ArrayList<Comment> answers;
	private boolean canDelete;
	private boolean lastAnswer;

	public Comment() {
	}

	public static Comment fromJson(JSONObject json) throws JSONException {

		Comment comment = new Comment();

		comment.setId(json.getInt("id"));
		comment.setText(json.getString("comment"));

		if (json.has("image") && !json.isNull("image")) {
			comment.setImage(Image.fromJson(json.getJSONObject("image")));
		}
		comment.setAuthor(UserSummary.fromJson(json.getJSONObject("user")));
		comment.setLikes(json.getInt("likes"));

		if(json.has("is_liking") && !json.isNull("is_liking")) {
			comment.setLiked(json.getInt("is_liking") != 0);
		}

		// The list is created even without an answers key, so a parsed comment returns an empty
		// list from getAnswers, not null; the no-argument constructor leaves it null.
		ArrayList<Comment> answers = new ArrayList<Comment>();
		if(json.has("answers") && !json.isNull("answers")) {
			JSONArray jsonArray = json.getJSONArray("answers");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject answerJson = jsonArray.getJSONObject(i);
				// Recursion: this answer's own answers are parsed as well, and each one takes its
				// parent id from the level directly above it.
				Comment answer = fromJson(answerJson);
				answer.setParentId(comment.getId());
				// With three answers, only index 2 (length minus 1) is marked as the last answer.
				answer.setLastAnswer(i == jsonArray.length()-1);
				answers.add(answer);
			}
		}
		comment.setAnswers(answers);

		// Runs after the answers, so each answer's date has already been parsed by the time this
		// comment's date is read.
		comment.setDate(UiHelper.parseServerDate(json.getString("date_creation")));

		if(json.has("can_delete") && !json.isNull("can_delete")) {
			comment.setCanDelete(json.getInt("can_delete") != 0);
		}

		return comment;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public UserSummary getAuthor() {
		return author;
	}

	public void setAuthor(UserSummary author) {
		this.author = author;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public ArrayList<Comment> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<Comment> answers) {
		this.answers = answers;
	}

	public boolean hasParent(){
		return parentId != -1;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public boolean isLastAnswer() {
		return lastAnswer;
	}

	public void setLastAnswer(boolean lastAnswer) {
		this.lastAnswer = lastAnswer;
	}

	public boolean canDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}
}
