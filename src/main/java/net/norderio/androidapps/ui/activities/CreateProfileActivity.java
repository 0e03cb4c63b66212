/*
 * Takes a user through profile completion one ProfileStep fragment at a time in a shared
 * container, with the Omit and Next buttons delegating to the current step. The step methods chain
 * forward: nick/email, knowledge, image, suggested friends, welcome post, then splash. Each step
 * jumps ahead when its data is missing and lights its page-indicator dot. ProfilePresenter holds
 * the profile data, while templatingIds is loaded once in the background and is needed only by the
 * welcome-post step. The screen is left either through openMainTab or when onPointsChanged reports
 * achievement 1; Back is ignored.
 */
package net.norderio.androidapps.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.data.net.chat.SayWelcomeTask;
import net.norderio.androidapps.data.net.templating.PictureIdsParser;
import net.norderio.androidapps.definition.ContentFilter;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.PostType;
import net.norderio.androidapps.ui.fragments.createprofile.ProfileImageFragment;
import net.norderio.androidapps.ui.fragments.createprofile.ProfileKnowledgeFragment;
import net.norderio.androidapps.ui.fragments.createprofile.ProfileNickFragment;
import net.norderio.androidapps.ui.fragments.createprofile.ProfileSplashFragment;
import net.norderio.androidapps.ui.fragments.createprofile.ProfileStep;
import net.norderio.androidapps.ui.fragments.createprofile.ProfileSuggestedFragment;
import net.norderio.androidapps.ui.fragments.newpost.EventFragment;
import net.norderio.androidapps.ui.presenters.ProfilePresenter;
import net.norderio.androidapps.util.CrashReporter;

public class CreateProfileActivity extends ActionsActivity {

  private ProfilePresenter profileManager;
  private ProfileStep currentPage;
  /**
   * Remains null until PictureIdsParser calls onLoaded; onEmpty leaves it null. If it is still
   * null or empty when the welcome-post step comes up, the splash is shown instead.
   */
  private ArrayList<Integer> templatingIds = null;

  public CreateProfileActivity() {
    this.handlePendingPoints = false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    CrashReporter.logMessage(Log.INFO, "onCreate CreateProfileActivity");

    // A logged-in user whose profile is complete has nothing to fill in, so the activity finishes
    // before any layout is set.
    if (UserDataSource.isLoggedIn() && !AppApplication.getConfig().isProfileIncomplete()) {
      finish();
      return;
    }
    setContentView(R.layout.activity_create_profile);
    this.rootView = findViewById(R.id.root_view);
    
    profileManager = new ProfilePresenter(this);


    rootView.findViewById(R.id.omit_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // currentPage stays null until the first showFragment, so an early tap does nothing.
        if (currentPage != null)
          currentPage.omit();
      }
    });

    rootView.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (currentPage != null)
          currentPage.save();
      }
    });

    // Load only templatingIds 1 time.
    new PictureIdsParser(new PictureIdsParser.PictureIdsCallback() {

      @Override
      public void onLoaded(ArrayList<Integer> pictureIds) {
        templatingIds = pictureIds;
      }

      @Override
      public void onEmpty() {

      }
    }, 10).execute();
  }


  @Override
  protected void onStart() {
    super.onStart();
    CrashReporter.logMessage(Log.INFO, "onStart CreateProfileActivity");
  }

  @Override
  protected void onResume() {
    super.onResume();
    CrashReporter.logMessage(Log.INFO, "onResume CreateProfileActivity");
  }

  @Override
  protected void onPause() {
    super.onPause();
    CrashReporter.logMessage(Log.INFO, "onPause CreateProfileActivity");
  }

  @Override
  protected void onStop() {
    super.onStop();
    CrashReporter.logMessage(Log.INFO, "onStop CreateProfileActivity");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    CrashReporter.logMessage(Log.INFO, "onDestroy CreateProfileActivity");
  }

  @Override
  public void onPointsChanged(Points newPoints, int achievement) {
    // Only achievement 1 leaves the flow, opening tab 0 of MainActivity.
    if (achievement == 1) {
      openMainTab(0);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results reach the current step only when it is an image or event fragment, and super still
    // runs afterwards.
    if (currentPage instanceof ProfileImageFragment)
      ((ProfileImageFragment) currentPage).onActivityResult(requestCode, resultCode, data);
    if (currentPage instanceof EventFragment)
      ((EventFragment) currentPage).onActivityResult(requestCode, resultCode, data);

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    if (currentPage instanceof ProfileImageFragment)
      ((ProfileImageFragment) currentPage).onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Left empty, so Back does nothing during profile completion.
   */
  @Override
  public void onBackPressed() {
  }


  @Override
  public void notifyFollowChanged(String userId, boolean following, int numFollowers) {
    if (currentPage instanceof ProfileSuggestedFragment)
      ((ProfileSuggestedFragment) currentPage).notifyFollowChanged(userId, following, numFollowers);
  }

  @Override
  public void onVoteResult(int postId, int newVoteValue, ContentFilter newVotedFilter) {

  }

  @Override
  public void onLikeResult(int newLikeValue, boolean newLikedState) {

  }

  @Override
  protected void onCommentsChanged(int postId, int servicesCount) {

  }

  public void showNickEmailStep() {
    if (AppApplication.getConfig().isNickEmailRequired()) {
      showFragment(new ProfileNickFragment());
      AppApplication.trackScreen("Complete profile: Nick and email");
    } else
      showKnowledgeStep();
  }

  public void showError(String errorMessage) {
    new android.support.v7.app.AlertDialog.Builder(this)
        .setMessage(errorMessage)
        .setCancelable(false)
        .setPositiveButton(R.string.generic_try_again, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            // Try Again closes the dialog and restarts the presenter through start().
            profileManager.start();
          }
        })
        .show();
  }

  /**
   * Every ProfileStep passed here must also be a Fragment, or the cast fails. INVISIBLE keeps
   * Omit's space in the layout when a step cannot be skipped.
   */
  private void showFragment(ProfileStep profileStep) {
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, (Fragment) profileStep)
        .commitNowAllowingStateLoss();
    currentPage = profileStep;

    rootView.findViewById(R.id.omit_button)
        .setVisibility(currentPage.isSkippable() ? View.VISIBLE : View.INVISIBLE);
  }

  public void showKnowledgeStep() {
    // The knowledge step appears only when there are exactly three categories; otherwise the flow
    // goes straight to the image step. Dot 1 is marked either way.
    if (profileManager.getCategories() == null || profileManager.getCategories().length != 3) {
      showImageStep();
    } else {
      showFragment(new ProfileKnowledgeFragment());
      AppApplication.trackScreen("Complete profile: Knowledge");
    }
    ((LinearLayout) rootView.findViewById(R.id.page_indicator)).getChildAt(1).setBackgroundResource(R.drawable.indicator_page_shown);
  }

  public void showImageStep() {
    // Friend loading starts here, ahead of the suggested-friends step, which reads getFriends and
    // skips itself when that is null or empty.
    profileManager.loadFacebookFriends();

    showFragment(new ProfileImageFragment());
    ((LinearLayout) rootView.findViewById(R.id.page_indicator)).getChildAt(2).setBackgroundResource(R.drawable.indicator_page_shown);
    AppApplication.trackScreen("Complete profile: Image");
  }

  public void showSuggestedFriendsStep() {
    if (profileManager.getFriends() == null || profileManager.getFriends().isEmpty()) {
      showWelcomePostStep();
    } else {
      showFragment(new ProfileSuggestedFragment());
      AppApplication.trackScreen("Complete profile: Suggested Friends");
    }
    ((LinearLayout) rootView.findViewById(R.id.page_indicator)).getChildAt(3).setBackgroundResource(R.drawable.indicator_page_shown);
  }

  public void showWelcomePostStep() {
    // A welcome post needs a profile image with a URL and at least one templating id; otherwise
    // the splash is shown.
    if (profileManager.getProfile().getImage() == null || profileManager.getProfile().getImage().getUrl() == null ||
        templatingIds == null || templatingIds.isEmpty()) {
      showWelcomeSplash();
    } else {
      PostType postType = LocalDataStore.getPostType(this, 10);

      if (postType != null) {
        postType.setTemplate(7);
        // The post type and ids go into this activity's own intent as extras rather than into
        // fragment arguments.
        getIntent().putExtra("postType", postType);
        getIntent().putExtra("templatingIds", templatingIds);

        showFragment(new EventFragment());
        AppApplication.trackScreen("Complete profile: Publish Welcome Post");
      } else {
        // A missing post type also falls back to the splash, and dot 4 is marked on both paths.
        showWelcomeSplash();
      }
    }
    ((LinearLayout) rootView.findViewById(R.id.page_indicator)).getChildAt(4).setBackgroundResource(R.drawable.indicator_page_shown);
  }

  public void showWelcomeSplash() {
    // Marks both dots 4 and 5, so the indicator is full even when the welcome post was skipped,
    // and Next is relabelled End.
    showFragment(new ProfileSplashFragment());
    ((LinearLayout) rootView.findViewById(R.id.page_indicator)).getChildAt(4).setBackgroundResource(R.drawable.indicator_page_shown);
    ((LinearLayout) rootView.findViewById(R.id.page_indicator)).getChildAt(5).setBackgroundResource(R.drawable.indicator_page_shown);
    AppApplication.trackScreen("Complete profile: Welcome Splash");

    ((TextView) rootView.findViewById(R.id.next_button)).setText(R.string.generic_end);
  }

  public ProfilePresenter getProfileManager() {
    return profileManager;
  }

  public void openMainTab(int tab) {
    // Starts the welcome task, opens MainActivity on the given tab with refreshFragments, and
    // finishes so Back cannot return to this flow.
    new SayWelcomeTask().execute();
    Intent intent = new Intent(this, MainActivity.class);
    intent.putExtra("refreshFragments", true);
    intent.putExtra("tab", tab);
    startActivity(intent);
    finish();
  }
}
