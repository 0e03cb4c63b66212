/*
 * Renders one user's profile page inside a parent ProfileFragment and routes user actions to a
 * UserProfilePresenter. bind must run first, since it creates the presenter for the username. The
 * presenter then pushes data back through showProfile, which caches the profile and rebuilds every
 * section from it. onResume replays that cached copy. An editable profile gets edit, avatar-change
 * and invite controls. Any other profile gets follow, chat, report, block and medals instead.
 * Results of blocking, reporting, editing and photo changes come back through onBlockResult,
 * showReportSuccess, onActivityResult and onImageSelected, which reload via presenter.start or
 * close the activity.
 */
package net.norderio.androidapps.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.definition.Attribute;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.ChangeProfileActivity;
import net.norderio.androidapps.ui.activities.ChatActivity;
import net.norderio.androidapps.ui.activities.InviteFriendsActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.custom_views.FollowButton;
import net.norderio.androidapps.ui.dialogs.SpinnerDialog;
import net.norderio.androidapps.ui.presenters.ImageChooserPresenter;
import net.norderio.androidapps.ui.presenters.UserProfilePresenter;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.UiHelper;

public class ProfileMainFragment extends BaseProfileFragment
        implements SpinnerDialog.OptionSelectedListener, ImageChooserPresenter.ImageListener {

    /**
     * Last profile passed to showProfile, null until the first load. The private setup helpers
     * read this field rather than a parameter, so it must be assigned before they run.
     */
    private UserProfile profile;
    /**
     * Created in onActivityCreated; onActivityResult checks for null because results can arrive
     * before that.
     */
    private ImageChooserPresenter imagePicker = null;

    /**
     * Creates the presenter for this username. Any presenter call made before bind would hit an
     * unset presenter field.
     */
    @Override
    public void bind(ProfileFragment fragment, String username) {

        super.bind(fragment, username);
        presenter = new UserProfilePresenter(this, username);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_profile_main, container, false);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipable_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The chooser is attached to the parent of the root_view found from the window's root
        // view, not to this fragment's own layout. The -1 is passed through unchanged.
        imagePicker = new ImageChooserPresenter(this, (BaseActivity) getActivity(),
                (ViewGroup) rootView.getRootView().findViewById(R.id.root_view).getParent(), -1);
        imagePicker.setSquareCrop(true);

        // Only inside MainActivity, the extra-data list gets a bottom margin of 74 dp; for
        // example, density 2.0 gives 148 px.
        if (getActivity() instanceof MainActivity) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) rootView.findViewById(R.id.profile_additional_data_layout).getLayoutParams();
            params.bottomMargin = (int) (74 * AppApplication.getDensity());
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Redraws from the cached profile. Before the first result arrives, nothing is drawn here.
        if (profile != null) {
            showProfile(profile);
        }
    }

    public void showProfile(UserProfile profile) {

        // When detached, the profile is neither stored nor shown, so onResume cannot replay a
        // result that arrived then.
        if (getActivity() == null) {
            return;
        }

        this.profile = profile;
        rootView.setVisibility(View.VISIBLE);
        // Rebuilds the host's options menu now that profile data is available.
        getActivity().invalidateOptionsMenu();

        ((TextView) rootView.findViewById(R.id.user_name)).setText("@" + profile.getNick());
        rootView.findViewById(R.id.verified_icon).setVisibility(profile.hasBadge() ? View.VISIBLE : View.GONE);
        // Each helper rebuilds one section from this.profile, which was just assigned above;
        // setupActions alone takes the profile as an argument.
        setupPoints();
        setupActions(profile);
        setupSocialLinks();
        setupReport();
        setupInvite();
        setupMedals();

        // A profile with its own image loads it remotely; otherwise a bundled avatar drawable is
        // used.
        if (profile.hasImage()) {
            loadProfileImage();
        } else {
            loadAvatar();
        }

        TextView text = (TextView) rootView.findViewById(R.id.extra_bio);
        // Three cases. A non-empty bio is shown left-aligned in text color. Otherwise, when isNick
        // accepts the nick, a centered hint asking to complete the profile is shown. Otherwise the
        // field is hidden.
        if (profile.getBio() != null && !profile.getBio().isEmpty()) {
            text.setText(profile.getBio());
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.text));
            text.setGravity(Gravity.LEFT);
            text.setVisibility(View.VISIBLE);
        } else if (UserDataSource.isNick(profile.getNick())) {
            text.setText(getString(R.string.profile_complete_info));
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.hint));
            text.setGravity(Gravity.CENTER);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }

        if (profile.getWebsite() != null && !profile.getWebsite().isEmpty()) {
            rootView.findViewById(R.id.extra_url).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.extra_url)).setText(profile.getWebsite());
            // A new listener is set on each showProfile call, replacing the previous one.
            rootView.findViewById(R.id.extra_url).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read back from the view and parsed as is, not taken
                    // from profile.
                    String url = ((TextView) rootView.findViewById(R.id.extra_url)).getText().toString();
                    UiHelper.openLink(getActivity(), url);
                }
            });
        } else {
            rootView.findViewById(R.id.extra_url).setVisibility(View.GONE);
        }

        if (profile.getCity() != null && !profile.getCity().isEmpty()) {
            rootView.findViewById(R.id.user_city_layout).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.user_city)).setText(profile.getCity());
        } else {
            rootView.findViewById(R.id.user_city_layout).setVisibility(View.GONE);
        }

        if (profile.getAttributes() != null && profile.getAttributes().size() > 0) {
            ViewGroup linearLayout = (ViewGroup) rootView.findViewById(R.id.profile_additional_data_layout);
            // Rows are cleared before re-adding, so repeated showProfile calls don't duplicate
            // them.
            linearLayout.removeAllViews();

            int count = 0;
            for (Attribute extraData : profile.getAttributes()) {
                if (!TextUtils.isEmpty(extraData.getValue())) {
                    View view = LayoutInflater.from(getActivity())
                            .inflate(R.layout.row_profile_additional_data, linearLayout, false);
                    ((TextView) view.findViewById(R.id.profile_additional_data_label)).setText(extraData.getLabel());
                    ((TextView) view.findViewById(R.id.profile_additional_data_value)).setText(extraData.getValue());

                    // count only advances for rows actually added, so shading alternates over
                    // visible rows. For example, values A, empty, B, C give A unshaded, B shaded
                    // and C unshaded.
                    if (count++ % 2 != 0) {
                        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.extraAttributeBackground));
                    }
                    linearLayout.addView(view);
                }
            }
        }
    }

    /**
     * The bundled drawable id is boxed so Glide loads it as a resource id. Only an editable
     * profile shows the add-avatar drawable and opens the chooser on tap.
     */
    public void loadAvatar() {

        Glide.with(this).load(Integer.valueOf(profile.isEditable() ? R.drawable.avatar_add : R.drawable.avatar))
                .apply(new RequestOptions().circleCrop())
                .into((ImageView) rootView.findViewById(R.id.user_image));

        if (profile.isEditable()) {
            rootView.findViewById(R.id.user_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imagePicker.showImageChooser();
                }
            });
        }
    }

    /**
     * On an editable profile, tapping opens the image chooser. On any other profile, tapping zooms
     * the HD image when one exists and the regular image otherwise.
     */
    public void loadProfileImage() {

        net.norderio.androidapps.util.ImageLoader
                .loadAvatarInFragment(profile.getImage(), this, (ImageView) rootView.findViewById(R.id.user_image));

        if (profile.isEditable()) {
            rootView.findViewById(R.id.user_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imagePicker.showImageChooser();
                }
            });
        } else {
            rootView.findViewById(R.id.user_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (profile.hasImageHd()) {
                        profileFragment.showZoomedPhoto(profile.getImageHd());
                    } else {
                        profileFragment.showZoomedPhoto(profile.getImage());
                    }
                }
            });
        }
    }

    public void setFollowing(boolean following) {
        ((FollowButton) rootView.findViewById(R.id.follow_button)).setFollowing(following);
    }

    /**
     * An editable profile shows only the edit button. Other profiles show follow and chat, each
     * gated by its own feature flag.
     */
    public void setupActions(final UserProfile user) {

        if (user.isEditable()) {
            rootView.findViewById(R.id.chat_button).setVisibility(View.GONE);
            rootView.findViewById(R.id.follow_button).setVisibility(View.GONE);

            rootView.findViewById(R.id.edit_button).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChangeProfileActivity.class);
                    // Request code 763 is matched in onActivityResult to reload the profile after
                    // editing.
                    startActivityForResult(intent, 763);
                }
            });
        } else {
            rootView.findViewById(R.id.edit_button).setVisibility(View.GONE);

            if (AppApplication.isFeatureEnabled("follow")) {
                rootView.findViewById(R.id.follow_button).setVisibility(View.VISIBLE);
                ((FollowButton) rootView.findViewById(R.id.follow_button)).setFollowing(user.isFollowing());
                rootView.findViewById(R.id.follow_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Following goes through the parent fragment's profile controller, not
                        // this fragment's presenter.
                        profileFragment.getProfileController().sendFollow(user, 2);
                    }
                });
            } else {
                rootView.findViewById(R.id.follow_button).setVisibility(View.GONE);
            }

            if (AppApplication.isFeatureEnabled("chat")) {
                rootView.findViewById(R.id.chat_button).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.chat_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged-out users get the login dialog instead of the chat.
                        if (UserDataSource.isLoggedIn()) {
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("conversationWithUser", user.getId());
                            startActivity(intent);
                            AppApplication.trackEvent("Profile", "Open chat");
                        } else {
                            UiHelper.showLoginDialog((BaseActivity) getActivity());
                        }
                    }
                });
            } else {
                rootView.findViewById(R.id.chat_button).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The invite section appears only on an editable profile.
     */
    private void setupInvite() {

        if (profile.isEditable()) {
            rootView.findViewById(R.id.invite_layout).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.invite_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
                }
            });
        } else {
            rootView.findViewById(R.id.invite_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Report and block are hidden on an editable profile and offered on every other profile. Both
     * require a logged-in user and otherwise show the login dialog.
     */
    private void setupReport() {

        if (profile.isEditable()) {
            rootView.findViewById(R.id.report_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.report_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.report_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserDataSource.isLoggedIn()) {
                        // The tag report_user_spinner is what onOptionSelected matches to send the
                        // report.
                        SpinnerDialog.showSpinnerDialog("report_user_spinner", getFragmentManager(), 0,
                                R.string.report_user_confirm, R.string.report_user, R.array.report_causes, 0,
                                ProfileMainFragment.this);
                    } else {
                        UiHelper.showLoginDialog((BaseActivity) getActivity());
                    }
                }
            });

            rootView.findViewById(R.id.block_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserDataSource.isLoggedIn()) {
                        new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.block_confirmation, username))
                                .setCancelable(false)
                                .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Hides the profile content while the block request runs;
                                        // the outcome arrives through onBlockResult.
                                        setRefreshing(true);
                                        ((UserProfilePresenter) presenter).blockUser(username);
                                    }
                                })
                                .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).show();
                    } else {
                        UiHelper.showLoginDialog((BaseActivity) getActivity());
                    }
                }
            });
        }
    }

    /**
     * Disabled points use INVISIBLE, so the layout keeps their space; referrals are always shown.
     */
    private void setupPoints() {

        if (AppApplication.isFeatureEnabled("points")) {
            ((TextView) rootView.findViewById(R.id.user_points)).setText(UiHelper.formatCount(profile.getPoints(), 2));
        } else {
            rootView.findViewById(R.id.points_layout).setVisibility(View.INVISIBLE);
        }

        ((TextView) rootView.findViewById(R.id.user_referrals)).setText(UiHelper.formatCount(profile.getReferrals(), 0));
    }

    /**
     * Each network follows the same pattern: it is shown with a click listener only when its field
     * is non-empty. The listener passes a fixed key to the presenter rather than the stored value.
     */
    private void setupSocialLinks() {

        if (profile.getFacebook() != null && !profile.getFacebook().isEmpty()) {
            rootView.findViewById(R.id.facebook_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UserProfilePresenter) presenter).openSocialLink("facebook");
                }
            });
            rootView.findViewById(R.id.facebook_profile).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.facebook_profile).setVisibility(View.GONE);
        }

        if (profile.getTwitter() != null && !profile.getTwitter().isEmpty()) {
            rootView.findViewById(R.id.twitter_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UserProfilePresenter) presenter).openSocialLink("twitter");
                }
            });
            rootView.findViewById(R.id.twitter_profile).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.twitter_profile).setVisibility(View.GONE);
        }

        if (profile.getGooglePlus() != null && !profile.getGooglePlus().isEmpty()) {
            rootView.findViewById(R.id.gplus_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UserProfilePresenter) presenter).openSocialLink("gplus");
                }
            });
            rootView.findViewById(R.id.gplus_profile).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.gplus_profile).setVisibility(View.GONE);
        }

        if (profile.getInstagram() != null && !profile.getInstagram().isEmpty()) {
            rootView.findViewById(R.id.instagram_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UserProfilePresenter) presenter).openSocialLink("instagram");
                }
            });
            rootView.findViewById(R.id.instagram_profile).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.instagram_profile).setVisibility(View.GONE);
        }

        if (profile.getSnapchat() != null && !profile.getSnapchat().isEmpty()) {
            rootView.findViewById(R.id.snapchat_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UserProfilePresenter) presenter).openSocialLink("snapchat");
                }
            });
            rootView.findViewById(R.id.snapchat_profile).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.snapchat_profile).setVisibility(View.GONE);
        }

        if (profile.getYoutube() != null && !profile.getYoutube().isEmpty()) {
            rootView.findViewById(R.id.youtube_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UserProfilePresenter) presenter).openSocialLink("youtube");
                }
            });
            rootView.findViewById(R.id.youtube_profile).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.youtube_profile).setVisibility(View.GONE);
        }
    }

    /**
     * The list is cleared first so redraws don't stack icons, and it is hidden on an editable
     * profile. The title shows the total medal count, while at most the first six ids are looked
     * up in the local store. An id with no stored medal still counts toward the six; for example,
     * eight ids with the second missing yield five icons.
     */
    private void setupMedals() {

        LinearLayout list = ((LinearLayout) rootView.findViewById(R.id.last_medals_layout));
        list.removeAllViews();

        if (profile.isEditable()) {
            list.setVisibility(View.GONE);
            rootView.findViewById(R.id.last_medals_title).setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.last_medals_title).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.last_medals_title))
                    .setText(getString(R.string.profile_last_medals, profile.getMedalsCount()));
            int count = 0;
            while ((count < profile.getMedals().size()) && (count < 6)) {
                final Reward2 medal = LocalDataStore.getMedal(getContext(), profile.getMedals().get(count));
                count++;

                if (medal != null) {
                    ImageView imageView = new ImageView(getContext());
                    float density = AppApplication.getDensity();
                    // Each icon is 50 dp square with 6 dp horizontal and 4 dp vertical padding; at
                    // density 3.0 that is 150 px square.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams((int) (50 * density), (int) (50 * density)));
                    imageView.setPadding((int) (6 * density), (int) (4 * density), (int) (6 * density), (int) (4 * density));
                    list.addView(imageView);
                    net.norderio.androidapps.util.ImageLoader.loadImageInFragment(medal.getImage(), this, imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            View inflated = getActivity().getLayoutInflater().inflate(R.layout.dialog_medal, null);
                            ((TextView) inflated.findViewById(R.id.medal_title)).setText(medal.getName());
                            ((TextView) inflated.findViewById(R.id.medal_content)).setText(medal.getDescription());
                            net.norderio.androidapps.util.ImageLoader
                                    .loadImageInFragment(medal.getImage(), ProfileMainFragment.this,
                                            (ImageView) inflated.findViewById(R.id.medal_image));
                            // The dialog shows the medal fully opaque with its trophy marker
                            // visible.
                            inflated.findViewById(R.id.medal_image).setAlpha(1);
                            inflated.findViewById(R.id.medal_trophy).setVisibility(View.VISIBLE);
                            builder.setView(inflated);

                            Dialog dialog = builder.create();
                            // The window animation is set on the created dialog before show, so it
                            // applies to this dialog's appearance.
                            dialog.getWindow().setWindowAnimations(R.style.MedalDialogAnimation);
                            dialog.show();
                        }
                    });
                }
            }
        }
    }

    /**
     * While refreshing, the profile content is hidden so only the refresh indicator shows; it
     * becomes visible again when refreshing ends.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);

        if (refreshing) {
            rootView.findViewById(R.id.profile_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.profile_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Delegated to the chooser created in onActivityCreated.
        imagePicker.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * The chosen image goes straight to the presenter; imageTaken is not used.
     */
    @Override
    public void onImageSelected(Uri imageUri, boolean imageTaken) {
        ((UserProfilePresenter) presenter).changeProfilePhoto(imageUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request 763 with result 675 reloads the profile. Every other result, including 763
        // with another code, goes to the image chooser when it exists.
        if (requestCode == 763 && resultCode == 675) {
            presenter.start();
        } else if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showReportSuccess() {

        // Only shown while the fragment is visible. An IllegalArgumentException from building the
        // Snackbar is logged instead of propagating.
        if (isVisible()) {
            try {
                Snackbar snackbar = Snackbar
                        .make(rootView, R.string.report_user_complete, Snackbar.LENGTH_LONG);
                ((TextView) (snackbar.getView().findViewById(R.id.snackbar_text)))
                        .setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white));
                snackbar.show();
            } catch (IllegalArgumentException e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Hides the profile, then offers a choice that cannot be dismissed. OK asks the presenter to
     * unblock this username; Cancel finishes the host activity.
     */
    public void showError(String message) {
        rootView.setVisibility(View.GONE);

        new AlertDialog.Builder(getContext()).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        ((UserProfilePresenter) presenter).unblockUser(username);
                    }
                })
                .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }).show();
    }

    public void onBlockResult(boolean blocked) {

        // A successful block confirms and then closes the activity. Otherwise the profile is
        // reloaded with the refresh indicator showing.
        if (blocked) {
            if (getContext() != null) {
                new AlertDialog.Builder(getContext()).setMessage(R.string.block_complete).setCancelable(false)
                        .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }).show();
            }
        } else {
            setRefreshing(true);
            presenter.start();
        }
    }

    /**
     * Hides the profile and closes the activity once the message is acknowledged.
     */
    public void showUnavailable(String message) {

        rootView.setVisibility(View.GONE);
        new AlertDialog.Builder(getContext()).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }).show();
    }

    /**
     * The dialog cannot be dismissed without OK, which finishes the host activity when attached.
     */
    public void showNoProfile() {

        new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.profile_no_exists)).setCancelable(false)
                .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }).show();
    }

    @Override
    public boolean onOptionSelected(String tag, int which) {

        // which is the zero-based index into report_causes and is sent as which + 1, so the first
        // cause is reported as 1. Every tag returns true.
        if ("report_user_spinner".equals(tag)) {
            ((UserProfilePresenter) presenter).reportUser(which + 1);
        }
        return true;
    }

    public net.norderio.androidapps.ui.presenters.ImageChooserPresenter getImagePicker() {
        return imagePicker;
    }

}
