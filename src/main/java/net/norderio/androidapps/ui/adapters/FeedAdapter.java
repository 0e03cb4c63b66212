/*
 * Fills a RecyclerView with posts and, when the show_ads feature is on, puts an ad slot at every
 * seventh position after the first. It also gives Glide's list preloader the first image of
 * upcoming posts. isAdPosition and toPostIndex turn adapter positions into post indexes, and
 * getItemCount, getItemViewType, onBindViewHolder and getPreloadItems all depend on that mapping
 * agreeing. Post holders come from ContentFactory by post type, and each is bound with the
 * listener, which also supplies the fragment or activity the preloader loads through.
 */
package net.norderio.androidapps.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.holders.AbstractListPostHolder;
import net.norderio.androidapps.ui.holders.AbstractPostHolder;
import net.norderio.androidapps.ui.holders.AdHolder;
import net.norderio.androidapps.ui.holders.VideoListPostHolder;
import net.norderio.androidapps.util.ContentFactory;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListPreloader.PreloadModelProvider {

    protected final ArrayList<Post> posts = new ArrayList<>();
    /**
     * Holds only the most recently created VideoListPostHolder, replaced each time another is
     * built; clearAds pauses just this one.
     */
    private VideoListPostHolder adHolder;
    protected boolean showAds = false;
    protected final FeedListener listener;

    public interface FeedListener extends AbstractPostHolder.PostActionListener{
        void onPositionClicked(int adapterPosition, boolean hasLoadedToTop);
    }

    public FeedAdapter(FeedListener listener) {
        this.listener = listener;
        // Read once here, so a later change to the show_ads feature leaves this adapter's layout
        // as it was.
        showAds = AppApplication.isFeatureEnabled("show_ads");
    }

    public void clearAds(){
        if(adHolder!=null)
            adHolder.pauseVideo();
    }

    /**
     * Returns the backing list itself, so changes made through it show once RecyclerView is
     * notified.
     */
    public ArrayList<Post>  getPosts(){
        return posts;
    }

    public Post getPostById(long adpId) {
        for (Post p : posts)
            if (p.getId() == adpId)
                return p;

        return null;
    }

    @Override
    public int getItemCount() {
        if (posts.size()==0) return 0;
        // One ad after the first seven posts and after each further six. For example, 14 posts give
        // 14 + 2 = 16 items, and 6 posts give 6.
        return (showAds ? (int) Math.floor((posts.size() - 1) / 6) : 0) + posts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	switch (viewType) {
            case 10:
                return new AdHolder(new FrameLayout(parent.getContext()), false);
            default:
                AbstractListPostHolder holder = ContentFactory.createViewHolder(parent, viewType);
                if(holder instanceof VideoListPostHolder)
                    adHolder = (VideoListPostHolder) holder;
                return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdHolder)
            ((AdHolder) holder).bindAd(position, false);

        // The post index skips earlier ad slots: position 8 reads post 7, since position 7 is an
        // ad.
        if (holder instanceof AbstractListPostHolder)
            ((AbstractListPostHolder) holder).bindPost(posts.get(toPostIndex(position)), listener, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Video holders are released as they return to the pool, before the default handling runs.
        if(holder instanceof VideoListPostHolder)
            ((VideoListPostHolder) holder).release();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 10 is reserved for ad slots; any other position takes its post's own type.
        return isAdPosition(position) ? 10 : posts.get(toPostIndex(position)).getType();
    }

    // With ads enabled, every seventh position after the first one holds an ad.
    protected boolean isAdPosition(int position) {
        return showAds && position > 0 && (position % 7) == 0;
    }

    /**
     * Subtracts one per ad slot up to the position using integer division, so 15 gives 15 - 2 =
     * 13; an ad position such as 7 maps to the post before it (6), so callers test isAdPosition
     * first.
     */
    protected int toPostIndex(int position) {
        return showAds ? position - (int) Math.floor(position / 7) : position;
    }


    @Override
    public List getPreloadItems(int i) {
        // Ad slots and position 0, whose post index is 0, give the preloader nothing to load.
        if(isAdPosition(i) || toPostIndex(i)<=0)
            return Collections.emptyList();

        return Collections.singletonList(posts.get(toPostIndex(i)));
    }

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(Object o) {
        // Builds the request for the post's first image, or returns null when the post has no
        // images or the context holder has neither a fragment nor an activity.
        Post post = (Post) o;

        if(post.getImages().isEmpty())
            return null;

        RequestManager requestManager = null;
        int width = 0;

        if (listener.getContextHolder().getFragment()!=null) {
            requestManager = Glide.with(listener.getContextHolder().getFragment());
            width = listener.getContextHolder().getFragment().getResources().getDisplayMetrics().widthPixels;
        } else if(listener.getContextHolder().getActivity()!=null) {
            requestManager = Glide.with(listener.getContextHolder().getActivity());
            width = listener.getContextHolder().getActivity().getResources().getDisplayMetrics().widthPixels;
        }

        if(requestManager==null)
            return null;

        // Requests the screen width by three quarters of it: a 1080-pixel-wide screen gives 1080 x
        // 810.
        RequestOptions options = new RequestOptions()
                .override(width, (int)(width*0.75)).error(R.drawable.error_img).fitCenter();

        // An empty query on the first image turns off disk caching for this request.
        if(post.getImages().get(0).getQuery().isEmpty())
            options = options.diskCacheStrategy(DiskCacheStrategy.NONE);

        RequestBuilder<?> drawableRequest =
                requestManager
                        .load(post.getImages().get(0).getUrl())
                        .apply(options);

        return drawableRequest;
    }
}
