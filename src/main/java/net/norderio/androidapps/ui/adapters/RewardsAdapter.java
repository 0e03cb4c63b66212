/*
 * Lists rewards in rows from adapter_reward showing logo, name, short description, formatted point
 * cost and how often the reward was used, and marks each as available or not. getRewards exposes
 * the list for callers to fill. A tap on a row passes its current adapter position to
 * RewardsFragment.refreshPoints.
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
import net.norderio.androidapps.definition.Reward;
import net.norderio.androidapps.ui.fragments.RewardsFragment;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.UiHelper;

public class RewardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Reward> rewards = new ArrayList<>();
    private final RewardsFragment fragment;

    public RewardsAdapter(RewardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses the one reward layout, so viewType is not consulted.
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.adapter_reward, viewGroup, false);
        return new RewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RewardViewHolder)holder).bindReward(fragment, rewards.get(position));
    }

    @Override
    public long getItemId(int position) {
        return rewards == null ? -1 : rewards.get(position).getId();
    }

    /**
     * Requires a non-null list; an empty one shows no rows.
     */
    @Override
    public int getItemCount() {
        return rewards.size();
    }

    /**
     * Returns the backing list itself; changes show once the adapter is notified.
     */
    public ArrayList<Reward>  getRewards(){
        return rewards;
    }

    private class RewardViewHolder extends RecyclerView.ViewHolder {
        public RewardViewHolder(View v) {
            super(v);
        }

        /**
         * Each bind overwrites every text, status image and opacity, so recycled rows carry
         * nothing over from earlier rewards.
         */
        public void bindReward(final RewardsFragment rewardsFragment, Reward reward) {
            ImageLoader.loadImageInFragment(reward.getUrlLogo(), rewardsFragment, (ImageView) itemView.findViewById(R.id.reward_logo));
            ((TextView)itemView.findViewById(R.id.reward_name)).setText(reward.getName());
            ((TextView)itemView.findViewById(R.id.reward_description)).setText(reward.getShortDescription());
            ((TextView)itemView.findViewById(R.id.reward_points)).setText(UiHelper.formatCount(reward.getPoints(), 1));

            // With a positive maximum the count reads used/max, so 2 of 5 gives "2/5"; otherwise
            // only the used count, such as "2", is shown.
            if(reward.getMaxTimes()>0)
                ((TextView)itemView.findViewById(R.id.reward_times)).setText(reward.getUsedTimes() + "/" + reward.getMaxTimes());
            else
                ((TextView)itemView.findViewById(R.id.reward_times)).setText(reward.getUsedTimes() + "");

            // An unavailable reward dims its left block, name and description to 30% opacity and
            // shows the not-available text with icon_no.
            if(!reward.isAvailable()) {
                itemView.findViewById(R.id.left_layout).setAlpha(0.30f);
                itemView.findViewById(R.id.reward_name).setAlpha(0.3f);
                itemView.findViewById(R.id.reward_description).setAlpha(0.3f);

                if(reward.getUsedTimes()==reward.getMaxTimes()){
                    ((TextView) itemView.findViewById(R.id.reward_status)).setText(itemView.getResources().getString(R.string.rewards_not_available));
                    ((ImageView) itemView.findViewById(R.id.reward_status_icon)).setImageResource(R.drawable.icon_no);
                }else{
                    ((TextView) itemView.findViewById(R.id.reward_status)).setText(itemView.getResources().getString(R.string.rewards_not_available));
                    ((ImageView) itemView.findViewById(R.id.reward_status_icon)).setImageResource(R.drawable.icon_no);
                }
            }else {
                // Opacity is reset to full because rows are recycled; otherwise a row last bound
                // to an unavailable reward would stay dimmed.
                itemView.findViewById(R.id.left_layout).setAlpha(1.0f);
                itemView.findViewById(R.id.reward_name).setAlpha(1f);
                itemView.findViewById(R.id.reward_description).setAlpha(1f);

                ((TextView) itemView.findViewById(R.id.reward_status)).setText(itemView.getResources().getString(R.string.rewards_available));
                ((ImageView) itemView.findViewById(R.id.reward_status_icon)).setImageResource(R.drawable.icon_yes);
            }

            // Set on each bind; the position is read at click time so it follows inserts and
            // removals made after binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    rewardsFragment.refreshPoints(getAdapterPosition());
                }
            });
        }
    }
}
