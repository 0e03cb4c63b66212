/*
 * Runs the app's main tabbed screen. It builds the toolbar, navigation drawer, search field, chat
 * badge and a floating menu with one button per stored post type, then passes drawer choices,
 * incoming intents and activity results to the MainNavigator and its fragments. Intents are
 * processed only between onStart and onStop. One that arrives outside that window is parked in
 * pendingIntent and replayed by onStart, and each handled extra is removed so the repeat call from
 * onResume does nothing twice. Vote, like, comment, follow and delete callbacks go out to
 * whichever home, profile or navigator fragment exists. The fabAnimationState value ties the
 * delayed show and hide animations of the floating menu to the first-post tooltip.
 */
package net.norderio.androidapps.ui.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.billingclient.api.BillingFlowParams;
import com.appodeal.ads.Appodeal;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.FirebaseTokenRegisterer;
import net.norderio.androidapps.LocaleHelper;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.data.net.InAppPurchaseParser;
import net.norderio.androidapps.data.net.register.UnregisterDeviceParser;
import net.norderio.androidapps.data.net.login.LogoutTask;
import net.norderio.androidapps.definition.ContentFilter;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.PostType;
import net.norderio.androidapps.definition.Splash;
import net.norderio.androidapps.receivers.OpenPushNotificationReceiver;
import net.norderio.androidapps.ui.adapters.MainNavigator;
import net.norderio.androidapps.ui.custom_views.ChatIcon;
import net.norderio.androidapps.ui.custom_views.MainBar;
import net.norderio.androidapps.ui.dialogs.ShareDialog2;
import net.norderio.androidapps.ui.dialogs.SpinnerDialog;
import net.norderio.androidapps.ui.presenters.FollowPresenter;
import net.norderio.androidapps.ui.presenters.LoginPresenter;
import net.norderio.androidapps.ui.presenters.ShareController;
import net.norderio.androidapps.util.BootPermissionPrompt;
import net.norderio.androidapps.util.ChatNotifications;
import net.norderio.androidapps.util.ContentFactory;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.DeepLinks;
import net.norderio.androidapps.util.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the logout, purchase, delete and spinner-dialog listener interfaces itself, so each
 * of those flows ends in a method of this class rather than in a separate listener object handed
 * to the task or dialog.
 */
public class MainActivity extends ActionsActivity implements LogoutTask.LogoutListener, InAppPurchaseParser.InAppPurchaseCallback, ActionsActivity.DeleteListener, SpinnerDialog.OptionSelectedListener {

    /**
     * True from onStart until onStop. handleIntent and resetToHomeTab read it to decide whether to
     * act at once or defer the work until the activity is started again.
     */
    private boolean resumed = false;
    /**
     * Holds the queued delayed show of the floating menu. It is set to null when that show
     * finishes its animation, when a hide cancels it, or when a non-fullscreen call replaces it.
     */
    private Handler delayHandler;
    /**
     * 0 means a delayed show is pending or animating, 1 a hide animation is running, 2 shown and 3
     * hidden. It starts at 2, the shown state.
     */
    private int fabAnimationState = 2;
    private MainNavigator navigator;
    private ShareController pushManager;
    private FollowPresenter shareManager;
    private NotificationReceiver notificationReceiver;
    /**
     * Photo URI taken from a share intent. It is held while the user picks a post type in the
     * "post_photo" spinner, and cleared once NewPostActivity has been started with it.
     */
    private Uri attachedPhotoUri;
    /**
     * Intent received while not started. onStart replays it through handleIntent and then sets it
     * back to null; a newer intent arriving first overwrites an older parked one.
     */
    private Intent pendingIntent;

    private SearchView searchView;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ChatIcon chatIcon;
    private MainBar mainBar;
    /**
     * Non-null only while the first-post tooltip exists. The drawer, the options menu and the fab
     * animations show or hide it, and it is discarded for good when the menu button is tapped or a
     * successful post result comes back.
     */
    private Tooltip.TooltipView tooltip;
    private FloatingActionMenu fabMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CrashReporter.logMessage(Log.DEBUG,"MainActivity onCreate");
        super.onCreate(savedInstanceState);
        // The superclass sets reloadRequired when this activity must not build its UI. Returning
        // here skips every view, listener and SDK setup below, and onResume checks the same flag
        // before doing its own work.
        if (reloadRequired) {
            return;
        }
        // Constructed only for its side effects; the instance is not stored.
        new FirebaseTokenRegisterer(this);
        setContentView(R.layout.activity_main);
        rootView = findViewById(R.id.root_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled( true);
        // The home button shows the drawer icon, and onOptionsItemSelected opens or closes the
        // drawer when it is tapped.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_drawler);
        pushManager = new ShareController(this);
        shareManager = new FollowPresenter(this);
        setDeleteListener(this);
        mainBar = findViewById(R.id.mainBar);
        // The badge starts from the launch intent's flag. Later intents update it in handleIntent,
        // and the "markNotifiactions" broadcast turns it on in NotificationReceiver.
        mainBar.setBadgeVisible(getIntent().getBooleanExtra("hasNotifications", false));
        // The navigator is handed mainBar, so it can only be created after the bar view has been
        // found.
        navigator = new MainNavigator(this, mainBar);

        //log out of facebook when the app session is not logged
        if (AccessToken.getCurrentAccessToken() != null && !UserDataSource.isLoggedIn()) {
            LoginManager.getInstance().logOut();
        }

        notificationReceiver = new NotificationReceiver();
        fabMenu = rootView.findViewById(R.id.new_post_menu);
        // For one specific application package the menu gets a fixed icon and no open/close icon
        // animation; every other package keeps the library defaults.
        if (AppApplication.getContext().getPackageName().equals("com.recetasgratisnet.recetasdecocina")) {
            fabMenu.getMenuIconView().setImageResource(R.drawable.fab);
            fabMenu.setIconAnimated(false);
        }
        ArrayList<PostType> postTypes = LocalDataStore.loadPostTypes(this);
        // Glide target size in pixels: 20 dp times the screen density, truncated. A density of
        // 2.625 gives 52.5, stored as 52.
        int iconSize = (int) (AppApplication.getDensity() * 20);
        // One mini button per stored post type, in the order loadPostTypes returns them. Each
        // click handler captures its own type, so the button order does not affect which type is
        // started.
        for (final PostType type: postTypes) {
            final com.github.clans.fab.FloatingActionButton button = new com.github.clans.fab.FloatingActionButton(this);
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setButtonSize(com.github.clans.fab.FloatingActionButton.SIZE_MINI);
            button.setColorNormalResId(R.color.icon);
            button.setColorPressedResId(R.color.icon);
            button.setColorRippleResId(R.color.icon);
            button.setLabelText(type.getName());
            // Types without an image keep a button with no icon. The icon loads asynchronously and
            // is set whenever Glide delivers the drawable, possibly after the menu is already on
            // screen.
            if (type.getImage() != null) {
                Glide.with(this).load(type.getImage().getUrl()).into(new SimpleTarget<Drawable>(iconSize, iconSize) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        button.setImageDrawable(resource);
                    }
                });
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is closed without animation before the post flow starts, so it is
                    // not left open behind the draft dialog or the next screen.
                    fabMenu.close(false);
                    startNewPost(type);
                }
            });
            fabMenu.addMenuButton(button);
        }

        // Only users whose "user" preferences lack hasPublishedPost get the tooltip and the custom
        // menu-button listener. Everyone else keeps tooltip null, which turns every later tooltip
        // call into a no-op.
        if (!getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("hasPublishedPost", false)) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            float density = getResources().getDisplayMetrics().density;
            // Second anchor measured from the bottom-right corner of the display: 82 dp left and
            // 100 dp up. On a 1080 by 1920 display at density 3 this is (1080 - 246, 1920 - 300) =
            // (834, 1620).
            final Point point = new Point(size.x - (int) (82 * density), size.y - (int) (100 * density));
            tooltip = Tooltip.make(this, new Tooltip.Builder()
                    .anchor(fabMenu.getMenuIconView(), Tooltip.Gravity.LEFT)
                    .anchor(point, Tooltip.Gravity.LEFT)
                    .text(getString(R.string.publish_action))
                    .maxWidth(500)
                    .withArrow(true)
                    .withOverlay(false)
                    .typeface(Typeface.createFromAsset(this.getAssets(), getString(R.string.ttf_font_regular)))
                    .withStyleId(R.style.tooltip)
                    .build()
            );
            // The tooltip is always built, but shown at start only when the default view type is
            // 0. Otherwise it appears later through the drawer listener or animateFabMenu.
            if (ContentFactory.getDefaultViewType() == 0) {
                tooltip.show();
            }
            // Tapping the menu button discards the tooltip permanently, then toggles the menu
            // itself with animation.
            fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tooltip != null) {
                        tooltip.remove();
                        tooltip = null;
                    }
                    fabMenu.toggle(true);
                }
            });
        }

        if (AppApplication.isFeatureEnabled("chat")) {
            ChatNotifications.refreshChatNotifications(); //ensures its initialized
        }
        // These SDK options and the user id are applied before initialize and cache run. The nick
        // is passed only for a logged-in user whose nick is not null.
        Appodeal.disableLocationPermissionCheck();
        Appodeal.setTesting(false);
        Appodeal.setAutoCacheNativeIcons(false);
        Appodeal.setAutoCacheNativeMedia(false);
        if (UserDataSource.isLoggedIn()) {
            String userNick = UserDataSource.getNick();
            if (userNick != null) {
                Appodeal.getUserSettings(this).setUserId(userNick);
            }
        }
        Appodeal.initialize(this, getString(R.string.appodeal), 512);
        Appodeal.cache(this, 512, 4);

        //noinspection ConstantConditions,ConstantConditions
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The tooltip is hidden while the drawer is open and shown again when it closes, except
        // when tab 5 is selected.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
                if (tooltip != null) {
                    tooltip.hide();
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                if (tooltip != null && navigator.getSelectedTab() != 5) {
                    tooltip.show();
                }
            }

            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
        //noinspection ConstantConditions
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps the drawer icons in their own colours instead of one uniform
        // tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            // Starts the Play Billing purchase flow for the in-app product "publi"
                            // through the shared billing client, with this activity as host.
                            case R.id.nav_remove_ads:
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSku("publi")
                                        .setType("inapp")
                                        .build();
                                AppApplication.getBillingClient().launchBillingFlow(MainActivity.this, flowParams);
                                break;
                            case R.id.nav_invite:
                                Intent intent1 = new Intent(MainActivity.this, InviteFriendsActivity.class);
                                startActivity(intent1);
                                break;
                            case R.id.nav_about_us:
                                Intent intent2 = new Intent(MainActivity.this, WebViewActivity.class);
                                // The "section" extra picks which page WebViewActivity shows; the
                                // drawer uses 2 here, 0 for legal conditions and 1 for privacy.
                                intent2.putExtra("section", 2);
                                startActivity(intent2);
                                break;
                            case R.id.nav_contact:
                                UiHelper.sendContactEmail((FragmentActivity) MainActivity.this);
                                break;
                            case R.id.nav_change_lang:
                                // Finds the index of the current locale string in the locales
                                // array so the spinner opens on it, and falls back to 0 when none
                                // matches. With locales {"es", "en", "pt"} and a current locale of
                                // "en", spinnerPosition becomes 1; a current value of "en_US"
                                // matches nothing and gives 0.
                                String[] locales = getResources().getStringArray(R.array.locales);
                                String actualLang = LocaleHelper.getCurrentLocale(MainActivity.this).toString();
                                int spinnerPosition = 0;
                                for (int cnt = 0; cnt < locales.length; cnt++) {
                                    if (actualLang.equals(locales[cnt])) {
                                        spinnerPosition = cnt;
                                        break;
                                    }
                                }
                                // The dialog lists R.array.languages, but onOptionSelected maps
                                // the choice through R.array.locales, so both arrays must have the
                                // same length and order.
                                SpinnerDialog.showSpinnerDialog("lang_spinner", getSupportFragmentManager(), R.string.more_change_lang, R.string.more_change_lang_explanation, R.string.generic_restart, R.array.languages, spinnerPosition, MainActivity.this);
                                break;
                            case R.id.nav_about_this_version:
                                Intent intent = new Intent(MainActivity.this, AboutThisActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.nav_draw:
                                Intent intent3 = new Intent(MainActivity.this, DrawActivity.class);
                                startActivity(intent3);
                                break;
                            case R.id.nav_points:
                                Intent intent4 = new Intent(MainActivity.this, PointsActivity.class);
                                startActivity(intent4);
                                break;
                            case R.id.nav_prizes:
                                Intent intent5 = new Intent(MainActivity.this, RewardsActivity.class);
                                startActivity(intent5);
                                break;
                            case R.id.nav_ranking:
                                Intent intent6 = new Intent(MainActivity.this, RankingActivity.class);
                                startActivity(intent6);
                                break;
                            case R.id.nav_saved_posts:
                                Intent intent7 = new Intent(MainActivity.this, SavedPostsActivity.class);
                                startActivity(intent7);
                                break;
                            case R.id.nav_legal_conditions:
                                Intent intent8 = new Intent(MainActivity.this, WebViewActivity.class);
                                intent8.putExtra("section", 0);
                                startActivity(intent8);
                                break;
                            case R.id.nav_privacy:
                                Intent intent9 = new Intent(MainActivity.this, WebViewActivity.class);
                                intent9.putExtra("section", 1);
                                startActivity(intent9);
                                break;
                            case R.id.nav_account:
                                Intent intent10 = new Intent(MainActivity.this, AccountActivity.class);
                                startActivity(intent10);
                                break;
                            case R.id.nav_logout:
                                // Nothing happens until OK is pressed. OK shows a loading dialog
                                // and runs LogoutTask, which reports back through onLoggedOut or
                                // onError; Cancel just closes the dialog.
                                new AlertDialog.Builder(MainActivity.this)
                                        .setMessage(R.string.session_logout_confirm)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                UiHelper.showLoadingDialog(MainActivity.this, R.string.session_logout_progress);
                                                new LogoutTask(MainActivity.this).execute();
                                            }
                                        })
                                        .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //do nothing
                                            }
                                        })
                                        .show();
                                // The event is tracked when the item is chosen, whether or not the
                                // user then confirms.
                                AppApplication.trackEvent("More", "Menu", "Logout");
                                break;
                        }
                        // Every item, including any id that no case matches, closes the drawer and
                        // reports the selection as handled.
                        drawerLayout.closeDrawers();
                        return true;
                    }
                });
    }

    /**
     * Shows a splash sent with an intent, once per id. Only an id greater than the stored
     * lastSplashId (default 0) is shown: with 3 stored, splash 4 is shown and 4 is saved, while a
     * second splash 4 or a splash 2 is skipped. Ids of 0 or below never show.
     */
    private void showSplash(final Splash splash) {
        if (splash != null) {
            final SharedPreferences prefs = getSharedPreferences("install", MODE_PRIVATE);
            if (splash.getId() > prefs.getInt("lastSplashId", 0)) {
                final View splashView = getLayoutInflater().inflate(R.layout.splash, null, false);
                ((WebView) splashView.findViewById(R.id.webview)).setWebViewClient(new WebViewClient() {
                    // The WebView stays hidden behind the loading view until the HTML content has
                    // finished loading.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        splashView.findViewById(R.id.webview).setVisibility(View.VISIBLE);
                        splashView.findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                });
                ((WebView) splashView.findViewById(R.id.webview)).loadDataWithBaseURL(null, splash.getContent(), "text/html; charset=utf-8", "UTF-8", null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(splashView);
                builder.setCancelable(false);
                // The call-to-action button exists only when the splash carries an app URL;
                // DeepLinks turns that URL into the intent to start.
                if (splash.getAppUrl() != null) {
                    builder.setPositiveButton(splash.getCallToAction(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = DeepLinks.buildIntent(MainActivity.this, splash.getAppUrl());
                            startActivity(intent);
                        }
                    });
                }
                // Closing the splash dismisses it, then shows the medals and points held by
                // AppApplication.
                builder.setNegativeButton(R.string.generic_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getMedalQueue().showMedals(AppApplication.getExtras(), null);
                        UiHelper.showPointsSnackbar(AppApplication.getPoints(), MainActivity.this);
                    }
                });
                builder.show();
                // The id is saved as soon as the dialog is shown, so the splash counts as seen
                // even if the app is closed without pressing either button.
                prefs.edit().putInt("lastSplashId", splash.getId()).apply();
                AppApplication.trackScreen("Splash/" + splash.getId());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_menu, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.search_action).getActionView();
        // Submitted queries go to SearchActivity through its searchable configuration from
        // SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(getApplicationContext(), SearchActivity.class)));
        // Integer.MAX_VALUE lets the expanded search field take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // The platform SearchView's inner text field and buttons are found by their framework
        // resource names, resolved at runtime with getIdentifier, so they can be restyled below.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        int button = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
        int close = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ((EditText)searchView.findViewById(id)).setHint(R.string.search_action);
        ((EditText)searchView.findViewById(id)).setHintTextColor(ContextCompat.getColor(this, R.color.actionBarText));
        ((EditText)searchView.findViewById(id)).setTextColor(ContextCompat.getColor(this, R.color.actionBarText));
        ((ImageView)searchView.findViewById(button)).setImageResource(R.drawable.icon_search);
        ((ImageView)searchView.findViewById(close)).setImageResource(R.drawable.icon_search_close);
        try {
            // Sets TextView's private cursor drawable field by reflection. Any failure, such as
            // the field not existing on the running platform, is ignored and the default cursor
            // stays.
            Field cursorDrawable = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawable.setAccessible(true);
            cursorDrawable.set((TextView)searchView.findViewById(id), R.drawable.cursor);
        } catch (Exception ignored) {

        }

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            public boolean onSuggestionSelect(int position) {
                return false;
            }
            public boolean onSuggestionClick(int position) {
                // Copies column 1 of the selected suggestion row into the query without submitting
                // it (false). Returning true stops the default suggestion handling.
                Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                cursor.moveToPosition(position);
                searchView.setQuery(cursor.getString(1), false);
                return true;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the toolbar logo while the search field is expanded. onClose shows it
                // again and returns false so the view still collapses normally.
                findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                findViewById(R.id.toolbar_logo).setVisibility(View.VISIBLE);
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapses the field after a submit. Returning false leaves the submission itself
                // to SearchView, which sends the query to the searchable activity.
                searchView.setIconified(true);
                searchView.setIconified(true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Uses position 1 of list_menu for the chat item. It is visible only when the chat feature
        // is on and a user is logged in.
        menu.getItem(1).setVisible(AppApplication.isFeatureEnabled("chat") && UserDataSource.isLoggedIn());
        if (AppApplication.isFeatureEnabled("chat")) {
            // chatIcon stays null when chat is disabled, which makes updateChatBadge do nothing.
            chatIcon = (ChatIcon) menu.findItem(R.id.chat_action).getActionView();
            updateChatBadge();
        }

        //debug version is red to be differenced from release one
        if ("release".equals("debug")) {
            findViewById(R.id.toolbar_logo).setBackgroundColor(-65536);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home button hides the tooltip, then toggles the drawer; every other item
        // goes to the superclass.
        if (itemId == android.R.id.home) {
            if (tooltip != null) {
                tooltip.hide();
            }
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        CrashReporter.logMessage(Log.DEBUG,"MainActivity onStart");
        super.onStart();
        // The receiver listens only while started, and onStop unregisters it. The field is null
        // only when onCreate returned early because of reloadRequired.
        if (notificationReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("markNotifiactions");
            intentFilter.addAction("markChatNotifications");
            intentFilter.addAction("closeApp");
            registerReceiver(notificationReceiver, intentFilter);
        }
        // Reselects the current tab unless a profile must be created first or the pending intent
        // will choose a tab itself, by carrying "tab", "login", or "refreshFragments" set to true.
        // A pending intent with only "postId" still lets reselectTab run, while one with "tab"
        // skips it.
        if (!needsProfileCreation() && (pendingIntent == null || (!pendingIntent.hasExtra("tab") && !pendingIntent.hasExtra("login") && (!pendingIntent.hasExtra("refreshFragments") || !pendingIntent.getBooleanExtra("refreshFragments", false))))) {
            navigator.reselectTab();
        }
        // Set before the replay so handleIntent processes the parked intent instead of parking it
        // again.
        resumed = true;
        if (pendingIntent != null) {
            handleIntent(pendingIntent);
            pendingIntent = null;
        }
    }

    @Override
    public void onStop() {
        CrashReporter.logMessage(Log.DEBUG,"MainActivity onStop");
        super.onStop();
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
        // Any intent handled after this point is stored in pendingIntent until the next onStart.
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        CrashReporter.logMessage(Log.DEBUG,"MainActivity onDestroy");
        super.onDestroy();
        // Callbacks arriving after destruction see a null navigator, which the fan-out methods
        // below check before use.
        navigator = null;
        shareManager = null;
        pushManager = null;
    }

    @Override
    public void onVoteResult(int postId, int voteType, ContentFilter filters) {
        // The home list updates its filter for the voted post and the navigator fragment gets the
        // same result. Each target is skipped while its fragment has not been created.
        if (navigator != null && navigator.getHomeFragment() != null) {
            navigator.getHomeFragment().updatePostFilter(postId, voteType, filters);
        }
        if (navigator != null && navigator.getNavigatorFragment() != null) {
            navigator.getNavigatorFragment().onVoteResult(postId, voteType, filters);
        }
    }

    @Override
    public void notifyFollowChanged(String nick, boolean followed, int followingCnt) {
        // A follow change reaches the profile, home and navigator fragments, whichever currently
        // exist, with the same nick, state and count.
        if (navigator != null && navigator.getProfileFragment() != null) {
            navigator.getProfileFragment().notifyFollowChanged(nick, followed, followingCnt);
        }
        if (navigator != null && navigator.getHomeFragment() != null) {
            navigator.getHomeFragment().notifyFollowChanged(nick, followed, followingCnt);
        }
        if (navigator != null && navigator.getNavigatorFragment() != null) {
            navigator.getNavigatorFragment().notifyFollowChanged(nick, followed,followingCnt);
        }
    }

    @Override
    public void onCommentsChanged(int operations, int cnt) {
        // Comment changes update the home list's count and the navigator fragment's post score
        // from the same two values.
        if (navigator != null && navigator.getHomeFragment() != null) {
            navigator.getHomeFragment().updateCommentCount(operations, cnt);
        }
        if (navigator != null && navigator.getNavigatorFragment() != null) {
            navigator.getNavigatorFragment().setPostScore(operations, cnt);
        }
    }

    @Override
    public void onLikeResult(int postId, boolean favorite) {
        // The like state of one post is mirrored into the home list and the navigator fragment,
        // when each exists.
        if (navigator != null && navigator.getHomeFragment() != null) {
            navigator.getHomeFragment().updateLikeState(postId, favorite);
        }
        if (navigator != null && navigator.getNavigatorFragment() != null) {
            navigator.getNavigatorFragment().onLikeResult(postId, favorite);
        }
    }

    @Override
    public boolean onOptionSelected(String tag, int which) {
        // Handles both spinner dialogs by their tag. Other tags are ignored, and the method always
        // returns true.
        if ("post_photo".equals(tag)) {
            Intent intent = new Intent(MainActivity.this, NewPostActivity.class);
            // "which" indexes loadPostTypes again. It matches the names built in handleIntent only
            // while the stored list keeps the same order between the two calls.
            intent.putExtra("postType", (Parcelable) LocalDataStore.loadPostTypes(this).get(which));
            intent.putExtra("attachedPhoto", attachedPhotoUri);
            // Started with request code 659, so onActivityResult handles its result the same way
            // as a post started from the floating menu.
            startActivityForResult(intent, 659);
            // Cleared after starting, so a later spinner choice cannot reuse a stale photo.
            attachedPhotoUri = null;
        } else if ("lang_spinner".equals(tag)) {
            String[] locales = getResources().getStringArray(R.array.locales);
            // Applies the chosen locale, then wipes the listed preference files. commit writes
            // synchronously, so the cleared state is stored before the app restarts.
            LocaleHelper.applyLocaleTo(this, locales[which]);
            getSharedPreferences("versions", MODE_PRIVATE).edit().clear().commit();
            getSharedPreferences("install", MODE_PRIVATE).edit().clear().commit();
            getSharedPreferences("user", MODE_PRIVATE).edit().clear().commit();
            getSharedPreferences("login", MODE_PRIVATE).edit().clear().commit();
            getSharedPreferences("notifications", MODE_PRIVATE).edit().clear().commit();
            getSharedPreferences("draft", MODE_PRIVATE).edit().clear().commit();
            //unregister the device and restart the app
            new UnregisterDeviceParser(new UnregisterDeviceParser.UnregisterCallback() {
                @Override
                public void onUnregistered() {
                    AppApplication.restartApp(MainActivity.this);
                }
            }).execute();
        }
        return true;
    }

    @Override
    public void onSuccess() {
        // Success callback: stores the paidNoAdsSent flag in the "install" preferences.
        getSharedPreferences("install", MODE_PRIVATE).edit().putBoolean("paidNoAdsSent", true).apply();
    }

    @Override
    public void onLoggedOut() {
        // Clears the stored session and closes the loading dialog opened by the logout
        // confirmation. It then starts this activity with refreshFragments, which handleIntent
        // uses to update the bar's login state and drop the cached fragments.
        LoginPresenter.clearSession();
        UiHelper.dismissProgressDialog();
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("refreshFragments", true);
        startActivity(mainIntent);
    }

    @Override
    public void onError(String error) {
        // The error text from a failed callback is shown through the superclass's showMessage.
        showMessage(error);
    }

    @Override
    public void onBackPressed() {
        // The first matching branch wins. An open drawer closes. On tab 4 the press is consumed
        // when the profile fragment's handleBack returns false, and on tab 5 when the posts
        // presenter navigates back. Otherwise a non-default tab returns to the default one, and
        // only on the default tab does the exit confirmation appear.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers();
        } else if (navigator.getSelectedTab() == 4 && navigator.getProfileFragment() != null && !navigator.getProfileFragment().handleBack()) {

        } else if (navigator.getSelectedTab() == 5 && navigator.getNavigatorFragment() != null && navigator.getNavigatorFragment().getPostsPresenter().navigateBack()) {

        } else if (navigator.getSelectedTab() != ContentFactory.getDefaultViewType()) {
            navigator.selectTab(ContentFactory.getDefaultViewType(), true);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.app_exit_sure, getString(R.string.app_name)))
                    .setCancelable(false)
                    .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppApplication.closeApp(MainActivity.this);
                        }
                    })
                    .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    })
                    .show();
        }
    }

    private void handleIntent(Intent intent) {
        // Until onStart sets resumed, the intent is only stored. A later intent overwrites one
        // that is already parked.
        if (!resumed) {
            pendingIntent = intent;
            return;
        }

        // Deep links are sent by broadcast to OpenPushNotificationReceiver, carrying all of this
        // intent's extras.
        if (intent.hasExtra("deeplink")) {
            Intent intent2 = new Intent(this, OpenPushNotificationReceiver.class);
            intent2.setAction("openPushNotification");
            intent2.putExtras(intent);
            sendBroadcast(intent2);
            // Each handled extra is removed because onResume calls this method again with
            // getIntent(), which would otherwise repeat the action on every resume.
            intent.removeExtra("deeplink");
        }
        if (intent.hasExtra("pendingPoints")) {
            UiHelper.showPointsSnackbar((Points) intent.getParcelableExtra("pendingPoints"), this);
            intent.removeExtra("pendingPoints");
        }
        // After a login change the bar's login state is updated, cached fragments are dropped and
        // any open login dialog is hidden.
        if (intent.hasExtra("refreshFragments") && intent.getBooleanExtra("refreshFragments", false)) {
            mainBar.setUserLogged(UserDataSource.isLoggedIn());
            navigator.clearFragments();
            UiHelper.hideLoginDialog(this);
            intent.removeExtra("refreshFragments");
        }
        if (intent.hasExtra("hasNotifications")) {
            mainBar.setBadgeVisible(intent.getBooleanExtra("hasNotifications", false));
            intent.removeExtra("hasNotifications");
        }
        // Recognised values are 4, 2, 0 and 3; any other value, including the -1 default, is
        // dropped together with the extra.
        if (intent.hasExtra("tab")) {
            int tabToSelect = intent.getIntExtra("tab", -1);
            if (tabToSelect == 4) {
                navigator.selectTab(4, false);
            } else if (tabToSelect == 2) {
                navigator.selectTab(2, true);
                setMainBarVisible(false);
            } else if (tabToSelect == 0) {
                // Tab 0 first clears AppApplication's product list and refreshes the home
                // fragment, when it exists, then selects the tab.
                AppApplication.getProducts().clear();
                if (navigator.getHomeFragment() != null) {
                    navigator.getHomeFragment().onRefresh();
                }
                navigator.selectTab(0, true);
            } else if (tabToSelect == 3) {
                navigator.selectTab(3, true);
            }
            intent.removeExtra("tab");
        }
        // From here only one branch runs per call, in this order: splash, view link, shared
        // content, postId, nick, login, category. Extras lower in the chain stay in the intent
        // until a later call, such as the next onResume.
        if (intent.hasExtra("splash")) {
            showSplash((Splash) intent.getParcelableExtra("splash"));
            intent.removeExtra("splash");
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            // A link that DeepLinks cannot turn into an intent is dropped without opening
            // anything.
            Intent target = DeepLinks.buildIntent(this, intent.getDataString());
            if (target != null) {
                startActivity(target);
            }
            // The action and data are cleared so the same link is not opened again on the next
            // resume.
            intent.setAction("");
            intent.setData(null);
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            if (UserDataSource.isLoggedIn()) {
                // The shared stream waits in attachedPhotoUri while the user picks a post type in
                // the "post_photo" spinner, whose answer arrives in onOptionSelected. The names
                // are listed in loadPostTypes order, starting at position 0.
                Uri attachedPhoto = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (attachedPhoto != null) {
                    attachedPhotoUri = attachedPhoto;
                    ArrayList<PostType> allowedTypes = LocalDataStore.loadPostTypes(this);
                    String[] postTypes = new String[allowedTypes.size()];
                    for (int cnt = 0; cnt < allowedTypes.size(); cnt++) {
                        postTypes[cnt] = allowedTypes.get(cnt).getName();
                    }
                    SpinnerDialog.showSpinnerDialog("post_photo", getSupportFragmentManager(), R.string.publish_attached_photo, R.string.publish_select_post_type, R.string.generic_ok, postTypes, 0, this);
                }
            } else {
                UiHelper.showLoginDialog(this);
            }
            // Cleared whether or not the user is logged in, so the share is offered only once.
            intent.setAction("");
            intent.removeExtra(Intent.EXTRA_STREAM);
        } else if (intent.hasExtra("postId")) {
            Intent intent2 = new Intent(MainActivity.this, FullPostActivity.class);
            intent2.putExtra("postId", intent.getIntExtra("postId", -1));
            // Request code 7669 is not matched in onActivityResult, so its result goes to the
            // superclass.
            startActivityForResult(intent2, 7669);
            intent.removeExtra("postId");
        } else if (intent.hasExtra("nick")) {
            // A link to the logged-in user's own nick opens the profile tab instead of
            // UserActivity.
            if (UserDataSource.isNick(intent.getStringExtra("nick"))) {
                navigator.selectTab(4, false);
            } else {
                Intent intent2 = new Intent(MainActivity.this, UserActivity.class);
                intent2.putExtra("nick", intent.getStringExtra("nick"));
                startActivityForResult(intent2, 7669);
            }
            intent.removeExtra("nick");
        } else if (intent.hasExtra("login")) {
            // Switches to tab 3 and, when the logged-out fragment exists, starts the requested
            // provider. A login value other than "google" or "facebook" only switches tabs.
            navigator.selectTab(3, false);
            if (navigator.getLoggedOutFragment() != null) {
                if ("google".equals(intent.getStringExtra("login"))) {
                    navigator.getLoggedOutFragment().loginWithGoogle();
                } else if ("facebook".equals(intent.getStringExtra("login"))) {
                    navigator.getLoggedOutFragment().loginWithFacebook();
                }
            }
            intent.removeExtra("login");
        } else if (intent.hasExtra("category")) {
            navigator.selectTab(5, false);
            if (navigator.getNavigatorFragment() != null) {
                // A missing category extra passes -1 to the filter.
                navigator.getNavigatorFragment().applyFilter(intent.getIntExtra("category", -1));
            }
            intent.removeExtra("category");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() in onResume keeps returning the launch intent
        // while this one is handled now or parked.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        CrashReporter.logMessage(Log.DEBUG,"MainActivity onResume");
        super.onResume();
        // Everything below is skipped when the superclass requires a reload, matching the early
        // return in onCreate.
        if (reloadRequired) {
            return;
        }

        //log out of facebook when the app session is not logged
        if (!UserDataSource.isLoggedIn() && AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        if (AppApplication.isFeatureEnabled("chat")) {
            updateChatBadge();
        }
        // Drawer entries follow the login state and feature flags on every resume, so a login or
        // logout done elsewhere shows when the user comes back.
        boolean userLogged = UserDataSource.isLoggedIn();
        navigationView.getMenu().findItem(R.id.nav_account).setVisible(userLogged);
        navigationView.getMenu().findItem(R.id.nav_logout).setVisible(userLogged);
        navigationView.getMenu().findItem(R.id.nav_points).setVisible(userLogged && AppApplication.isFeatureEnabled("points"));
        navigationView.getMenu().findItem(R.id.nav_saved_posts).setVisible(userLogged && AppApplication.isFeatureEnabled("saved_posts"));
        navigationView.getMenu().findItem(R.id.nav_ranking).setVisible(AppApplication.isFeatureEnabled("rankings"));
        navigationView.getMenu().findItem(R.id.nav_prizes).setVisible(AppApplication.isFeatureEnabled("rewards"));
        navigationView.getMenu().findItem(R.id.nav_draw).setVisible(AppApplication.isFeatureEnabled("draws"));

        // Without a profile the user is sent to CreateProfileActivity, and intents wait for a
        // later resume. Otherwise queued medals and points are shown, then the current intent is
        // processed.
        if (needsProfileCreation()) {
            Intent intent = new Intent(this, CreateProfileActivity.class);
            startActivity(intent);
        } else {
            getMedalQueue().showMedals(AppApplication.getExtras(), null);
            UiHelper.showPointsSnackbar(AppApplication.getPoints(), this);
            handleIntent(getIntent());
        }
        // recordShare runs on every resume that gets past the reloadRequired check.
        pushManager.recordShare();
    }

    private boolean needsProfileCreation() {
        // True when no user is logged in and "omitCreateProfile" is unset or false in the
        // "install" preferences.
        return !UserDataSource.isLoggedIn() && !getSharedPreferences("install", MODE_PRIVATE).getBoolean("omitCreateProfile", false);
    }

    @Override
    public void onPointsChanged(Points result, int operations) {
        // The points result and operations are not used. Boot permissions are checked only for
        // logged-in users with chat enabled.
        if (AppApplication.isFeatureEnabled("chat") && UserDataSource.isLoggedIn()) {
            BootPermissionPrompt.checkBootPermissions(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CrashReporter.logMessage(Log.DEBUG,"MainActivity onActivityResult " + requestCode + " " + resultCode);
        // Request codes 125, 200 and 201 go to the profile fragment when it exists. 659 is the
        // new-post result and 1001 carries purchase data; every other code goes to the superclass.
        if (requestCode == 125 || requestCode == 200 || requestCode == 201) {
            if (navigator != null && navigator.getProfileFragment() != null) {
                navigator.getProfileFragment().onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 659) {
            // Result 345 or 346 resets to the home tab, removes the tooltip for good and detaches
            // both floating-menu listeners. It then shows any points the result carries.
            if (resultCode == 345 || resultCode == 346) {
                resetToHomeTab();
                if (tooltip != null) {
                    tooltip.hide();
                    tooltip.remove();
                    tooltip = null;
                    fabMenu.setOnMenuButtonClickListener(null);
                    fabMenu.setOnMenuToggleListener(null);
                }
                if (data != null && data.hasExtra("pendingPoints")) {
                    UiHelper.showPointsSnackbar((Points) data.getParcelableExtra("pendingPoints"), this);
                }
            }
            // 346 prepares ContentFactory again. Any other result, including a cancelled one,
            // shows the share dialog when a user profile is available and shareDialogNoMore is not
            // set.
            if (resultCode == 346) {
                ContentFactory.prepare(this);
            } else if (AppApplication.getUserProfile() != null && !getSharedPreferences("user", MODE_PRIVATE).getBoolean("shareDialogNoMore", false)) {
                ShareDialog2.showShareDialog(getSupportFragmentManager(), pushManager, AppApplication.getUserProfile(), AppApplication.getUserPoints());
            }
            // Clears the profile and points in AppApplication once the share dialog has been given
            // them.
            AppApplication.setUserData((Post) null, (Points) null);
        } else if (requestCode == 1001) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                try {
                    // The purchase JSON's productId decides the outcome. Only "publi" turns ads
                    // off, and for a logged-in user it is also reported through
                    // InAppPurchaseParser with this activity as callback. Malformed JSON is logged
                    // and ignored.
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    JSONObject json = new JSONObject(purchaseData);
                    String productId = json.getString("productId");
                    if (productId.equals("publi")) {
                        AppApplication.setAdsDisabled(true);
                        CrashReporter.logMessage(Log.INFO,"You have bought the " + productId);
                        if (UserDataSource.isLoggedIn()) {
                            InAppPurchaseParser parser = new InAppPurchaseParser(this, productId);
                            parser.execute();
                        }
                    }
                } catch (JSONException e) {
                    CrashReporter.logException(e);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDeleted() {
        // On the home tab a delete resets and refreshes it. On tab 4 the profile's posts reload.
        // Other tabs need nothing here.
        if (navigator.getSelectedTab() == 0) {
            resetToHomeTab();
        } else if (navigator.getSelectedTab() == 4 && navigator.getProfileFragment() != null) {
            navigator.getProfileFragment().refreshPosts();
        }
    }

    private void resetToHomeTab() {
        // When the activity is not started, the reset is sent as an intent with tab 0, so
        // handleIntent performs it once the activity is visible again.
        if (resumed) {
            if (navigator.getHomeFragment() != null) {
                navigator.getHomeFragment().onRefresh();
            }
            navigator.selectTab(0, true);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("tab", 0);
            startActivity(intent);
        }
    }

    /**
     * Returns the ShareController built in onCreate, or null after onDestroy.
     */
    public ShareController getPushManager() {
        return pushManager;
    }

    /**
     * Returns the FollowPresenter built in onCreate, or null after onDestroy.
     */
    public FollowPresenter getShareManager() {
        return shareManager;
    }

    public void setMainBarVisible(boolean visible) {
        mainBar.setBadgeVisible(visible);
    }

    public void animateFabMenu(boolean full, boolean fullscreen) {
        // Outside fullscreen the change is immediate. Any queued delayed show is cancelled, a
        // running animation is cancelled, and the state jumps straight to 2 or 3 with the tooltip
        // following the menu.
        if (!fullscreen) {
            if (delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
                delayHandler = null;
            }
            if (fabMenu.getAnimation() != null) {
                fabMenu.getAnimation().cancel();
            }
            if (full) {
                fabMenu.showMenu(false);
                if (tooltip != null) {
                    tooltip.show();
                }
                fabAnimationState = 2;
            } else {
                fabMenu.hideMenu(false);
                if (tooltip != null) {
                    tooltip.hide();
                }
                fabAnimationState = 3;
            }
            return;
        }
        //skip when already animating or already in the requested state
        if ((full && fabAnimationState == 0) || (fabAnimationState == 1 && !full) || (full && fabAnimationState == 2) || (!full && fabAnimationState == 3)) {
            return;
        }
        // For a show from state 3: the state becomes 0 at once, fab_left plays after 1500 ms, and
        // its end sets 2. A hide requested during the delay sets 1 and removes the queued
        // runnable, so the show never starts.
        if (full) { //shown after a delay
            fabAnimationState = 0;
            delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fab_left);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The menu is made visible as the slide-in starts, so the animation
                            // runs on a visible view.
                            fabMenu.showMenu(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (tooltip != null) {
                                tooltip.show();
                            }
                            delayHandler = null;
                            // Moves to shown only if no hide has begun meanwhile; a hide started
                            // during the slide-in leaves state 1 in place.
                            if (fabAnimationState == 0) {
                                fabAnimationState = 2;
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    fabMenu.startAnimation(animation);
                }
            }, 1500);
        } else {
            // Any queued delayed show is cancelled first, so a quick hide right after a show
            // request does not bring the menu back.
            fabAnimationState = 1;
            if (delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
                delayHandler = null;
            }
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fab_right);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The tooltip disappears as soon as the slide-out starts instead of lingering
                    // until the end.
                    if (tooltip != null) {
                        tooltip.hide();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fabMenu.hideMenu(false);
                    // Same guard as the show path: hidden is recorded only if no newer show
                    // request changed the state.
                    if (fabAnimationState == 1) {
                        fabAnimationState = 3;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            fabMenu.startAnimation(animation);
        }
    }

    public void collapseFabMenu() {
        // Closes the menu's open buttons without animation.
        fabMenu.close(false);
    }

    private void startNewPost(PostType type) {
        // Logged-out users get the login dialog and no post starts.
        if (!UserDataSource.isLoggedIn()) {
            UiHelper.showLoginDialog(this);
            return;
        }
        final Intent intent = new Intent(AppApplication.getContext(), NewPostActivity.class);
        intent.putExtra("postType", type);

        if (getSharedPreferences("draft", MODE_PRIVATE).contains("type") && getSharedPreferences("draft", MODE_PRIVATE).contains("template")) { //prompt user to ask for what option executes
            // Looks up the draft's stored type id. If no such type exists, the draft is left
            // untouched and a fresh post starts.
            final PostType draftType = LocalDataStore.getPostType(this, getSharedPreferences("draft", MODE_PRIVATE).getInt("type", -1));
            if (draftType != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                // For a draft of the same type, Cancel keeps everything and starts nothing, No
                // discards the draft and starts fresh, and Yes opens the post with the draft's
                // stored template, using the type's first template as the default.
                if (draftType.getId() == type.getId()) {
                    builder.setMessage(R.string.publish_draft_exists_same);
                    builder.setNeutralButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.generic_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getSharedPreferences("draft", MODE_PRIVATE).edit().clear().apply();
                            startActivityForResult(intent, 659);
                            AppApplication.trackEvent("Draft", "Discard on load");
                        }
                    });
                    builder.setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            intent.putExtra("draftTemplate", getSharedPreferences("draft", MODE_PRIVATE).getInt("template", draftType.getTemplates().get(0)));
                            startActivityForResult(intent, 659);
                            AppApplication.trackEvent("Draft", "Load");
                        }
                    });
                } else {
                    // For a draft of another type, No keeps the draft and starts nothing, and Yes
                    // discards it and starts the chosen type.
                    builder.setMessage(getString(R.string.publish_draft_exists_other, draftType.getName()));
                    builder.setNegativeButton(R.string.generic_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getSharedPreferences("draft", MODE_PRIVATE).edit().clear().apply();
                            startActivityForResult(intent, 659);
                            AppApplication.trackEvent("Draft", "Discard on load");
                        }
                    });
                }
                builder.show();
            } else {
                // All three start paths use request code 659, so onActivityResult handles the
                // outcome in one place.
                startActivityForResult(intent, 659);
            }
        } else {
            startActivityForResult(intent, 659);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 749 goes to the home fragment when it exists. Every other code, and 749 when home
        // is missing, goes to the profile fragment if present; otherwise the result is dropped.
        if (requestCode == 749 && navigator.getHomeFragment() != null) {
            navigator.getHomeFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (navigator.getProfileFragment() != null) {
            navigator.getProfileFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void updateChatBadge() {
        // The count comes from the "global" key of the chat_notifications preferences, 0 when
        // unset. Nothing happens while the chat icon has not been created.
        if (chatIcon != null) {
            SharedPreferences prefs = getSharedPreferences("chat_notifications", Context.MODE_PRIVATE);
            chatIcon.setCount(prefs.getInt("global", 0));
        }
    }

    /**
     * Receives the three actions registered in onStart, and only while the activity is started.
     * The action strings here must match the filter's strings exactly.
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "markNotifiactions":
                    // mainBar is null when onCreate returned early, so the badge update is skipped
                    // then.
                    if (mainBar != null) {
                        mainBar.setBadgeVisible(true);
                    }
                    break;
                case "markChatNotifications":
                    updateChatBadge();
                    break;
                case "closeApp":
                    // Closes the app through AppApplication, with this activity passed as the one
                    // to finish from.
                    AppApplication.closeApp(MainActivity.this);
                    break;
            }
        }
    }
}
