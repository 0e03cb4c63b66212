/*
 * A text span that draws its characters over a rounded, colored rectangle, reserving margins and
 * padding around them in the line.
 */
package net.norderio.androidapps.ui.custom_views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int textColor;

    private final int paddingLeft, paddingRight;
    private final int paddingTop, paddingBottom;
    private final int marginLeft, marginRight;

    private final float radiusX, radiusY;

    public RoundedBackgroundSpan(int backgroundColor, int textColor, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, int marginLeft, int marginRight, float radiusX, float radiusY) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;

        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;

        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // A 40-pixel word with 4-pixel paddings and 2-pixel margins takes 52 pixels.
        return (int) (marginLeft + paddingLeft + paint.measureText(text.subSequence(start, end).toString()) + paddingRight + marginRight);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float width = paint.measureText(text.subSequence(start, end).toString());
        // The rectangle starts after the left margin and covers the padding and the text, so the
        // right margin stays blank. Its top moves up by paddingTop and down by the gap between the
        // font's top and ascent; for example, a top of -20 and an ascent of -16 push it down 4.
        RectF rectF = new RectF(marginLeft + x, top - paddingTop - paint.getFontMetricsInt().top + paint.getFontMetricsInt().ascent, width + x + marginLeft + paddingLeft + paddingRight, bottom + paddingBottom);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rectF, radiusX, radiusY, paint);
        paint.setColor(textColor);
        // The baseline is raised by half the descent, and the paint keeps textColor afterwards.
        canvas.drawText(text, start, end, x + marginLeft + paddingLeft, y - paint.getFontMetricsInt().descent / 2, paint);
    }

}
