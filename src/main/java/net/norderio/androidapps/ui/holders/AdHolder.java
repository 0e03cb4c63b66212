/*
 * Shows one Appodeal native ad inside a list row. The constructor inflates a compact or full ad
 * layout into the row's FrameLayout. bindAd swaps in a fresh ad only when the row is bound to a
 * different adapter position. showNativeAd releases the previous ad, then fills the headline,
 * body, button, rating, icon, provider badge and (full layout only) main image, and finally
 * registers the view for clicks.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.bumptech.glide.Glide;

import java.util.List;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;

public class AdHolder extends RecyclerView.ViewHolder {

    private final RelativeLayout adView;
    private final boolean compact;
    private NativeAd nativeAd;
    /**
     * Position the current ad was loaded for; it starts at -1 so the first bind always loads.
     */
    private int adPosition = -1;

    public AdHolder(FrameLayout itemView, boolean compact) {
        super(itemView);
        this.compact = compact;
        adView = (RelativeLayout) LayoutInflater.from(itemView.getContext()).inflate(compact ? R.layout.native_ad_small : R.layout.native_ad, null);
        itemView.addView(adView);
        // Full ads get three times the layout's minimum height.
        if(!compact)
            adView.setMinimumHeight(adView.getMinimumHeight() * 3);
    }

    public void bindAd(int position, boolean linkAboveAd) {
        // Rebinding the same position keeps the ad already shown instead of fetching another.
        if( position != adPosition) {
            showNativeAd();
            adPosition = position;
        }


        // The separator shows only when the caller says a link sits above the ad.
        adView.findViewById(R.id.top_separator).setVisibility(linkAboveAd ? View.VISIBLE : View.GONE);
    }

    private void showNativeAd() {
        // The old ad is unregistered first so it no longer tracks this view.
        if(nativeAd != null) {
            nativeAd.unregisterViewForInteraction();
            nativeAd = null;
        }

        List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
        // With no ad available, the views keep their earlier contents and nativeAd stays null.
        if( nativeAds == null || nativeAds.isEmpty())
            return;

        // Double newlines in the description are collapsed to single ones below.
        nativeAd = nativeAds.get(0);
        ((TextView) adView.findViewById(R.id.headline)).setText(nativeAd.getTitle());
        ((TextView) adView.findViewById(R.id.body)).setText(nativeAd.getDescription().replace("\n\n", "\n"));
        ((TextView) adView.findViewById(R.id.button)).setText(nativeAd.getCallToAction());
        AppCompatRatingBar ratingBar = (AppCompatRatingBar) adView.findViewById(R.id.rating);
        if( nativeAd.getRating() != 0) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(nativeAd.getRating());
            ratingBar.setStepSize(0.1f);
        } else {
            // INVISIBLE rather than GONE keeps the space the rating would take.
            ratingBar.setVisibility(View.INVISIBLE);
        }
        ImageView icon = ((ImageView) adView.findViewById(R.id.icon));
        Glide.with(itemView.getContext()).load(nativeAd.getIconUrl()).into(icon);
        ((FrameLayout)adView.findViewById(R.id.ad_choices_container)).removeAllViews();
        View choices =  nativeAd.getProviderView(itemView.getContext());
        if(choices != null) {
            // An Android view can have only one parent, so the provider view is detached from any
            // earlier container before being added here.
            if( choices.getParent() != null  && choices.getParent() instanceof ViewGroup)
                ((ViewGroup)choices.getParent()).removeView(choices);
            ((FrameLayout)adView.findViewById(R.id.ad_choices_container)).addView(choices, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // In the compact layout the text gets a 25 dp right margin beside the badge and 4 dp
            // without one, e.g. 50 px versus 8 px at density 2.
            if( compact) {
                ((RelativeLayout.LayoutParams) adView.findViewById(R.id.ad_text).getLayoutParams()).rightMargin = (int) (25 * AppApplication.getDensity());
            }
        } else if(compact) {
            ((RelativeLayout.LayoutParams) adView.findViewById(R.id.ad_text).getLayoutParams()).rightMargin = (int) (4 * AppApplication.getDensity());
        }

        if( !compact) {
            ImageView image = ((ImageView) adView.findViewById(R.id.image));
            Glide.with(itemView.getContext()).load(nativeAd.getMainImageUrl()).into(image);
        }
        // Registered last, after every view has been populated.
        nativeAd.registerViewForInteraction(adView);
    }
}
