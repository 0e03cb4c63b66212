/*
 * A five-tab profile header that shows post, follower, following and medal counts, highlights one
 * tab and forwards tab clicks to a ProfileBarListener. Positions serve as indices in both
 * directions: a click on the n-th view reports n-1, and selectItem(n-1) highlights it. Follower
 * and following counts are also kept in fields so addFollowers and addFollowing can adjust the
 * last value set. The follow and medal tabs are hidden at construction when their features are off
 * in AppApplication.
 */
package net.norderio.androidapps.ui.custom_views;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.util.UiHelper;

public class ProfileBar extends LinearLayout implements View.OnClickListener {

    private final int itemCount = 5;

    /**
     * These are parallel arrays indexed by tab position 0 to 4; the entries at one index belong to
     * the same tab.
     */
    private final RelativeLayout[] items = new RelativeLayout[itemCount];
    private final ImageView[] icons = new ImageView[itemCount];
    /**
     * Populated only below API 21 and read only behind the same version check, so the entries stay
     * null on newer versions.
     */
    private final View[] strokes = new View[itemCount];

    private int backgroundColorDefault, backgroundColorSelected;
    private int iconColorDefault, iconColorSelected;
    private int strokeColorDefault, strokeColorSelected;

    private ProfileBarListener listener;

    private TextView numPostsView;
    private TextView followersView, followingView;
    private TextView medalsView;

    /**
     * These hold the last counts shown, starting at 0 until a setter runs; the add methods build
     * on them.
     */
    private int numFollowers, numFollowing;

    public ProfileBar(Context context) {
        super(context);
        initViews(context);
    }

    public ProfileBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ProfileBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.profile_bar, this);

        items[0] = (RelativeLayout) findViewById(R.id.item1);
        items[1] = (RelativeLayout) findViewById(R.id.item2);
        items[2] = (RelativeLayout) findViewById(R.id.item3);
        items[3] = (RelativeLayout) findViewById(R.id.item4);
        items[4] = (RelativeLayout) findViewById(R.id.item5);

        icons[0] = (ImageView) findViewById(R.id.item1_img);
        icons[1] = (ImageView) findViewById(R.id.item2_img);
        icons[2] = (ImageView) findViewById(R.id.item3_img);
        icons[3] = (ImageView) findViewById(R.id.item4_img);
        icons[4] = (ImageView) findViewById(R.id.item5_img);

        if(Build.VERSION.SDK_INT < 21) {
            strokes[0] = findViewById(R.id.item1_stroke);
            strokes[1] = findViewById(R.id.item2_stroke);
            strokes[2] = findViewById(R.id.item3_stroke);
            strokes[3] = findViewById(R.id.item4_stroke);
            strokes[4] = findViewById(R.id.item5_stroke);

            strokeColorDefault = ContextCompat.getColor(context, R.color.profileBarStrokeDefault);
            strokeColorSelected = ContextCompat.getColor(context, R.color.profileBarStrokeSelected);
        }

        // The first tab has no value view; the counts fill tabs two to five.
        numPostsView = (TextView) findViewById(R.id.item2_value);
        followersView = (TextView) findViewById(R.id.item3_value);
        followingView = (TextView) findViewById(R.id.item4_value);
        medalsView = (TextView) findViewById(R.id.item5_value);

        backgroundColorDefault = ContextCompat.getColor(context, R.color.profileBarBackgroundDefault);
        backgroundColorSelected = ContextCompat.getColor(context, R.color.profileBarBackgroundSelected);

        iconColorDefault = ContextCompat.getColor(context, R.color.profileBarIconDefault);
        iconColorSelected = ContextCompat.getColor(context, R.color.profileBarIconSelected);

        items[0].setOnClickListener(this);
        items[1].setOnClickListener(this);
        items[2].setOnClickListener(this);
        items[3].setOnClickListener(this);
        items[4].setOnClickListener(this);

        // Hiding happens only here, so the feature flags are read once per view instance.
        if(!AppApplication.isFeatureEnabled("follow")) {
            items[2].setVisibility(GONE);
            items[3].setVisibility(GONE);
        }

        if(!AppApplication.isFeatureEnabled("medals")) {
            items[4].setVisibility(GONE);
        }
    }

    public void setListener(ProfileBarListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the tab at the given position and resets the rest; a value outside 0 to 4 leaves
     * every tab in its default colors.
     */
    public void selectItem(int item) {
        for(int i = 0; i < itemCount; i++) {
            if(item != i) {
                items[i].setBackgroundColor(backgroundColorDefault);
                icons[i].setColorFilter(iconColorDefault);

                if(Build.VERSION.SDK_INT < 21) {
                    strokes[i].setBackgroundColor(strokeColorDefault);
                }
            }
            else {
                items[i].setBackgroundColor(backgroundColorSelected);
                icons[i].setColorFilter(iconColorSelected);

                if(Build.VERSION.SDK_INT < 21) {
                    strokes[i].setBackgroundColor(strokeColorSelected);
                }
            }
        }
    }

    public void setNumPosts(int numPosts) {
        // Posts go through UiHelper.formatCount with the same second argument as the follower
        // counts, so all three read alike.
        numPostsView.setText(UiHelper.formatCount(numPosts, 1));
    }

    public void setNumFollowers(int numFollowers) {
        // The value is stored before display so that later add calls start from it.
        this.numFollowers = numFollowers;
        followersView.setText(UiHelper.formatCount(numFollowers, 1));
    }

    public void setNumFollowing(int numFollowing) {
        this.numFollowing = numFollowing;
        followingView.setText(UiHelper.formatCount(numFollowing, 1));
    }

    /**
     * Adds a delta to the stored count, so a negative value lowers it; with 120 followers set
     * earlier, addFollowers(-1) shows 119.
     */
    public void addFollowers(int num) {
        numFollowers += num;
        setNumFollowers(numFollowers);
    }

    public void addFollowing(int num) {
        numFollowing += num;
        setNumFollowing(numFollowing);
    }

    public void setNumMedals(int numMedals) {
        // Medals are shown as a plain decimal number, unlike the other counts.
        medalsView.setText("" + numMedals);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no listener is set.
        if(listener != null) {
            switch(v.getId()) {
                case R.id.item1: {
                    listener.onItemSelected(0);
                    break;
                }
                case R.id.item2: {
                    listener.onItemSelected(1);
                    break;
                }
                case R.id.item3: {
                    listener.onItemSelected(2);
                    break;
                }
                case R.id.item4: {
                    listener.onItemSelected(3);
                    break;
                }
                case R.id.item5: {
                    listener.onItemSelected(4);
                    break;
                }
            }
        }
    }

    /** CALLBACKS INTERFACE**/
    public interface ProfileBarListener {
        void onItemSelected(int index);
    }
}
