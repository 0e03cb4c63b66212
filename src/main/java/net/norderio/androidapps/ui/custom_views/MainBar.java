/*
 * A five-item bar that highlights one item and reports clicks to a MainBarListener. The third item
 * exists only for logged-in users, so onClick reports logical indices up to 5 and selectItem folds
 * them back onto the five view positions. A listener must be set before any item is clicked.
 * setUserLogged must track the login state so that the hidden item and the index mapping agree.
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

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;

public class MainBar extends LinearLayout implements View.OnClickListener {

    private final int itemCount = 5;

    /**
     * These are parallel arrays indexed by view position 0 to 4; the items, icons and strokes at
     * one index belong to the same bar entry.
     */
    private final RelativeLayout[] items = new RelativeLayout[itemCount];
    private final ImageView[] icons = new ImageView[itemCount];
    /**
     * Filled only below API 21, where a separate stroke view marks selection; on newer versions
     * every entry stays null and is touched only behind the same version check.
     */
    private final View[] strokes = new View[itemCount];

    private int backgroundColorDefault, backgroundColorSelected;
    private int iconColorDefault, iconColorSelected;
    private int strokeColorDefault, strokeColorSelected;

    private MainBarListener listener;

    private boolean userLogged;

    public MainBar(Context context) {
        super(context);
        initViews(context);
    }

    public MainBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MainBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.main_bar, this);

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

            strokeColorDefault = ContextCompat.getColor(context, R.color.mainBarStrokeDefault);
            strokeColorSelected = ContextCompat.getColor(context, R.color.mainBarStrokeSelected);
        }

        backgroundColorDefault = ContextCompat.getColor(context, R.color.mainBarBackgroundDefault);
        backgroundColorSelected = ContextCompat.getColor(context, R.color.mainBarBackgroundSelected);

        iconColorDefault = ContextCompat.getColor(context, R.color.mainBarIconDefault);
        iconColorSelected = ContextCompat.getColor(context, R.color.mainBarIconSelected);

        items[0].setOnClickListener(this);
        items[1].setOnClickListener(this);
        items[2].setOnClickListener(this);
        items[3].setOnClickListener(this);
        items[4].setOnClickListener(this);

        // The login state is read once at construction; later changes need an explicit
        // setUserLogged call.
        setUserLogged(UserDataSource.isLoggedIn());
    }

    public void setListener(MainBarListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a logical index to a view position before highlighting. Values 4 and 5 come from
     * onClick for the fourth and fifth views and become positions 3 and 4. The value 2 without a
     * logged-in user also becomes 3, since the third view is hidden then. Any value outside 0 to 5
     * matches no position and leaves every item unselected.
     */
    public void selectItem(int item) {
        if((item == 2 && !userLogged) || item == 4) {
            item = 3;
        }
        else if(item == 5) {
            item = 4;
        }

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

    public void setUserLogged(boolean userLogged) {
        // The stored flag also drives the index mapping in selectItem and onClick, so it must
        // match the third item's visibility.
        this.userLogged = userLogged;

        if(userLogged) {
            items[2].setVisibility(View.VISIBLE);
        }
        else {
            items[2].setVisibility(View.GONE);
        }
    }

    public void setBadgeVisible(boolean visible) {
        if(visible) {
            findViewById(R.id.badge).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.badge).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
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
                // The fourth view reports 4 when logged in and 3 when logged out, so the host can
                // tell which screen it stands for; selectItem maps both back to position 3.
                listener.onItemSelected(userLogged ? 4 : 3);
                break;
            }
            case R.id.item5: {
                listener.onItemSelected(5);
                break;
            }
        }
    }

    /** CALLBACKS INTERFACE**/
    public interface MainBarListener {
        void onItemSelected(int index);
    }
}
