/*
 * Shows a list of comment strings that can be narrowed by a case-insensitive prefix match.
 * setComments points both the full list and the shown list at the same list. The filter builds a
 * new list from the full list and then swaps it in as the shown list. Clicking a row hands the
 * text in that row to the registered listener.
 */
package net.norderio.androidapps.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.norderio.androidapps.R;

/**
 * Adapter to display a filterable list of comments
 */
public class CommentSearchAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * What is displayed: either the list given to setComments or the latest filter result. It must
     * be set through setComments before the adapter is drawn, because getItemCount reads its size.
     */
    private List<String> shownComments;
    private List<String> allComments;
    private final CommentFilter filter = new CommentFilter();
    private OnCommentClickListener listener;

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the reference, not a copy, and triggers no redraw; any earlier filter result is
     * replaced.
     */
    public void setComments(List<String> comments) {
        this.allComments = comments;
        this.shownComments = comments;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comments_user, parent, false);
        return new CommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CommentViewHolder) holder).bindComment(shownComments.get(position));
    }

    @Override
    public int getItemCount() {
        return shownComments.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class CommentFilter extends Filter {

        /**
         * Both sides are lowercased and matched by prefix, so "gr" keeps "Great shot" but not "So
         * great". A constraint is needed, since toString is called on it.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // The new list is sized for the case where every comment matches.
            final int count = allComments.size();
            final List<String> newList = new ArrayList<>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = allComments.get(i);
                if (filterableString.toLowerCase().startsWith(filterString)) {
                    newList.add(filterableString);
                }
            }

            results.values = newList;
            results.count = newList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always stores an ArrayList. Filter calls
            // this method on the UI thread, so the swap and redraw are done there.
            shownComments = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {

        /**
         * The listener is read at click time, so a listener set after the rows are built still
         * gets clicks. The text is read from the row's view, so it reports whichever comment is
         * bound to that row now.
         */
        public CommentViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentClick(((TextView) itemView.findViewById(R.id.text)).getText().toString());
                    }
                }
            });
        }

        public void bindComment(String comment) {
            ((TextView) itemView.findViewById(R.id.text)).setText(comment);
        }
    }

    /**
     * The item id is just the position, so it changes whenever filtering moves the rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnCommentClickListener {
        void onCommentClick(String comment);
    }
}
