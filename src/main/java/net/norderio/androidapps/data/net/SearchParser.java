/*
 * Searches content for a query and the device's country code, parsing posts, users or both
 * depending on filterType. Posts are kept only if ContentFactory supports their view type. Users
 * are kept only if they have a nick. The results are delivered together, or the inherited error
 * message is sent on failure.
 */
package net.norderio.androidapps.data.net;

import android.text.TextUtils;

import java.util.ArrayList;

import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.util.ContentFactory;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchParser extends ApiParser {

	public interface SearchCallback {
		public void onSuccess(ArrayList<Post> posts, ArrayList<UserSummary> users);
		public void onError(String error);
	}
	
	private final SearchCallback callback;
	
	private final ArrayList<Post> posts = new ArrayList<Post>();
	private final ArrayList<UserSummary> users = new ArrayList<UserSummary>();
	
	/**
	 * 0 parses both lists, 1 only posts and 2 only users. Any other value parses neither, which
	 * still succeeds with two empty lists.
	 */
	private int filterType = 0;
	
	public SearchParser(SearchCallback callback, String query, String loadedPostIds, int filterType) {
		super("content/search", requestType.GET, true);
		this.callback = callback;
		
		addParam("country", DeviceInfo.getCountryCode());
		addParam("query", query);
		
		// The ids of posts already loaded are sent only when non-empty, so a first search omits
		// the parameter.
		if (!TextUtils.isEmpty(loadedPostIds)) {
			addParam("ids", loadedPostIds);
		}
		
		this.filterType = filterType;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);
		
		if (success) {
			if (filterType == 0 || filterType == 1) {
				try {
					// posts
					JSONArray items = response.getJSONArray("posts");
					
					for (int i = 0; i < items.length(); i++) {
						Post post = Post.fromJson(items.getJSONObject(i));
						// Posts with an unsupported view type are dropped silently rather than
						// failing the search.
						if (ContentFactory.isSupportedViewType(post.getType())) {
							posts.add(post);
						}
					}
				} catch (JSONException ex) {
					success = false;
					CrashReporter.logException(ex);
				}
			}
			
			// This block still runs after a posts failure. Any users it parses are discarded
			// because success is already false.
			if (filterType == 0 || filterType == 2) {
				// users, only when present and not null
				if (response.has("users") && !response.isNull("users")) {
					try {
						JSONArray items = response.getJSONArray("users");
						
						for (int i = 0; i < items.length(); i++) {
							UserSummary u = UserSummary.fromJson(items.getJSONObject(i));
							if (u.getNick() != null) {
								// skip users without a nick
								users.add(u);
							}
						}
					} catch (JSONException ex) {
						success = false;
						CrashReporter.logException(ex);
					}
				}
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		if (success) {
			callback.onSuccess(posts, users);
		} else {
			callback.onError(errorMessage);
		}
	}

}
