/*
 * A poll choice card that moves between two visual states. setOptionLabel puts it in the unvoted
 * label state, with a lettered option name and the result block hidden. setVote switches to the
 * result state, coloured normally for the chosen option or greyed for the others, and setResult
 * fills the progress bar and percentage. The colours are read once at inflate time and shared by
 * both states, and the image area loads through ImageLoader behind a loading placeholder.
 */
package net.norderio.androidapps.ui.custom_views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.ImageScaleAnimator;
import net.norderio.androidapps.util.WeakContextHolder;

public class ChoiceView extends FrameLayout {

    private ImageView voteCheck;
    private View header;
    private View bottomBar;
    private TextView optionText;
    private TextView percentText;
    private MaterialProgressBar progressBar;

    /**
     * Resolved from resources once in initViews; setVote and setOptionLabel pick between these
     * instead of reading resources again.
     */
    private int backgroundColor;
    private int textColor;
    private int disabledColor;
    private int darkDisabledColor;

    public ChoiceView(Context context) {
        super(context);
        initViews(context);
    }

    public ChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.choice_view, this);
        voteCheck = (ImageView) findViewById(R.id.vote_check);
        header = findViewById(R.id.header);
        bottomBar = findViewById(R.id.bottom_bar);
        optionText = (TextView) findViewById(R.id.result_option);
        percentText = (TextView) findViewById(R.id.result_percent);
        progressBar = (MaterialProgressBar) findViewById(R.id.result_progress);
        backgroundColor = ContextCompat.getColor(context, R.color.choiceViewBackground);
        textColor = ContextCompat.getColor(context, R.color.choiceViewText);
        disabledColor = ContextCompat.getColor(context, R.color.colorDisabled);
        darkDisabledColor = ContextCompat.getColor(context, R.color.colorDarkDisabled);
    }

    public void setResult(int position, int max) {
        // Percentage of max, truncated rather than rounded: position 3 of max 8 gives 0.375 times
        // 100 = 37.5, so 37 and the text "37% (3)". The float cast keeps this from being integer
        // division, which would give 0 here.
        int percent = (int) (((float) position / max ) * 100f);
        progressBar.setProgress(percent);
        percentText.setText(percent + "% (" + position + ")");
    }

    public void setVote(boolean active) {
        if (active) {
            voteCheck.setImageResource(R.drawable.icon_checkbox_checked);
            // A colour filter of 0 removes the grey tint that the unvoted branch may have left on
            // the checkbox.
            voteCheck.setColorFilter(0);
            header.setBackgroundColor(backgroundColor);
            bottomBar.setBackgroundColor(backgroundColor);
            optionText.setTextColor(textColor);
            percentText.setTextColor(textColor);
            // Clearing the filter restores the bar's own colour after an earlier greyed state.
            progressBar.getProgressDrawable().clearColorFilter();
        } else {
            voteCheck.setImageResource(R.drawable.icon_checkbox_unchecked);
            voteCheck.setColorFilter(darkDisabledColor);
            header.setBackgroundColor(disabledColor);
            bottomBar.setBackgroundColor(disabledColor);
            optionText.setTextColor(darkDisabledColor);
            percentText.setTextColor(darkDisabledColor);
            progressBar.getProgressDrawable().setColorFilter(darkDisabledColor, PorterDuff.Mode.SRC_IN);
        }
        // Both branches end with the result block showing and the plain label hidden, the reverse
        // of setOptionLabel.
        findViewById(R.id.label_option).setVisibility(GONE);
        findViewById(R.id.result_layout).setVisibility(VISIBLE);
    }

    /**
     * The argument is a boxed Boolean, so passing null throws when it is unboxed in the if.
     */
    public void setBottomBarVisible(Boolean button) {
        if (button) {
            bottomBar.setVisibility(VISIBLE);
        } else {
            bottomBar.setVisibility(GONE);
        }
    }

    public View getHeader() {
        return header;
    }

    public void showConfirmation() {
        // The confirmation image is looked up on each call and animated in by
        // ImageScaleAnimator.scaleIn.
        ImageView checkImg = (ImageView) findViewById(R.id.img_confirmation);
        ImageScaleAnimator.scaleIn(checkImg);
    }

    public void setOptionLabel(int position) {
        // The option letter is 'A' plus position, so position 0 gives "A" and 2 gives "C"; the
        // same text goes to the label and to the result row.
        String option = getResources().getString(R.string.choice_option_n, "" + ((char) ('A' + position)));
        ((TextView) findViewById(R.id.label_option)).setText(option);
        optionText.setText(option);
        // Puts back the unchecked box, the untinted checkbox and the normal backgrounds, swaps to
        // the label and zeroes the bar, so a reused view drops the result look of an earlier vote.
        voteCheck.setImageResource(R.drawable.icon_checkbox_unchecked);
        voteCheck.setColorFilter(0);
        header.setBackgroundColor(backgroundColor);
        bottomBar.setBackgroundColor(backgroundColor);
        findViewById(R.id.label_option).setVisibility(VISIBLE);
        findViewById(R.id.result_layout).setVisibility(GONE);
        progressBar.setProgress(0);
    }

    public void setImage(Image image, int rating, WeakContextHolder imageLoaderInfo) {
        // The loading view is made visible first and handed to ImageLoader together with the
        // target image view.
        findViewById(R.id.loading).setVisibility(VISIBLE);
        ImageLoader.loadImageWithPlaceholderView(image, imageLoaderInfo, (ImageView) findViewById(R.id.image), findViewById(R.id.loading));
    }

    public void setImageTouchListener(OnTouchListener listener) {
        findViewById(R.id.image).setOnTouchListener(listener);
    }
}
