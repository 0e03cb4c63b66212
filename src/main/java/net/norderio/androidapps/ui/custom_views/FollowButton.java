/*
 * A compound button that inflates its own label-and-icon layout and switches between a follow look
 * and a following look when setFollowing is called. Child views are looked up by id on each call,
 * so the button_follow layout must supply follow_button_text and follow_button_icon.
 */
package net.norderio.androidapps.ui.custom_views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.norderio.androidapps.R;

public class FollowButton extends LinearLayout {

    /**
     * Kept because setFollowing reads strings and colors from it long after construction.
     */
    private final Context context;

    public FollowButton(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's views directly under this
        // LinearLayout, which is what lets findViewById find them later.
        LayoutInflater.from(context).inflate(R.layout.button_follow, this);
    }

    public void setFollowing(boolean following) {
        if(following) {
            // In the following state the light background shows the remove icon in clickable-text
            // color, with the tint cleared so the icon keeps its own colors.
            setBackgroundResource(R.drawable.background_button_white);
            ((TextView)findViewById(R.id.follow_button_text)).setText(context.getString(R.string.generic_following));
            ((ImageView)findViewById(R.id.follow_button_icon)).setImageResource(R.drawable.icon_del);
            ((TextView)findViewById(R.id.follow_button_text)).setTextColor(ContextCompat.getColor(context, R.color.clickableText));
            ((ImageView)findViewById(R.id.follow_button_icon)).setColorFilter(null);
        }
        else {
            // In the not-following state the add icon is tinted the same color as the label, so
            // both match the regular button background.
            setBackgroundResource(R.drawable.background_button);
            ((TextView)findViewById(R.id.follow_button_text)).setText(context.getString(R.string.generic_follow));
            ((ImageView)findViewById(R.id.follow_button_icon)).setImageResource(R.drawable.icon_add);
            ((TextView)findViewById(R.id.follow_button_text)).setTextColor(ContextCompat.getColor(context, R.color.buttonText));
            ((ImageView)findViewById(R.id.follow_button_icon)).setColorFilter(ContextCompat.getColor(context, R.color.buttonText));
        }
    }

}
