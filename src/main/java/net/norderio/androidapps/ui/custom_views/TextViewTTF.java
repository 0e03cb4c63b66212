/*
 * A text view that replaces its typeface with a regular or bold font loaded from assets, choosing
 * bold when the typeface set from XML attributes is bold.
 */
package net.norderio.androidapps.ui.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import net.norderio.androidapps.R;

public class TextViewTTF extends AppCompatTextView{

    /**
     * Static caches shared by every instance; each font is loaded on first use and then reused by
     * later views.
     */
    private static Typeface regularTypeface;
    private static Typeface boldTypeface;

    public TextViewTTF(Context context) {
        super(context);
        updateTypeface(context);
    }

    public TextViewTTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTypeface(context);
    }

    public TextViewTTF(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateTypeface(context);
    }

    private void updateTypeface(Context context){
        // A null typeface falls through to the regular font.
        if(getTypeface() != null && getTypeface().isBold()) {
            setBold(context);
        }
        else {
            setNormal(context);
        }
    }

    public void setNormal(Context context) {
        if (regularTypeface == null) {
            // The asset path comes from a string resource.
            regularTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.ttf_font_regular));
        }
        setTypeface(regularTypeface);
    }

    public void setBold(Context context) {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.ttf_font_bold));
        }
        setTypeface(boldTypeface);
    }
}
