package net.norderio.androidapps.feed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import net.norderio.androidapps.TestApp;

/** Reading a list as the user does: scrolled row by row into view. */
final class Lists {

    /** The texts of the row at position, once scrolled into view. */
    static String row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : TestApp.texts(holder.itemView);
    }

    /** The texts of every row, top to bottom; the list is left at its top. */
    static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.append(row(list, i));
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return out.toString();
    }

    /** Taps the first view in the list that shows exactly text (what holds it and takes the tap). */
    static void tap(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            row(list, i);
            View found = find(list.findViewHolderForAdapterPosition(i).itemView, text);
            while (found != null && !found.hasOnClickListeners()) found = (View) found.getParent();
            if (found != null) {
                found.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The holder of the first row that shows text, scrolled into view. */
    static RecyclerView.ViewHolder holder(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (row(list, i).contains(text)) return list.findViewHolderForAdapterPosition(i);
        throw new AssertionError("no row shows " + text);
    }
}
