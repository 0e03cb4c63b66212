/*
 * An image view whose height is its measured width times a ratio, square by default. A ratio of -1
 * keeps the normal measured height.
 */
package net.norderio.androidapps.ui.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import net.norderio.androidapps.R;

public class RatioImageView extends AppCompatImageView {

    /**
     * This is the height-to-width factor; -1 is reserved by clearRatio to turn the rule off.
     */
    private float ratio = 1f;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.RatioImageView,
                0, 0);

        try {
            // Index 0 is the first attribute of the RatioImageView styleable, and a missing value
            // leaves the default of 1. The array is recycled in finally even if reading fails.
            ratio = a.getFloat(0, 1f);
        }
        finally {
            a.recycle();
        }
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.RatioImageView,
                0, 0);

        try {
            ratio = a.getFloat(0, 1f);
        }
        finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        // With a measured width of 300 and a ratio of 0.5 the height becomes 150; the cast drops
        // fractions.
        int measuredHeight = ratio != -1 ? (int) ((float) measuredWidth * ratio) : getMeasuredHeight();

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Takes effect at the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void clearRatio() {
        this.ratio = -1;
    }
}
