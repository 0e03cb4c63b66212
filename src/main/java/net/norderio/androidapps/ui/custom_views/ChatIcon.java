/*
 * A clickable badge icon: it inflates its own layout, opens ChatActivity on any tap, and shows an
 * unread-style count through setCount.
 */
package net.norderio.androidapps.ui.custom_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.activities.ChatActivity;

public class ChatIcon extends FrameLayout {

    public ChatIcon(Context context) {
        this(context, null);
    }

    public ChatIcon(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatIcon(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.custom_chat_icon, this, true);
        // The listener uses the context the view was built with, so the activity is started from
        // that context.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ChatActivity.class));
            }
        });
    }

    public void setCount(int count) {
        // A zero count hides the badge with INVISIBLE, so it keeps its layout space; any other
        // value, negative included, is shown as decimal text, e.g. 5 gives "5".
        if (count == 0) {
            findViewById(R.id.badge).setVisibility(INVISIBLE);
        } else {
            findViewById(R.id.badge).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.badge)).setText(Integer.toString(count));
        }
    }
}
