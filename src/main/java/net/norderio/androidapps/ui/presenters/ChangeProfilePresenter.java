/*
 * Loads the user's editable profile in the background, keeps the topic list it returns, and later
 * checks the edited fields before sending them to be saved. start cancels any running task, resets
 * experience and runs UserEditParser. onLoaded copies the topics and hands everything to the
 * fragment, or closes the activity when no profile came back. saveProfile checks each field
 * against a pattern and marks or clears its error on the fragment. Only when every field passes
 * does it build the field map that EditUser sends, with the result arriving in onSaved or
 * onSaveError.
 */
package net.norderio.androidapps.ui.presenters;

import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.net.user.EditUser;
import net.norderio.androidapps.data.net.user.UserEditParser;
import net.norderio.androidapps.definition.Attribute;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Topic;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.ui.fragments.ChangeProfileFragment;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeProfilePresenter extends TaskPresenter implements UserEditParser.UserEditCallback, EditUser.EditUserCallback {

	/**
	 * Holds the same Topic objects that were handed to the fragment on load, so any selection set
	 * on them is what saveProfile reads when it builds the topics field.
	 */
	private final ArrayList<Topic> topics = new ArrayList<>();
	private final ChangeProfileFragment fragment;
	/**
	 * -1 means no experience was chosen; start resets it, and it is still sent as "-1" if
	 * setExperience is never called before saving.
	 */
	private int experience = -1;

	public ChangeProfilePresenter(ChangeProfileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void start() {
		// Stops any earlier load or save first, so only one task at a time reports to this
		// presenter.
		cancelTask();
		experience = -1;
		task = new UserEditParser(this);
		task.execute();
	}

	public void saveProfile(String website, String bio, String city, String facebook, String twitter, String gplus, String instagram, String snapchat, String youtube, ArrayList<Attribute> attributeList) {
		if (!TextUtils.isEmpty(website) && !website.startsWith("http")) {
			website = "http://" + website;
		}
		boolean hasErrors = false;
		// An empty website skips validation, and the error is cleared, so an optional field can
		// stay blank; the same empty-means-valid rule holds for every field below.
		if (!TextUtils.isEmpty(website) && !URLUtil.isValidUrl(website)) {
			hasErrors = true;
			fragment.showFieldErrorRes("url", R.string.error_incorrect_url);
		} else {
			fragment.showFieldError("url", null);
		}
		// Letters from any script plus spaces, so "São Paulo" passes while "Paris 9" or "St.
		// Louis" fail.
		if (!TextUtils.isEmpty(city) && !city.matches("[\\p{L} ]+")) {
			hasErrors = true;
			fragment.showFieldErrorRes("city", R.string.error_invalid_value);
		} else {
			fragment.showFieldError("city", null);
		}
		if (!TextUtils.isEmpty(facebook) && !facebook.matches("[A-Za-z0-9.]+")) {
			hasErrors = true;
			fragment.showFieldErrorRes("facebook", R.string.error_invalid_value);
		} else {
			fragment.showFieldError("facebook", null);
		}
		if (!TextUtils.isEmpty(instagram) && !instagram.matches("[A-Za-z0-9_.]+")) {
			hasErrors = true;
			fragment.showFieldErrorRes("instagram", R.string.error_invalid_value);
		} else {
			fragment.showFieldError("instagram", null);
		}
		if (!TextUtils.isEmpty(twitter) && !twitter.matches("[A-Za-z0-9_]+")) {
			hasErrors = true;
			fragment.showFieldErrorRes("twitter", R.string.error_invalid_value);
		} else {
			fragment.showFieldError("twitter", null);
		}
		// Google+ accepts only digits, e.g. "1234" passes and "john" fails.
		if (!TextUtils.isEmpty(gplus) && !gplus.matches("[0-9]+")) {
			hasErrors = true;
			fragment.showFieldErrorRes("gplus", R.string.error_invalid_value);
		} else {
			fragment.showFieldError("gplus", null);
		}
		if (!TextUtils.isEmpty(snapchat) && !snapchat.matches("[A-Za-z0-9.]+")) {
			hasErrors = true;
			fragment.showFieldErrorRes("snapchat", R.string.error_invalid_value);
		} else {
			fragment.showFieldError("snapchat", null);
		}
		if (!TextUtils.isEmpty(youtube) && !youtube.matches("[A-Za-z0-9]+")) {
			hasErrors = true;
			fragment.showFieldErrorRes("youtube", R.string.error_invalid_value);
		} else {
			fragment.showFieldError("youtube", null);
		}

		// The map is filled and sent only when there are no errors; a failed check just leaves the
		// red field errors shown.
		SimpleArrayMap<String, String> fields = new SimpleArrayMap<>();
		if (!hasErrors) {
			UiHelper.showLoadingDialog(fragment.getActivity(), R.string.generic_sending);
			fields.put("experience", Integer.toString(experience));
			fields.put("profile_website", website);
			fields.put("bio", bio);
			fields.put("city", city);
			fields.put("profile_facebook", facebook);
			fields.put("profile_twitter", twitter);
			fields.put("profile_google_plus", gplus);
			fields.put("profile_instagram", instagram);
			fields.put("profile_snapchat", snapchat);
			fields.put("profile_youtube", youtube);
			// Attributes are sent as one JSON object keyed by index, e.g. index 3 with value
			// "blue" gives {"3":"blue"}; if put throws, the error is logged and the pairs added so
			// far are still sent.
			JSONObject attrPairs = new JSONObject();
			try {
				for (Attribute attribute : attributeList) {
					attrPairs.put("" + attribute.getIndex(), attribute.getValue());
				}
			} catch (JSONException e) {
				CrashReporter.logMessage(Log.ERROR, "Error converting attributes to JSON");
				CrashReporter.logException(e);
			}
			fields.put("attributes", attrPairs.toString());
			// The topics field is left out when no topics were loaded; if topics exist but none
			// are selected, an empty string is sent.
			if (!topics.isEmpty()) {
				StringBuilder topicSelected = new StringBuilder();
				for (Topic t : topics) {
					if (t.isSelected()) {
						topicSelected.append(t.getKey());
						topicSelected.append(",");
					}
				}
				// Drops the trailing comma, e.g. keys "a" and "b" build "a,b," and become "a,b".
				if (topicSelected.length() > 0) {
					topicSelected.deleteCharAt(topicSelected.length() - 1);
				}
				fields.put("topics", topicSelected.toString());
			}
			task = new EditUser(this, fields);
			task.execute();
			AppApplication.trackEvent("Profile", "Main", "Save changes");
		}
	}

	// EditUserCallback
	@Override
	public void onSaved() {
		UiHelper.dismissProgressDialog();
		fragment.showSuccessDialog();
		task = null;
	}

	@Override
	public void onSaveError(String errorMessage, String field) {
		fragment.showFieldError(field, errorMessage);
		task = null;
	}

	// UserEditCallback
	@Override
	public void onLoaded(UserProfile profile, ArrayList<Topic> topics, String[] cities, Image[] photos) {
		// No profile means the screen can't be edited, so the loading dialog is dismissed and the
		// activity is closed.
		if (profile == null) {
			CrashReporter.logMessage(Log.ERROR, "ChangeProfilePresenter: error loading user");
			UiHelper.dismissProgressDialog();
			fragment.getActivity().finish();
			return;
		}
		this.topics.clear();
		if (topics != null) {
			this.topics.addAll(topics);
		}

		// Passes the callback's own list, which may be null, rather than the copy kept in the
		// topics field.
		fragment.bindProfile(profile, topics, cities, photos);
		UiHelper.dismissProgressDialog();
		task = null;
	}

	@Override
	public void onFailure(String message) {
		// Load errors are shown through the field-error hook under the key "loading".
		fragment.showFieldError("loading", message);
		task = null;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}
}
