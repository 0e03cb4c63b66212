/*
 * Shows an editable profile form for a logged-in user and sends the edited values to a
 * ChangeProfilePresenter built with this fragment. Each resume shows a loading dialog and starts
 * the presenter, and each stop cancels its task. bindProfile fills the fixed inputs, builds one
 * input per extra attribute, shows up to three experience levels and a selectable topic list.
 * submitProfile reads every input back and hands the values to presenter.saveProfile. The
 * extraFieldTags list is shared state: createExtraFieldView fills it and submitProfile reads it,
 * so it must match the extra views on screen. showSuccessDialog and showFieldError report the
 * outcome.
 */
package net.norderio.androidapps.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Attribute;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Topic;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.ui.activities.AccountActivity;
import net.norderio.androidapps.ui.presenters.ChangeProfilePresenter;
import net.norderio.androidapps.ui.custom_views.CustomEditText;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.UiHelper;

public class ChangeProfileFragment extends BaseFragment {

    /**
     * Created in the constructor with this fragment, so one presenter lives as long as the
     * fragment instance.
     */
    private final ChangeProfilePresenter presenter;
    /**
     * One tag per dynamic attribute input, in the order the inputs were added. submitProfile
     * numbers attributes by their position in this list, not by the index inside the tag.
     */
    private ArrayList<String> extraFieldTags;
    private CustomEditText urlInput;
    private CustomEditText bioInput;
    private CustomEditText cityInput;
    private CustomEditText facebookInput;
    private CustomEditText twitterInput;
    private CustomEditText gplusInput;
    private CustomEditText snapchatInput;
    private CustomEditText instagramInput;
    private CustomEditText youtubeInput;

    /**
     * Marks the fragment as needing a login, which onCreateView checks through finishIfNotLogged.
     */
    public ChangeProfileFragment() {
        requiresLogin = true;
        presenter = new ChangeProfilePresenter(this);
        extraFieldTags = new ArrayList<>();
    }

    /**
     * Runs on every resume, so the profile is fetched and bound again each time the fragment comes
     * back.
     */
    @Override
    public void onResume() {
        super.onResume();
        UiHelper.showLoadingDialog(getActivity(), R.string.generic_receiving);
        presenter.start();
    }

    /**
     * The presenter task is cancelled before the base class stops.
     */
    @Override
    public void onStop() {
        presenter.cancelTask();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when the user is not logged in, so rootView and the input fields stay
        // unset.
        if (finishIfNotLogged()) return null;

        rootView = inflater.inflate(R.layout.fragment_change_profile, container, false);
        urlInput = (CustomEditText) rootView.findViewById(R.id.profile_url);
        bioInput = (CustomEditText) rootView.findViewById(R.id.profile_bio);
        cityInput = (CustomEditText) rootView.findViewById(R.id.profile_city);
        facebookInput = (CustomEditText) rootView.findViewById(R.id.profile_facebook);
        twitterInput = (CustomEditText) rootView.findViewById(R.id.profile_twitter);
        gplusInput = (CustomEditText) rootView.findViewById(R.id.profile_gplus);
        snapchatInput = (CustomEditText) rootView.findViewById(R.id.profile_snapchat);
        instagramInput = (CustomEditText) rootView.findViewById(R.id.profile_instagram);
        youtubeInput = (CustomEditText) rootView.findViewById(R.id.profile_youtube);

        rootView.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitProfile();
            }
        });

        // Only the text before the first space of the preferred-topics string becomes the title.
        // For example, "Preferred topics list" gives "Preferred". With no space, the layout's own
        // title stays.
        String topics = getText(R.string.preferred_topics).toString();
        int spacePosition = topics.indexOf(" ");
        if (spacePosition != -1) {
            ((TextView) rootView.findViewById(R.id.topics_title)).setText(topics.substring(0, spacePosition));
        }

        return rootView;
    }

    /**
     * Uses rootView and the input fields, so it can only run after onCreateView has built them.
     */
    public void bindProfile(UserProfile userProfile, ArrayList<Topic> topics, String[] levels, Image[] levelImages) {
        rootView.findViewById(R.id.manage_account).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), AccountActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        // With no attributes, the label and container are hidden. Otherwise the old views and tags
        // are both cleared before rebuilding, so tags and views stay one to one across repeated
        // binds.
        if (userProfile.getAttributes().isEmpty()) {
            rootView.findViewById(R.id.extra_fields_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.extra_fields_layout).setVisibility(View.GONE);
        } else {
            ((ViewGroup) rootView.findViewById(R.id.extra_fields_layout)).removeAllViews();
            extraFieldTags.clear();
            for (Attribute attribute : userProfile.getAttributes()) {
                ((ViewGroup) rootView.findViewById(R.id.extra_fields_layout)).addView(createExtraFieldView(attribute));
            }
        }

        // Empty or null values are skipped, so the input keeps whatever text it already has.
        if (!TextUtils.isEmpty(userProfile.getWebsite()))
            urlInput.setText(userProfile.getWebsite());
        if (!TextUtils.isEmpty(userProfile.getBio()))
            bioInput.setText(userProfile.getBio());
        if (!TextUtils.isEmpty(userProfile.getCity()))
            cityInput.setText(userProfile.getCity());
        if (!TextUtils.isEmpty(userProfile.getFacebook()))
            facebookInput.setText(userProfile.getFacebook());
        if (!TextUtils.isEmpty(userProfile.getTwitter()))
            twitterInput.setText(userProfile.getTwitter());
        if (!TextUtils.isEmpty(userProfile.getGooglePlus()))
            gplusInput.setText(userProfile.getGooglePlus());
        if (!TextUtils.isEmpty(userProfile.getInstagram()))
            instagramInput.setText(userProfile.getInstagram());
        if (!TextUtils.isEmpty(userProfile.getSnapchat()))
            snapchatInput.setText(userProfile.getSnapchat());
        if (!TextUtils.isEmpty(userProfile.getYoutube()))
            youtubeInput.setText(userProfile.getYoutube());

        // Both arrays are read at positions 0 to 2, so each needs at least three entries. Each
        // image listener passes its 1-based level to presenter.setExperience and tints only that
        // image with the active colour.
        if (levels != null && levelImages != null) {
            final int activeColor = ContextCompat.getColor(rootView.getContext(), R.color.icon);
            final int inactiveColor = ContextCompat.getColor(rootView.getContext(), R.color.colorDisabled);

            rootView.findViewById(R.id.level_layout).setVisibility(View.VISIBLE);

            ((TextView) rootView.findViewById(R.id.level1_txt)).setText(levels[0]);
            ImageLoader.loadImageInFragment(levelImages[0], this, (ImageView) rootView.findViewById(R.id.level1_img));
            rootView.findViewById(R.id.level1_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.setExperience(1);
                    ((ImageView) rootView.findViewById(R.id.level1_img)).setColorFilter(activeColor);
                    ((ImageView) rootView.findViewById(R.id.level2_img)).setColorFilter(inactiveColor);
                    ((ImageView) rootView.findViewById(R.id.level3_img)).setColorFilter(inactiveColor);
                }
            });
            ((TextView) rootView.findViewById(R.id.level2_txt)).setText(levels[1]);
            ImageLoader.loadImageInFragment(levelImages[1], this, (ImageView) rootView.findViewById(R.id.level2_img));
            rootView.findViewById(R.id.level2_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.setExperience(2);
                    ((ImageView) rootView.findViewById(R.id.level1_img)).setColorFilter(inactiveColor);
                    ((ImageView) rootView.findViewById(R.id.level2_img)).setColorFilter(activeColor);
                    ((ImageView) rootView.findViewById(R.id.level3_img)).setColorFilter(inactiveColor);
                }
            });
            ((TextView) rootView.findViewById(R.id.level3_txt)).setText(levels[2]);
            ImageLoader.loadImageInFragment(levelImages[2], this, (ImageView) rootView.findViewById(R.id.level3_img));
            rootView.findViewById(R.id.level3_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.setExperience(3);
                    ((ImageView) rootView.findViewById(R.id.level1_img)).setColorFilter(inactiveColor);
                    ((ImageView) rootView.findViewById(R.id.level2_img)).setColorFilter(inactiveColor);
                    ((ImageView) rootView.findViewById(R.id.level3_img)).setColorFilter(activeColor);
                }
            });

            // Sets the starting tint from the stored experience. Any value other than 1, 2 or 3
            // leaves all three images untinted.
            switch (userProfile.getExperience()) {
                case 1:
                    ((ImageView) rootView.findViewById(R.id.level1_img)).setColorFilter(activeColor);
                    ((ImageView) rootView.findViewById(R.id.level2_img)).setColorFilter(inactiveColor);
                    ((ImageView) rootView.findViewById(R.id.level3_img)).setColorFilter(inactiveColor);
                    break;
                case 2:
                    ((ImageView) rootView.findViewById(R.id.level1_img)).setColorFilter(inactiveColor);
                    ((ImageView) rootView.findViewById(R.id.level2_img)).setColorFilter(activeColor);
                    ((ImageView) rootView.findViewById(R.id.level3_img)).setColorFilter(inactiveColor);
                    break;
                case 3:
                    ((ImageView) rootView.findViewById(R.id.level1_img)).setColorFilter(inactiveColor);
                    ((ImageView) rootView.findViewById(R.id.level2_img)).setColorFilter(inactiveColor);
                    ((ImageView) rootView.findViewById(R.id.level3_img)).setColorFilter(activeColor);
                    break;
            }
        }

        // The old rows are removed first, as for the attributes, since every resume binds again.
        // Tapping a row flips the selected flag on the Topic object itself, so the choice lives in
        // the list passed in, not in the view.
        if (topics != null && !topics.isEmpty()) {
            rootView.findViewById(R.id.topics_layout).setVisibility(View.VISIBLE);
            ((ViewGroup) rootView.findViewById(R.id.topics_list_layout)).removeAllViews();

            // Each row is inflated without being attached and then added by hand, and its listener
            // captures its own Topic.
            for (final Topic topic : topics) {
                View topicView = LayoutInflater.from(getContext()).inflate(R.layout.row_preferred_topic, (ViewGroup) rootView.findViewById(R.id.topics_list_layout), false);
                ((ViewGroup) rootView.findViewById(R.id.topics_list_layout)).addView(topicView);

                ((TextView) topicView.findViewById(R.id.name)).setText(topic.getName());
                topicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean selected = !topic.isSelected();
                        topic.setSelected(selected);
                        ((ImageView) view.findViewById(R.id.check)).setImageResource(selected ? R.drawable.icon_checkbox_checked : R.drawable.icon_checkbox_unchecked);
                        view.setBackgroundResource(selected ? R.drawable.background_topic_selected : R.drawable.background_topic_unselected);
                    }
                });
                // Only selected rows are restyled here. Unselected rows keep the look defined in
                // the row layout.
                if (topic.isSelected()) {
                    ((ImageView) topicView.findViewById(R.id.check)).setImageResource(R.drawable.icon_checkbox_checked);
                    topicView.setBackgroundResource(R.drawable.background_topic_selected);
                }
            }
        }
    }

    /**
     * Builds one input for an attribute, tagged "extra_" plus the attribute index, prefilled with
     * its value and labelled by its hint. It also registers the tag so submitProfile can find the
     * input again.
     */
    private View createExtraFieldView(Attribute attribute) {
        CustomEditText editText = new CustomEditText(getContext());
        editText.setTag("extra_" + attribute.getIndex());
        editText.setText(attribute.getValue());
        editText.setHint(attribute.getLabel());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin is 5 scaled by density. For example, a density of 2.0 gives 10 pixels.
        layoutParams.setMargins(0, 0, 0, (int) (5 * AppApplication.getDensity()));
        editText.setLayoutParams(layoutParams);

        extraFieldTags.add("extra_" + attribute.getIndex());
        return editText;
    }

    /**
     * Hides the soft keyboard first, but only when some view in the activity has focus.
     */
    public void submitProfile() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }

        ArrayList<Attribute> attributes = new ArrayList<>();
        int index = 0;
        // Each tag is looked up with findViewWithTag, and the attribute index is the loop counter.
        // For example, tags "extra_3" and "extra_7" are sent as attributes 0 and 1.
        for (String tag : extraFieldTags) {
            Attribute attribute = new Attribute(index);
            attribute.setValue(((CustomEditText) rootView.findViewWithTag(tag)).getText());
            attributes.add(attribute);
            index++;
        }

        // The values are passed in this fixed positional order, followed by the collected
        // attributes.
        presenter.saveProfile(urlInput.getText(), bioInput.getText(), cityInput.getText(), facebookInput.getText(),
                twitterInput.getText(), gplusInput.getText(), instagramInput.getText(), snapchatInput.getText(), youtubeInput.getText(), attributes);
    }

    /**
     * The dialog cannot be cancelled, so only its button closes it. The button sets result code
     * 675 on the host activity and finishes it.
     */
    public void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.profile_changed).setCancelable(false).setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (getActivity() != null) {
                    getActivity().setResult(675);
                    getActivity().finish();
                }
            }
        });
        builder.show();
    }

    /**
     * Resolves the string resource, then takes the same path as showFieldError.
     */
    public void showFieldErrorRes(final String field, final int res) {
        showFieldError(field, getString(res));
    }

    /**
     * Dismisses the progress dialog first. A known field key puts the message on that input. Any
     * other key, including "bio", shows a general message instead, and a null message falls back
     * to the generic error text.
     */
    public void showFieldError(final String field, final String message) {
        UiHelper.dismissProgressDialog();

        switch (field) {
            case "city":
                cityInput.setError(message);
                break;
            case "url":
                urlInput.setError(message);
                break;
            case "facebook":
                facebookInput.setError(message);
                break;
            case "twitter":
                twitterInput.setError(message);
                break;
            case "gplus":
                gplusInput.setError(message);
                break;
            case "instagram":
                instagramInput.setError(message);
                break;
            case "snapchat":
                snapchatInput.setError(message);
                break;
            case "youtube":
                youtubeInput.setError(message);
                break;
            default:
                showMessage(message == null ? getString(R.string.error_generic) : message);
                break;
        }
    }
}
