/*
 * Loads the ranking as two lists, users and posts, in the background and hands both to the
 * callback on the main-thread completion step. Each array element is converted by
 * UserSummary.fromJson or RankedPost.fromJson. Any JSON error clears the success flag, so the
 * callback then gets onError instead.
 */
package net.norderio.androidapps.data.net;

import java.util.ArrayList;

import net.norderio.androidapps.definition.RankedPost;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class RankingParser extends ApiParser {
	
	public interface RankingCallback {
		public void onSuccess(ArrayList<UserSummary> users, ArrayList<RankedPost> posts);
		public void onError(String error);
	}
	
	private final RankingCallback callback;
	
	private final ArrayList<UserSummary> users = new ArrayList<UserSummary>();
	private final ArrayList<RankedPost> posts = new ArrayList<RankedPost>();
	
	public RankingParser(RankingCallback callback) {
		super("ranking", requestType.GET, true);
		this.callback = callback;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);
		
		// The response is read only after super.doInBackground has set success.
		if (success) {
			// Both "users" and "posts" are required. If either array is missing, a JSONException
			// is thrown and the whole load fails.
			try {
				// users
				JSONArray items = response.getJSONArray("users");
				
				for (int i = 0; i < items.length(); i++) {
					users.add(UserSummary.fromJson(items.getJSONObject(i)));
				}
				
				// posts
				items = response.getJSONArray("posts");
				
				for (int i = 0; i < items.length(); i++) {
					posts.add(RankedPost.fromJson(items.getJSONObject(i)));
				}
				
			} catch (JSONException ex) {
				// The lists may already be partly filled here, but they are never delivered
				// because success is now false.
				success = false;
				CrashReporter.logException(ex);
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		if (success) {
			callback.onSuccess(users, posts);
		} else {
			callback.onError(errorMessage);
		}
	}
	
}
