package net.norderio.androidapps.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

import java.util.Stack;

/**
 * Tag handler for lists in post html. Html.fromHtml does not number ordered lists, so cleanHtml
 * renames the list tags first and handleTag then draws numbered items with NumberedListSpan and
 * bullets for the others.
 */
public class HtmlHelper implements Html.TagHandler {

    private final TextPaint paint;
    /**
     * Open lists, innermost last: the next item number of an ordered list, or 0 for a bullet list.
     */
    private final Stack<Integer> lists = new Stack<>();
    private final Stack<Integer> itemStarts = new Stack<>();

    public HtmlHelper(TextPaint paint) {
        this.paint = paint;
    }

    /**
     * Renames ul, ol and li (with any attributes) to tags Html does not know, so they reach
     * handleTag.
     */
    public static String cleanHtml(String html) {
        return html.replaceAll("(?i)<(/?)ul\\b[^>]*>", "<$1customul>")
                .replaceAll("(?i)<(/?)ol\\b[^>]*>", "<$1customol>")
                .replaceAll("(?i)<(/?)li\\b[^>]*>", "<$1customli>");
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equals("customul") || tag.equals("customol")) {
            if (opening) {
                lists.push(tag.equals("customol") ? 1 : 0);
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
            endLine(output);
        } else if (tag.equals("customli")) {
            endLine(output);
            if (opening) {
                itemStarts.push(output.length());
            } else if (!itemStarts.isEmpty()) {
                int start = itemStarts.pop();
                int number = lists.isEmpty() ? 0 : lists.peek();
                Object span;
                if (number > 0) {
                    span = new NumberedListSpan(paint, number);
                    lists.set(lists.size() - 1, number + 1);
                } else {
                    span = new BulletSpan((int) paint.measureText(" "));
                }
                output.setSpan(span, start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static void endLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
