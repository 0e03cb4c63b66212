/*
 * Draws a separator drawable below every visible RecyclerView row except the last, spanning the
 * list's width inside its horizontal padding.
 */
package net.norderio.androidapps.ui.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.norderio.androidapps.R;

public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Context context) {
        // The 1 selects vertical orientation in the support library base class; the separator
        // loaded here is the drawable that onDraw paints.
        super(context, 1);
        divider = ContextCompat.getDrawable(context, R.drawable.separator);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The loop stops one short of childCount so the last visible row gets no divider; with
        // zero or one child nothing is drawn.
        int childCount = parent.getChildCount();

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        //removed last divider
        for(int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // A child ending at 200 with a bottom margin of 8 and a 2-pixel drawable gets a
            // divider from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
