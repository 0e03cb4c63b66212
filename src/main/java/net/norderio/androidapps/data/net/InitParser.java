/*
 * Loads the app's startup data with one GET to "init", split across the AsyncTask threads. In the
 * background, executeRequest lets the base request fill response and success, then parses the JSON
 * into private fields; afterwards deliverResult acts on those fields on the main thread. The
 * request sends the cached versions of categories, types, medals and filters, and each list is
 * parsed only when the response includes its key. On success, the main thread stores the received
 * lists and their versions, passes the feed data to AppApplication.initData and calls
 * onInitLoaded. A ban or any failure goes to onInitError instead.
 */
package net.norderio.androidapps.data.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.util.DeviceInfo;
import net.norderio.androidapps.util.ContentFactory;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.definition.PostType;
import net.norderio.androidapps.definition.Splash;
import net.norderio.androidapps.definition.Item;
import net.norderio.androidapps.definition.Contest;
import net.norderio.androidapps.definition.OptionGroup;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitParser extends ApiParser {

    /**
     * onInitLoaded is called after the received data has been stored. onInitError gets either the
     * ban text or a localized error message.
     */
    public interface InitListener {
        void onInitLoaded(final UserProfile user, final Splash splash, final boolean foundNotifications, final AppConfig config);

        void onInitError(final String message);
    }

    /**
     * Each list stays null when the response lacks its key. deliverResult saves only the non-null
     * lists, so a missing key leaves storage untouched by this call.
     */
    private ArrayList<Item> categories = null;
    private ArrayList<PostType> postTypes = null;
    private ArrayList<Reward2> medals = null;
    private ArrayList<OptionGroup> filters = null;
    private SimpleArrayMap<String, Boolean> features;
    private ArrayList<Post> timeline = null;
    private ArrayList<UserSummary> ranking;
    private AppConfig config;
    private final InitListener callback;
    /**
     * -1 means no new version came back, and deliverResult writes a version only when it differs
     * from -1. The constructor's version arguments go only into the query and never set these
     * fields.
     */
    private int catVersion = -1;
    private int typesVersion = -1;
    private int medalsVersion = -1;
    private int filtersVersion = -1;
    private Splash splash = null;
    private UserProfile profile = null;
    private String bannedMessage = null;
    /**
     * Only a has_notifications value of 1 sets this to true.
     */
    private boolean hasNotifications = false;
    private Contest currentDraw = null;

    // the actual work is done here in background thread
    @Override
    protected Void doInBackground(Void... nothing) {
        return executeRequest(nothing);
    }

    /**
     * deliverResult runs on the main thread after executeRequest has filled the fields, so the
     * listener callbacks happen on the main thread.
     */
    @Override
    protected void onPostExecute(Void nothing) {
        deliverResult(nothing);
    }

    /**
     * apiVersion is sent as types_version. network=1 is added only when connected, and location
     * only when one is given, as "latitude,longitude", for example "52.5,13.4".
     */
    public InitParser(InitListener callback, int catVersion, int apiVersion, int medalsVersion, int filtersVersion, String lastNotificationId, int lastShowSplashId, boolean connectedToNetwork, Location location) {
        super("init", requestType.GET, true);
        this.callback = callback;

        addIntParam("last_splash", lastShowSplashId);
        addParam("os", "android");
        addIntParam("app_version", AppApplication.getAppVersionCode());
        addParam("country", DeviceInfo.getCountryCode());
        addIntParam("cat_version", catVersion);
        addIntParam("types_version", apiVersion);
        addIntParam("medals_version", medalsVersion);
        addIntParam("filters_version", filtersVersion);
        addParam("device_id", DeviceInfo.getAndroidId());
        addParam("last_notification", lastNotificationId);

        if (connectedToNetwork) {
            addIntParam("network", 1);
        }

        if (location != null) {
            addParam("location", location.getLatitude() + "," + location.getLongitude());
        }
    }

    @Override
    protected Void executeRequest(Void... nothing) {
        super.executeRequest(nothing);

        // Nothing is parsed unless success is true once the base request returns.
        if (success) {
            try {
                // With stop_loading equal to 1, only the splash is read and marked shown, and
                // every other field keeps its default. deliverResult then stores no lists or
                // versions and calls onInitLoaded with a null profile and a null config.
                if (response.has("stop_loading") && response.getInt("stop_loading") == 1) {
                    try {
                        splash = Splash.fromJson(response.getJSONObject("splash"));
                        splash.markShown();
                    } catch (final JSONException e) {
                        CrashReporter.logMessage(android.util.Log.ERROR, "Error parsing splash");
                        CrashReporter.logException(e);
                    }
                } else if (response.has("banned") && !response.isNull("banned")) {
                    // A ban still counts as success. deliverResult turns bannedMessage into
                    // onInitError and stores nothing.
                    bannedMessage = response.getString("banned");
                } else {
                    // A JSONException on one item is logged and that item is skipped. However,
                    // getJSONArray and the cat_version getInt sit outside that inner try, so a
                    // non-array value or a missing version jumps to the outer catch and fails the
                    // whole init. Types, medals and filters follow the same pattern.
                    if (response.has("categories")) {
                        JSONArray categoriesJSONArray = response.getJSONArray("categories");
                        categories = new ArrayList<>();
                        for (int i = 0; i < categoriesJSONArray.length(); i++) {
                            try {
                                categories.add(Item.fromJson(categoriesJSONArray.getJSONObject(i)));
                            } catch (final JSONException e) {
                                CrashReporter.logMessage(android.util.Log.ERROR, "Error parsing categories");
                                CrashReporter.logException(e);
                            }
                        }

                        catVersion = response.getInt("cat_version");
                    }

                    if (response.has("types")) {
                        JSONArray typesJSONArray = response.getJSONArray("types");
                        postTypes = new ArrayList<>();
                        for (int i = 0; i < typesJSONArray.length(); i++) {
                            try {
                                postTypes.add(PostType.fromJson(typesJSONArray.getJSONObject(i)));
                            } catch (final JSONException e) {
                                CrashReporter.logMessage(android.util.Log.ERROR, "Error parsing types");
                                CrashReporter.logException(e);
                            }
                        }

                        typesVersion = response.getInt("types_version");
                    }

                    if (response.has("medals_info")) {
                        JSONArray medalsJSONArray = response.getJSONArray("medals_info");
                        medals = new ArrayList<>();
                        for (int i = 0; i < medalsJSONArray.length(); i++) {
                            try {
                                medals.add(Reward2.fromJson(medalsJSONArray.getJSONObject(i)));
                            } catch (final JSONException e) {
                                CrashReporter.logMessage(android.util.Log.ERROR, "Error parsing medals");
                                CrashReporter.logException(e);
                            }
                        }

                        medalsVersion = response.getInt("medals_version");
                    }

                    if (response.has("filters")) {
                        JSONArray filtersJSONArray = response.getJSONArray("filters");
                        filters = new ArrayList<>();

                        for (int i = 0; i < filtersJSONArray.length(); i++) {
                            try {
                                // A null group from OptionGroup.fromJson is left out of the list.
                                OptionGroup group = OptionGroup.fromJson(filtersJSONArray.getJSONObject(i));
                                if (group != null) {
                                    filters.add(group);
                                }
                            } catch (final JSONException e) {
                                CrashReporter.logMessage(android.util.Log.ERROR, "Error parsing filters");
                                CrashReporter.logException(e);
                            }
                        }

                        filtersVersion = response.getInt("filters_version");
                    }

                    if (response.has("splash")) {
                        try {
                            splash = Splash.fromJson(response.getJSONObject("splash"));
                        } catch (final JSONException e) {
                            CrashReporter.logMessage(android.util.Log.ERROR, "Error parsing splash");
                            CrashReporter.logException(e);
                        }
                    }

                    // AppConfig is read from the whole response object rather than from one key.
                    config = AppConfig.fromJson(response);

                    if (response.has("profile")) {
                        try {
                            profile = UserProfile.fromJson(response.getJSONObject("profile"));
                        } catch (final JSONException e) {
                            CrashReporter.logMessage(android.util.Log.ERROR, "Error parsing user");
                            CrashReporter.logException(e);
                        }
                    }

                    if (response.has("has_notifications")) {
                        try {
                            // Only 1 counts; 0, 2 or any other integer leaves hasNotifications
                            // false. A non-integer value is logged without failing the init.
                            hasNotifications = response.getInt("has_notifications") == 1;
                        } catch (final JSONException e) {
                            CrashReporter.logMessage(android.util.Log.ERROR, "Error parsing has_notifications");
                            CrashReporter.logException(e);
                        }
                    }

                    if (response.has("timeline")) {
                        // The list is created before getJSONArray, yet a non-array timeline value
                        // still fails the whole init through the outer catch.
                        timeline = new ArrayList<>();
                        JSONArray timelineJSONArray = response.getJSONArray("timeline");
                        for (int i = 0; i < timelineJSONArray.length(); i++) {
                            try {
                                Post post = Post.fromJson(timelineJSONArray.getJSONObject(i));
                                // posts of type 3 need at least two pictures, all others at least one
                                if (ContentFactory.isSupportedViewType(post.getType()) && (post.getType() == 3 ? post.getImages().size() >= 2 : !post.getImages().isEmpty())) {
                                    timeline.add(post);
                                }
                            } catch (final JSONException e) {
                                CrashReporter.logMessage(android.util.Log.ERROR, "Error parsing init timeline posts");
                                CrashReporter.logException(e);
                            }
                        }
                    }

                    if (response.has("app_features")) {
                        features = new SimpleArrayMap<>();
                        try {
                            JSONObject featuresJSONObject = response.getJSONObject("app_features");
                            Iterator<String> keys = featuresJSONObject.keys();
                            // An integer value becomes true when nonzero, a string when it is
                            // anything but "0", and other types such as JSON booleans are skipped.
                            // So {"a":1,"b":"0","c":true} gives a=true, b=false and no entry for
                            // c. A parse error partway through keeps the keys read so far.
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Object value = featuresJSONObject.get(key);
                                if (value instanceof Integer) {
                                    features.put(key, (int) value != 0);
                                } else if (value instanceof String) {
                                    features.put(key, !value.equals("0"));
                                }
                            }
                        } catch (final JSONException e) {
                            CrashReporter.logMessage(android.util.Log.ERROR, "Error parsing init app features");
                            CrashReporter.logException(e);
                        }
                    }

                    // A JSON null for current_draw is skipped, leaving currentDraw null.
                    if (response.has("current_draw") && !response.isNull("current_draw")) {
                        try {
                            currentDraw = Contest.fromJson(response.getJSONObject("current_draw"));
                        } catch (final JSONException e) {
                            CrashReporter.logMessage(android.util.Log.ERROR, "Error parsing current_draw");
                            CrashReporter.logException(e);
                        }
                    }

                    if (response.has("ranking")) {
                        JSONArray rankingJSONArray = response.getJSONArray("ranking");
                        ranking = new ArrayList<>();
                        for (int i = 0; i < rankingJSONArray.length(); i++) {
                            try {
                                ranking.add(UserSummary.fromJson(rankingJSONArray.getJSONObject(i)));
                            } catch (final JSONException e) {
                                CrashReporter.logMessage(android.util.Log.ERROR, "Error parsing init ranking");
                                CrashReporter.logException(e);
                            }
                        }
                    }
                }
            } catch (final JSONException e) {
                // Any JSONException that escapes the per-item handlers discards the whole result.
                // With success false, deliverResult reports an error, even though the fields
                // parsed before the failure stay set.
                success = false;
                CrashReporter.logMessage(android.util.Log.ERROR, "Error parsing " + path);
                CrashReporter.logException(e);
            }
        }

        return null;
    }

    protected void deliverResult(Void nothing) {
        if (success) {
            // An empty ban string counts as no ban and falls through to the normal path.
            if (!TextUtils.isEmpty(bannedMessage)) {
                callback.onInitError(bannedMessage);
            } else {
                if (categories != null) {
                    LocalDataStore.saveCategories(categories);
                }

                if (postTypes != null) {
                    LocalDataStore.savePostTypes(postTypes);
                }

                if (medals != null) {
                    LocalDataStore.saveMedals(medals);
                }

                if (filters != null) {
                    LocalDataStore.saveFilters(filters);
                }

                AppApplication application =  AppApplication.getInstance();
                // Versions go to the private "versions" preferences. apply() updates them in
                // memory at once and writes to disk in the background.
                SharedPreferences prefs = application.getSharedPreferences("versions", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // Each version is set only right after its list is parsed, so a version is written
                // only together with a received list; -1 leaves the stored value as it was.
                if (catVersion != -1) {
                    editor.putInt("cat_version", catVersion);
                }

                if (typesVersion != -1) {
                    editor.putInt("types_version", typesVersion);
                }

                if (medalsVersion != -1) {
                    editor.putInt("medals_version", medalsVersion);
                }

                if (filtersVersion != -1) {
                    editor.putInt("filters_version", filtersVersion);
                }

                editor.apply();

                // hand the loaded data to the application
                AppApplication.initData(features, timeline, ranking, currentDraw, profile != null ? profile.getFollowingCount() : 0, getPoints(), getMedals());

                // now pass on to UI
                callback.onInitLoaded(profile, splash, hasNotifications, config);
            }
        } else {
            // An errorCode of 500 from the request is shown with the init-specific message; any
            // other failure passes errorMessage through.
            if (errorCode == 500) {
                callback.onInitError(AppApplication.getContext().getString(R.string.error_init));
            } else {
                callback.onInitError(errorMessage);
            }
        }
    }
}
