/*
 * Fills one step row in a single styled text: a visible title, or an inline index badge when the
 * step has no title, followed by the step's HTML description. An optional image is sized to its
 * ratio. Each bind sets the visibility of the title and image views both ways, so a recycled row
 * keeps nothing from the step it showed before.
 */
package net.norderio.androidapps.ui.holders;

import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Step;
import net.norderio.androidapps.ui.custom_views.RatioImageView;
import net.norderio.androidapps.ui.custom_views.RoundedBackgroundSpan;
import net.norderio.androidapps.util.HtmlHelper;
import net.norderio.androidapps.util.ImageLoader;

/**
 * Step holder renders a post's step: its title or index, its description and an optional image.
 */
public class StepHolder extends RecyclerView.ViewHolder {
    public StepHolder(View itemView) {
        super(itemView);
    }

    /**
     * compact only changes how a missing image is hidden. fragment is used to load the step image.
     */
    public void bindStep(Step step, boolean compact, Fragment fragment) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (step.getTitle() != null) {
            itemView.findViewById(R.id.step_title).setVisibility(View.VISIBLE);
            ((TextView)itemView.findViewById(R.id.step_title)).setText(step.getTitle());
        } else {
            itemView.findViewById(R.id.step_title).setVisibility(View.GONE);

            // Badge sizes are given in dp and multiplied by the screen density. For example, 8 dp
            // at density 2 gives 16 pixels.
            float d = AppApplication.getDensity();

            builder.append(Integer.toString(step.getIndex()));
            // The three spans cover only the index digits. These are appended before the space and
            // the description, so the text that follows stays unstyled.
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), 0);
            builder.setSpan(new RelativeSizeSpan(1.2f), 0, builder.length(), 0);
            builder.setSpan(new RoundedBackgroundSpan(
                    ContextCompat.getColor(itemView.getContext(), R.color.stepIndex),
                    ContextCompat.getColor(itemView.getContext(), R.color.white),
                    (int) (8*d), (int) (8*d), (int) (6*d), (int) (1*d), 0, (int) (4*d), 2*d, 2*d),
                    0, builder.length(), 0);
            builder.append(" ");
        }

        String html = HtmlHelper.cleanHtml(step.getDescription());

        TextView tv = (TextView)itemView.findViewById(R.id.step_description);
        // API 24 added the flags overload of Html.fromHtml. Both branches pass an HtmlHelper built
        // from the text view's paint as the tag handler, and append the result after any badge.
        if(Build.VERSION.SDK_INT >= 24) {
            builder.append(Html.fromHtml(html, 0, null, new HtmlHelper(tv.getPaint())));
        } else {
            //noinspection deprecation
            builder.append(Html.fromHtml(html, null, new HtmlHelper(tv.getPaint())));
        }

        // Trim trailing empty lines
        String str = builder.toString();
        if (str.isEmpty() == false) {
            // Walks back over trailing newline characters. For "Mix" followed by two newlines it
            // stops at "x", and the delete removes both newlines. Text made only of newlines ends
            // with pos at -1 and is emptied.
            int pos = str.length() - 1;
            while (pos >= 0 && str.charAt(pos) == '\n') --pos;
            builder.delete(pos + 1, builder.length());
        }

        tv.setText(builder);
        // Lets links in the parsed HTML respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());


        // Sets the ratio from the step's stored dimensions before the image loads; for example,
        // 600 wide by 400 high gives 0.667. The loading view is handed to ImageLoader with the
        // image view.
        if (step.hasImage()) {
            itemView.findViewById(R.id.step_image_layout).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.step_image).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.step_image_loading).setVisibility(View.VISIBLE);

            ((RatioImageView) itemView.findViewById(R.id.step_image)).setRatio((float)step.getImage().getHeight() / step.getImage().getWidth());
            ImageLoader.loadImageInFragmentWithView(step.getImage(), fragment,
                    (ImageView) itemView.findViewById(R.id.step_image), itemView.findViewById(R.id.step_image_loading));
        } else {
            // In compact mode the image area stays INVISIBLE and keeps its space. Otherwise GONE
            // collapses it.
            itemView.findViewById(R.id.step_image_layout).setVisibility(compact ? View.INVISIBLE : View.GONE);
            itemView.findViewById(R.id.step_image).setVisibility(View.GONE);
            itemView.findViewById(R.id.step_image_loading).setVisibility(View.GONE);
        }
    }
}
