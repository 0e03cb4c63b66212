/*
 * Indents a paragraph by the width of its number label, such as "3. " for number 3, and draws that
 * label in the margin. The label width is measured once in the constructor with the given paint,
 * and every line reports that same margin so wrapped lines stay aligned. drawLeadingMargin draws
 * the label only on the line where this span begins.
 */
package net.norderio.androidapps.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;

public class NumberedListSpan implements LeadingMarginSpan {

    private final String prefixText;
    private final int prefixWidth;

    public NumberedListSpan(final TextPaint paint, final int number) {
        final String text = Integer.toString(number);
        prefixText = text.concat(". ");
        // The width is measured with the paint passed in here, not the paint later supplied to
        // drawLeadingMargin.
        prefixWidth = (int) paint.measureText(prefixText);
    }

    @Override
    public int getLeadingMargin(final boolean first) {
        return prefixWidth;
    }

    @Override
    public void drawLeadingMargin(final Canvas c, final Paint p, final int x, final int dir,
                                  final int top, final int baseline, final int bottom,
                                  final CharSequence line, final int start, final int end,
                                  final boolean first, final Layout layout) {
        // don't repeat number if line spans multiple lines
        // also ensure string is actually spanned
        if (line instanceof Spanned) {
            // start is the offset of the line being drawn, and only the first line of the span
            // begins at the span start, so continuation lines keep the indent without a repeated
            // number.
            if (((Spanned) line).getSpanStart(this) == start) {
                c.drawText(prefixText, x, baseline, p);
            }
        }
    }
}
