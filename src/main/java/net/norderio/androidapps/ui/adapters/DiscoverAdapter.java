/*
 * Lays out one header post followed by rows of three posts, with ad rows mixed in when the
 * show_ads feature was enabled at construction. Position 0 is the header and holds post 0.
 * getItemViewType then picks an ad or a post row for each later position, and toContentIndex turns
 * a post row's position back into the index of its first post. getItems returns the backing list
 * itself, so callers fill it directly.
 */
package net.norderio.androidapps.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.fragments.PostsFragment;
import net.norderio.androidapps.ui.holders.AdHolder;
import net.norderio.androidapps.ui.holders.DiscoverHeaderViewHolder;
import net.norderio.androidapps.ui.holders.ThreePostsViewHolder;

/**
 * Adapter displaying a header {@link Post} at top of list followed by rows of 3 posts,
 * with ad rows in between when ads are enabled
 */
public class DiscoverAdapter extends RecyclerView.Adapter {
    private final ArrayList<Post> items = new ArrayList<>();
    private final PostsFragment fragment;
    private boolean showAds = false;

    public DiscoverAdapter(PostsFragment fragment) {
        super();
        this.fragment = fragment;
        showAds = AppApplication.isFeatureEnabled("show_ads");
    }

    public ArrayList<Post> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // With no posts there is no header either, so the list is empty.
        if (items == null || items.size() == 0) {
            return 0;
        }
        //Add header
        int adCount = 0;
        // One row for the header plus one per full group of three among the rest. For example, 7
        // posts give 6 / 3 + 1 = 3 positions: the header and 2 rows. A remainder of one or two
        // posts after the last full row gets no row.
        int contentCount = (items.size() - 1) / 3 +1;

        if (showAds) {
            // One ad after every nine rows of three, only when another row follows it. E.g. 31 posts
            // give 10 rows of three, so 1 ad.
            adCount = (((items.size() - 1) / 3) - 1) / 9;
        }

        return contentCount + adCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // 10 = ad, 16 = row of three, 15 = header, matching the values getItemViewType returns.
        if (viewType == 10) {
            // ad rows get a plain container instead of an inflated layout
            FrameLayout adHolder = new FrameLayout(viewGroup.getContext());
            return new AdHolder(adHolder, true);
        }else if (viewType == 16) {
            View v = inflater.inflate(R.layout.adapter_discover_row, viewGroup, false);
            return new ThreePostsViewHolder(v);
        } else if (viewType == 15) {
            View v = inflater.inflate(R.layout.adapter_discover_header, viewGroup, false);
            return new DiscoverHeaderViewHolder(v);
        }

        // getItemViewType only ever returns 10, 15 or 16, so this line is reached for no other
        // type.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DiscoverHeaderViewHolder) {
            ((DiscoverHeaderViewHolder)holder).bind(items.get(0), fragment);
        } else if (holder instanceof ThreePostsViewHolder) {
            // Index of the first of the three posts bound to this row; the next two follow it
            // directly.
            int dataOffset = toContentIndex(position);
            ((ThreePostsViewHolder) holder).bind(items.get(dataOffset), items.get(dataOffset+1), items.get(dataOffset + 2), fragment);
        } else if (holder instanceof AdHolder) {
            ((AdHolder) holder).bindAd(position, true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 15;
        }

        if (isAdPosition(position)) {
            return 10;
        }

        return 16;
    }

    /**
     * With ads on, positions 10, 20, 30 and so on are ads. The layout is header 0, rows 1 to 9, ad
     * 10, rows 11 to 19, and so on; the >= 2 check excludes position 0.
     */
    private boolean isAdPosition(int position) {
        if (showAds && position >= 2) {
            if (position % 10 == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the header and the ads above a position, then multiplies by three. Example with ads:
     * position 11 has one ad above it, so 1 + (11 - 1 - 1) * 3 = 28 gives posts 28 to 30, after
     * rows 1 to 9 took posts 1 to 27. The int division already floors before Math.floor sees it.
     */
    private int toContentIndex(int position) {
        int contentOffset = 1;
        int adOffset = 0;
        if (showAds) {
            adOffset = (int) Math.floor(position / 10);
        }

        return contentOffset + (position - contentOffset - adOffset) * 3;
    }
}
