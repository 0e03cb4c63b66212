/*
 * Lists a ranking of users or posts numbered from 1, followed by one final row with an invite
 * button. Positions below the size of rankings get the entry layout and are bound from the list;
 * the position after them gets the final layout. Tapping an entry sends its position to
 * RankingFragment.requestRanking, and the invite button calls openInviteFriends.
 */
package net.norderio.androidapps.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.RankedPost;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.fragments.RankingFragment;
import net.norderio.androidapps.util.ImageLoader;

public class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for ranking entries; finalViewType marks the invite row.
     */
    private final int rankingViewType = 0;
    private final int finalViewType = 1;

    /**
     * May hold UserSummary or RankedPost entries. Must not be null, because the count and view type
     * read its size.
     */
    private ArrayList<?> rankings = new ArrayList<>();
    private final RankingFragment fragment;

    public RankingAdapter(RankingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Keeps the list itself without notifying; callers refresh the adapter after setting it.
     */
    public void setRankings(ArrayList<?> list) {
        this.rankings = list;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 entries, positions 0 to 2 are entries and position 3 is the invite row; an empty
        // list leaves only the invite row.
        if (position < rankings.size()) {
            return rankingViewType;
        }

        return finalViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType == rankingViewType){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_ranking, viewGroup, false);
            return new RankingViewHolder(view);
        } else{
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_ranking_final, viewGroup, false);
            return new InviteViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The displayed rank is the position plus one, so the first entry shows 1.
        if(holder instanceof InviteViewHolder){
            ((InviteViewHolder) holder).bindInvite(fragment);
        } else if(holder instanceof RankingViewHolder) {
                ((RankingViewHolder) holder).bindRanking(rankings.get(position), position + 1);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the entries, for the invite row that always closes the list.
        return rankings.size() + 1;
    }


    private class RankingViewHolder extends RecyclerView.ViewHolder {

        public RankingViewHolder(View v) {
            super(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    int position = getAdapterPosition();
                    // A click can land while the holder has no adapter position, for example
                    // during removal; such clicks are ignored.
                    if(position!=RecyclerView.NO_POSITION)
                        fragment.requestRanking(position);
                }
            });
        }

        /**
         * Sets every field in both branches so a row recycled from the other kind shows nothing
         * stale; an object of neither type gets only its rank.
         */
        public void bindRanking(Object object, int position) {
            ((TextView)itemView.findViewById(R.id.item_ranking_position)).setText(position + "");

            // Users show nick, score, avatar, the lower-cased points unit, a round border and the
            // verified icon when they have a badge.
            if(object instanceof UserSummary){
                UserSummary ranking = (UserSummary) object;
                ((TextView)itemView.findViewById(R.id.item_ranking_name)).setText(ranking.getNick());
                ((TextView)itemView.findViewById(R.id.item_ranking_points)).setText("" + ranking.getScore());
                ImageLoader.loadAvatarInFragment(ranking.getImage(), fragment, (ImageView) itemView.findViewById(R.id.item_ranking_image));
                ((TextView)itemView.findViewById(R.id.item_ranking_unit)).setText(itemView.getResources().getString(R.string.generic_points).toLowerCase());
                itemView.findViewById(R.id.item_ranking_image).setBackgroundResource(R.drawable.circle_border);
                itemView.findViewById(R.id.verified_icon).setVisibility(ranking.hasBadge() ? View.VISIBLE : View.GONE);
            } else if(object instanceof RankedPost){
                // Posts show title, likes, a cropped image, the likes unit and a rectangular
                // border, and never the verified icon.
                RankedPost ranking = (RankedPost) object;
                ((TextView)itemView.findViewById(R.id.item_ranking_name)).setText(ranking.getTitle());
                ((TextView)itemView.findViewById(R.id.item_ranking_points)).setText("" + ranking.getLikes());
                ImageLoader.loadCroppedImage(ranking.getImage(), fragment, (ImageView) itemView.findViewById(R.id.item_ranking_image));
                ((TextView)itemView.findViewById(R.id.item_ranking_unit)).setText(itemView.getResources().getString(R.string.ranking_unit_likes));
                itemView.findViewById(R.id.item_ranking_image).setBackgroundResource(R.drawable.rectangle_border);
                itemView.findViewById(R.id.verified_icon).setVisibility(View.GONE);
            }
        }
    }


    private class InviteViewHolder extends RecyclerView.ViewHolder {

        public InviteViewHolder(View v) {
            super(v);
        }

        public void bindInvite(final RankingFragment rankingFragment) {
            // The listener is set on each bind and calls the fragment passed in.
            itemView.findViewById(R.id.invite_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rankingFragment.openInviteFriends();
                }
            });
        }
    }
}
