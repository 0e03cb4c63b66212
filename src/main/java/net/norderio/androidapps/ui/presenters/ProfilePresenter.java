/*
 * Runs a profile wizard for CreateProfileActivity: a nick and email step, then knowledge and
 * interests, a picture, and suggested friends. The constructor loads a logged-in user's profile
 * through UserEditParser, or requires nick and mail from a new user. nickRequired, mailRequired
 * and checkReferrer decide what the first step checks and sends. A new user goes through
 * saveProfile, which signs up, reloads the profile and calls registerProfile. A logged-in user
 * calls registerProfile directly. A non-null task makes the step methods return at once, so one
 * step request runs at a time.
 */
package net.norderio.androidapps.ui.presenters;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.login.SignupTask;
import net.norderio.androidapps.data.net.user.EditUser;
import net.norderio.androidapps.data.net.user.SuggestUsers;
import net.norderio.androidapps.data.net.user.UpdateImage;
import net.norderio.androidapps.data.net.user.UserEditParser;
import net.norderio.androidapps.definition.AppConfig;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.Topic;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.fragments.createprofile.ProfileKnowledgeFragment;
import net.norderio.androidapps.ui.fragments.createprofile.ProfileNickFragment;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class ProfilePresenter extends TaskPresenter implements SignupTask.SignupListener, UserEditParser.UserEditCallback, SuggestUsers.SuggestUsersCallback, UpdateImage.UpdateImageCallback {

    private UserProfile profile;
    private CreateProfileActivity activity;
    private ArrayList<Topic> interests;
    private String[] categories;
    private Image[] pictures;
    private StringBuilder friendIds;
    private ArrayList<UserProfile> friends;
    /**
     * Nick and description are held from saveProfile until registerProfile runs after signup.
     */
    private String nick;
    private String description;
    /**
     * -1 means no level chosen, and saveInterests refuses to send in that case.
     */
    private int level = -1;
    /**
     * The fragment that started the current request. Its errors are reported there, and it is
     * cleared on success.
     */
    private ProfileNickFragment profileView;
    private ProfileKnowledgeFragment levelView;
    /**
     * Read from the "user" preferences at construction. It is cleared when the server rejects a
     * referrer sent without a check.
     */
    private String referrer;
    private boolean nickRequired;
    private boolean mailRequired;
    /**
     * When true, the referrer typed by the user is sent with "check_referrer" set to "1".
     * Otherwise a stored referrer is sent with "0".
     */
    private boolean checkReferrer;

    public ProfilePresenter(CreateProfileActivity activity) {
        this.activity = activity;
        SharedPreferences prefs = AppApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        referrer = prefs.getString("referrer", "");
        if (UserDataSource.isLoggedIn()) {
            task = new UserEditParser(this);
            task.execute();
        } else {
            nickRequired = true;
            mailRequired = true;
            // A new user gets the referrer check only when the activity was opened with extra
            // "orig" equal to "registerButton".
            checkReferrer = activity.getIntent() != null && activity.getIntent().hasExtra("orig") &&
                    "registerButton".equals(activity.getIntent().getStringExtra("orig"));
            activity.showNickEmailStep();
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void onLoaded(UserProfile profile, ArrayList<Topic> interests, String[] categories, Image[] pictures) {
        this.profile = profile;
        // A logged-in user must still give a nick or mail that the profile lacks. The referrer is
        // checked only when a nick is needed and no referrer is stored.
        nickRequired = profile.getNick() == null || profile.getNick().isEmpty();
        mailRequired = profile.getMail() == null || profile.getMail().isEmpty();
        checkReferrer = nickRequired && referrer.equals("");
        this.interests = interests;
        // Taken from the profile's experience, so the knowledge step starts with a level set.
        level = profile.getExperience();
        this.categories = categories;
        this.pictures = pictures;
        task = null;
        // isDestroyed exists only from API 17. Below that, only isFinishing is checked before
        // showing the step.
        if (!activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
            activity.showNickEmailStep();
        }
    }

    @Override
    public void onFailure(String message) {
        task = null;
        if (!activity.isFinishing()) {
            activity.showError(message);
        }
    }

    public UserProfile getProfile() {
        return profile;
    }

    public boolean isNickRequired() {
        return nickRequired;
    }

    public boolean isMailRequired() {
        return mailRequired;
    }

    public boolean isCheckReferrer() {
        return checkReferrer;
    }

    public void saveProfile(ProfileNickFragment fragment, String nick, String mail, String password, String description) {
        if (task != null) return;
        profileView = fragment;
        boolean cancel = false;
        // A nick must be non-empty, at least five characters and match the pattern: "ab_12"
        // passes, "abc" fails on length and "ab.12" fails the pattern.
        if (TextUtils.isEmpty(nick)) {
            profileView.showError("nick", R.string.error_field_required);
            cancel = true;
        } else if (nick.length() < 5) {
            profileView.showError("nick", R.string.error_nick_too_short);
            cancel = true;
        } else if (!nick.matches("[A-Za-z0-9-_]+")) {
            profileView.showError("nick", R.string.error_nick_forbidden_char);
            cancel = true;
        }
        // A password needs at least six characters.
        if (TextUtils.isEmpty(password)) {
            fragment.showError("password", fragment.getString(R.string.error_password_empty));
            cancel = true;
        } else if (password.length() < 6) {
            profileView.showError("password", R.string.error_password_too_short);
            cancel = true;
        }
        // Mail is checked only when it is required and non-empty, so an empty mail passes here.
        if (mailRequired && !TextUtils.isEmpty(mail) && !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            profileView.showError("mail", R.string.error_invalid_email);
            cancel = true;
        }
        // Every check runs before this point, so all failing fields show errors together. Only
        // valid input stores nick and description for the call after signup.
        if (!cancel) {
            this.nick = nick;
            this.description = description;
            task = new SignupTask(this, mail, password);
            task.execute();
            AppApplication.trackEvent("Profile", "Main", "Save changes");
        }
    }

    public void registerProfile(ProfileNickFragment fragment, String nick, String mail, String referrer) {
        if (task != null) return;
        profileView = fragment;
        boolean cancel = false;
        // The nick is validated only when required. A profile that already has one sends no nick.
        if (nickRequired) {
            if (TextUtils.isEmpty(nick)) {
                profileView.showError("nick", R.string.error_field_required);
                cancel = true;
            } else if (nick.length() < 5) {
                profileView.showError("nick", R.string.error_nick_too_short);
                cancel = true;
            } else if (!nick.matches("[A-Za-z0-9-_]+")) {
                profileView.showError("nick", R.string.error_nick_forbidden_char);
                cancel = true;
            }
        }
        if (mailRequired && !TextUtils.isEmpty(mail) && !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            profileView.showError("mail", R.string.error_invalid_email);
            cancel = true;
        }
        // Collects only the fields the server must change.
        SimpleArrayMap<String, String> data = new SimpleArrayMap<>();
        if (!cancel) {
            UiHelper.showLoadingDialog(activity, R.string.generic_sending);
            if (nickRequired) {
                data.put("nick", nick);
            }
            // With the check on, the typed referrer is sent and remembered. Otherwise a non-empty
            // stored referrer is sent with "0", and an empty one is left out.
            if (checkReferrer) {
                data.put("referrer", referrer);
                data.put("check_referrer", "1");
                this.referrer = referrer;
            } else if (!this.referrer.equals("")) {
                data.put("referrer", this.referrer);
                data.put("check_referrer", "0");
            }
            if (mailRequired) {
                data.put("mail", mail);
            }
            task = new EditUser(new EditUser.EditUserCallback() {
                @Override
                public void onSaved() {
                    // Saves the nick locally and refreshes the config before moving the wizard to
                    // the knowledge step.
                    UserDataSource.saveNick(nick);
                    AppApplication.getConfig().refresh();
                    UiHelper.dismissProgressDialog();
                    activity.showKnowledgeStep();
                    profileView = null;
                    task = null;
                }

                @Override
                public void onSaveError(String message, String errorField) {
                    task = null;
                    // A stored referrer that the server rejects without a check is erased from
                    // preferences and from the presenter, and the fragment saves again. task was
                    // cleared first, so that retry passes the guard.
                    if (!checkReferrer && errorField.equals("referrer")) {
                        SharedPreferences prefs = AppApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                        prefs.edit().putString("referrer", "").apply();
                        ProfilePresenter.this.referrer = "";
                        profileView.save();
                    } else {
                        profileView.showError(errorField, message);
                    }
                }
            }, data);
            task.execute();
            AppApplication.trackEvent("Profile", "Main", "Save changes");
        }
    }

    public ArrayList<Topic> getInterests() {
        return interests;
    }

    public String[] getCategories() {
        return categories;
    }

    public Image[] getPictures() {
        return pictures;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void saveInterests(ProfileKnowledgeFragment fragment) {
        if (task != null) return;
        levelView = fragment;
        // level stays -1 until onLoaded or setLevel gives one.
        if (level == -1) {
            activity.showMessageRes(R.string.error_level_unselected);
        } else {
            UiHelper.showLoadingDialog(activity, R.string.generic_sending);
            // Joins the keys of selected topics with commas: "art" and "music" give "art,music".
            // No selection gives an empty string.
            StringBuilder topicsString = new StringBuilder();
            for (Topic topic : interests) {
                if (topic.isSelected()) {
                    topicsString.append(topic.getKey());
                    topicsString.append(",");
                }
            }
            if (topicsString.length() > 0)
                topicsString.deleteCharAt(topicsString.length() - 1);
            task = new EditUser(new EditUser.EditUserCallback() {
                @Override
                public void onSaved() {
                    UiHelper.dismissProgressDialog();
                    AppApplication.getConfig().refreshUser();
                    activity.showImageStep();
                    levelView = null;
                    task = null;
                }

                @Override
                public void onSaveError(String message, String errorField) {
                    levelView.showMessage(message);
                    levelView = null;
                    task = null;
                }
            }, level, topicsString.toString());
            task.execute();
        }
    }

    public void uploadPicture(Uri pictureUri) {
        if (task != null) return;
        UiHelper.showLoadingDialog(activity, R.string.generic_sending);
        task = new UpdateImage(this, pictureUri);
        task.execute();
    }

    @Override
    public void onImageUploaded(Image image) {
        UiHelper.dismissProgressDialog();
        profile.setImage(image);
        // A null image still moves on to the friends step but leaves the stored image URL
        // unchanged.
        if (image != null) {
            UserDataSource.saveImageUrl(image.getFullUrl());
        }
        task = null;
        activity.showSuggestedFriendsStep();
    }

    @Override
    public void onImageFailed() {
        task = null;
        activity.showMessageRes(R.string.error_generic);
    }

    /**
     * When AccessToken.getCurrentAccessToken() is non-null, the friends returned are joined into an id list such as
     * "11,22,33" and passed to SuggestUsers. Otherwise suggestions are requested with null ids.
     * The suggestion task is never stored in task, so the task guard does not see it.
     */
    public void loadFacebookFriends() {
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray jsonArray, com.facebook.GraphResponse response) {
                    // Rebuilt on each reply. A null array or a parsing error still sends whatever
                    // ids were gathered, possibly an empty string.
                    friendIds = new StringBuilder();
                    if (jsonArray != null) {
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                friendIds.append(jsonArray.getJSONObject(i).getString("id"));
                                if (i < jsonArray.length() - 1) {
                                    friendIds.append(",");
                                }
                            }
                        } catch (JSONException ex) {
                            CrashReporter.logMessage(Log.ERROR, "Error parsing facebook friends");
                        }
                    }
                    SuggestUsers suggestTask = new SuggestUsers(ProfilePresenter.this, "", friendIds.toString(), false);
                    suggestTask.execute();
                }
            });
            request.executeAsync();
        } else {
            SuggestUsers suggestTask = new SuggestUsers(this, "", null, false);
            suggestTask.execute();
        }
    }

    @Override
    public void onUsersLoaded(ArrayList<UserProfile> profiles) {
        // getFriends returns null until suggestions arrive. onSuggestError ignores errors, so the
        // earlier value stays.
        friends = profiles;
    }

    @Override
    public void onSuggestError(String message) {
    }

    public ArrayList<UserProfile> getFriends() {
        return friends;
    }

    @Override
    public void onSignedUp(UserProfile profile, AppConfig config, ArrayList<Reward2> rewards, Points points) {
        // Saves the user, records login method 0, hides the email and password fields and installs
        // the config. It then reloads the full profile, as the constructor does for a logged-in
        // user.
        task = null;
        // The user is logged in
        UserDataSource.saveUser(profile);
        AppApplication.setCustomDimension(1, "Yes");
        SharedPreferences prefs = AppApplication.getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
        prefs.edit().putInt("loginMethod", 0).apply();
        profileView.hideEmailAndPassword();
        AppApplication.setConfig(config);
        task = new UserEditParser(new UserEditParser.UserEditCallback() {
            @Override
            public void onLoaded(UserProfile profile, ArrayList<Topic> interests, String[] categories, Image[] pictures) {
                ProfilePresenter.this.profile = profile;
                ProfilePresenter.this.interests = interests;
                level = profile.getExperience();
                ProfilePresenter.this.categories = categories;
                ProfilePresenter.this.pictures = pictures;
                // Clearing task before registerProfile lets its guard pass, so the nick step
                // continues straight after signup.
                task = null;
                //skipping the email and password
                mailRequired = false;
                //go to next step of the wizard
                registerProfile(profileView, nick, null, description);
            }

            @Override
            public void onFailure(String message) {
                task = null;
                profileView.showMessage(message);
            }
        });
        task.execute();
    }

    @Override
    public void onError(String errorMessage) {
        task = null;
        // profileView was set by saveProfile before signup began, so the error appears on that
        // fragment.
        profileView.showMessage(errorMessage);
    }

}
