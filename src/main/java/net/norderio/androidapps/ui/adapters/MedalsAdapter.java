/*
 * Shows Reward2 medals in rows inflated from adapter_user_medal, fading unclaimed ones and showing
 * a trophy on claimed ones. setMedals swaps in the list, and a tap on a row hands its current
 * adapter position to MedalsFragment.loadMedals. The same fragment also scopes the image loading
 * for each row.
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
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.fragments.MedalsFragment;
import net.norderio.androidapps.util.ImageLoader;

public class MedalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Reward2> medals = new ArrayList<>();
    private MedalsFragment fragment;

    public MedalsAdapter(MedalsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Keeps the given list itself and does not notify; a null list is accepted because
     * getItemCount then reports 0 and nothing is bound.
     */
    public void setMedals(ArrayList<Reward2> feeds) {
        medals = feeds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_user_medal, viewGroup, false);
        return new MedalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MedalViewHolder) holder).bindMedal(medals.get(position));
    }

    @Override
    public int getItemCount() {
        return medals == null ? 0 : medals.size();
    }


    private class MedalViewHolder extends RecyclerView.ViewHolder {

        public MedalViewHolder(View v) {
            super(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Read at click time rather than bind time, so the position follows any
                    // inserts and removals made since binding.
                    int position = getAdapterPosition();
                    fragment.loadMedals(position);
                }
            });
        }

        /**
         * Clears the image first so a recycled row does not show the previous medal while the new
         * image loads, then sets opacity and trophy for both claimed states so no earlier binding
         * leaks through.
         */
        public void bindMedal(Reward2 medal) {
            ((ImageView) itemView.findViewById(R.id.medal_image)).setImageDrawable(null);
            itemView.findViewById(R.id.medal_image).setAlpha(1.0f);

            ((TextView) itemView.findViewById(R.id.medal_name)).setText(medal.getName());

            if(medal.isClaimed()){
                itemView.findViewById(R.id.medal_image).setAlpha(1.0f);
                itemView.findViewById(R.id.medal_trophy).setVisibility(View.VISIBLE);
            } else{
                itemView.findViewById(R.id.medal_image).setAlpha(0.2f);
                itemView.findViewById(R.id.medal_trophy).setVisibility(View.GONE);
            }

            ImageLoader.loadImageInFragment(medal.getImage(), fragment, (ImageView) itemView.findViewById(R.id.medal_image));
        }
    }
}
