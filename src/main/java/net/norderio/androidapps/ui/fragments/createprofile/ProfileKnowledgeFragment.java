/*
 * Shows three experience levels, each with a label and picture from ProfilePresenter, plus an
 * optional list of interest topics, and records the user's choices on the presenter. Tapping a
 * level image calls profile.setLevel with 1, 2 or 3 and tints that image active and the other two
 * inactive. The starting tint comes from the stored profile experience. Tapping a topic row flips
 * the Topic object's selected flag in place, so the presenter's interests list carries the
 * choices. save hands the fragment to profile.saveInterests, and this step is not skippable.
 */
package net.norderio.androidapps.ui.fragments.createprofile;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Topic;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.fragments.BaseFragment;
import net.norderio.androidapps.ui.presenters.ProfilePresenter;
import net.norderio.androidapps.util.ImageLoader;

public class ProfileKnowledgeFragment extends BaseFragment implements ProfileStep {
    private ProfilePresenter profile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_profile_knowledge, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        profile = ((CreateProfileActivity) getActivity()).getProfileManager();

        // The layout has exactly three level slots. If the presenter doesn't hold exactly three
        // categories, the activity is recreated and setup stops, so indexes 0 to 2 below are only
        // reached when there are three categories.
        if (profile.getCategories() == null || profile.getCategories().length != 3) {
            getActivity().recreate();
            return;
        }

        // Both colors are final so the click listeners can capture them; selection is shown by
        // tinting the images with these colors.
        final int colorActive = ContextCompat.getColor(getActivity(), R.color.icon);
        final int colorInactive = ContextCompat.getColor(getActivity(), R.color.colorDisabled);

        ((TextView) rootView.findViewById(R.id.level1_txt)).setText(profile.getCategories()[0]);
        // Pictures are read with the same index as categories, so the two arrays must line up slot
        // by slot.
        ImageLoader.loadImageInFragment(profile.getPictures()[0], this, (ImageView) rootView.findViewById(R.id.level1_img));
        rootView.findViewById(R.id.level1_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level numbers start at 1 while category and picture indexes start at 0, so slot
                // 0 maps to level 1, slot 1 to level 2 and slot 2 to level 3.
                profile.setLevel(1);
                ((ImageView) rootView.findViewById(R.id.level1_img)).setColorFilter(colorActive);
                ((ImageView) rootView.findViewById(R.id.level2_img)).setColorFilter(colorInactive);
                ((ImageView) rootView.findViewById(R.id.level3_img)).setColorFilter(colorInactive);
            }
        });

        ((TextView) rootView.findViewById(R.id.level2_txt)).setText(profile.getCategories()[1]);
        ImageLoader.loadImageInFragment(profile.getPictures()[1], this, (ImageView) rootView.findViewById(R.id.level2_img));
        rootView.findViewById(R.id.level2_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile.setLevel(2);
                ((ImageView) rootView.findViewById(R.id.level1_img)).setColorFilter(colorInactive);
                ((ImageView) rootView.findViewById(R.id.level2_img)).setColorFilter(colorActive);
                ((ImageView) rootView.findViewById(R.id.level3_img)).setColorFilter(colorInactive);
            }
        });

        ((TextView) rootView.findViewById(R.id.level3_txt)).setText(profile.getCategories()[2]);
        ImageLoader.loadImageInFragment(profile.getPictures()[2], this, (ImageView) rootView.findViewById(R.id.level3_img));
        rootView.findViewById(R.id.level3_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile.setLevel(3);
                ((ImageView) rootView.findViewById(R.id.level1_img)).setColorFilter(colorInactive);
                ((ImageView) rootView.findViewById(R.id.level2_img)).setColorFilter(colorInactive);
                ((ImageView) rootView.findViewById(R.id.level3_img)).setColorFilter(colorActive);
            }
        });

        // Restores the tint from the saved experience. A value of 1, 2 or 3 activates the matching
        // image; any other value, such as 0, leaves all three inactive.
        switch (profile.getProfile().getExperience()) {
            case 1:
                ((ImageView) rootView.findViewById(R.id.level1_img)).setColorFilter(colorActive);
                ((ImageView) rootView.findViewById(R.id.level2_img)).setColorFilter(colorInactive);
                ((ImageView) rootView.findViewById(R.id.level3_img)).setColorFilter(colorInactive);
                break;
            case 2:
                ((ImageView) rootView.findViewById(R.id.level1_img)).setColorFilter(colorInactive);
                ((ImageView) rootView.findViewById(R.id.level2_img)).setColorFilter(colorActive);
                ((ImageView) rootView.findViewById(R.id.level3_img)).setColorFilter(colorInactive);
                break;
            case 3:
                ((ImageView) rootView.findViewById(R.id.level1_img)).setColorFilter(colorInactive);
                ((ImageView) rootView.findViewById(R.id.level2_img)).setColorFilter(colorInactive);
                ((ImageView) rootView.findViewById(R.id.level3_img)).setColorFilter(colorActive);
                break;
            default:
                ((ImageView) rootView.findViewById(R.id.level1_img)).setColorFilter(colorInactive);
                ((ImageView) rootView.findViewById(R.id.level2_img)).setColorFilter(colorInactive);
                ((ImageView) rootView.findViewById(R.id.level3_img)).setColorFilter(colorInactive);
                break;
        }

        // The topics section stays hidden when interests are null or empty; otherwise one row is
        // added for each topic.
        if (profile.getInterests() != null && !profile.getInterests().isEmpty()) {
            rootView.findViewById(R.id.topics_layout).setVisibility(View.VISIBLE);
            for (final Topic topic : profile.getInterests()) {
                // Inflating with the parent but with attachToRoot false gives the row the parent's
                // layout params; the row is then added by hand on the next line.
                View row = getLayoutInflater().inflate(R.layout.row_preferred_topic, (ViewGroup) rootView.findViewById(R.id.topics_list_layout), false);
                ((ViewGroup) rootView.findViewById(R.id.topics_list_layout)).addView(row);
                ((TextView) row.findViewById(R.id.name)).setText(topic.getName());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Topic object itself is changed, and the check icon and background
                        // are switched to match, so view and data stay in step without rebuilding
                        // the list.
                        boolean selected = !topic.isSelected();
                        topic.setSelected(selected);
                        ((ImageView) v.findViewById(R.id.check)).setImageResource(selected ? R.drawable.icon_checkbox_checked : R.drawable.icon_checkbox_unchecked);
                        v.setBackgroundResource(selected ? R.drawable.background_topic_selected : R.drawable.background_topic_unselected);
                    }
                });
                // Only topics that are already selected are switched to the checked icon and
                // background here.
                if (topic.isSelected()) {
                    ((ImageView) row.findViewById(R.id.check)).setImageResource(R.drawable.icon_checkbox_checked);
                    row.setBackgroundResource(R.drawable.background_topic_selected);
                }
            }
        }

    }

    @Override
    public void omit() {}

    @Override
    public void save() {
        // Passes this fragment with the request; what happens after the save is up to
        // ProfilePresenter.
        profile.saveInterests(this);
    }

    @Override
    public boolean isSkippable() {
        return false;
    }
}
