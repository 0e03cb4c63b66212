/*
 * Shows a user's medals in a four-column grid and opens a detail dialog for a single medal. bind
 * creates a MedalsPresenter once, and the fragment then drives it: loadMedals asks it to open a
 * medal by id, and showMedals pushes its medal list into the adapter. onResume re-shows any list
 * the presenter already holds, so a recreated view is refilled without a new request.
 * Pull-to-refresh is tied to the scroll position through a listener set up in onCreateView.
 */
package net.norderio.androidapps.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.ui.adapters.MedalsAdapter;
import net.norderio.androidapps.ui.presenters.MedalsPresenter;

public class MedalsFragment extends BaseProfileFragment {
    private RecyclerView medalsList;

    @Override
    public void bind(ProfileFragment activity, String userNick) {
        super.bind(activity, userNick);
        // The presenter is kept across repeated bind calls, so its loaded medals survive view
        // recreation; only a bind with a null presenter creates one, and a later userNick does not
        // replace it.
        if (this.presenter == null) {
            this.presenter = new MedalsPresenter(this, userNick);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_profile_medals, viewGroup, false);
        this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipable_refresh);
        this.medalsList = (RecyclerView) rootView.findViewById(R.id.medals_list);
        // GridLayoutManager is a subclass of LinearLayoutManager, which is what lets the scroll
        // listener below cast it.
        this.medalsList.setLayoutManager(new GridLayoutManager(this.medalsList.getContext(), 4));
        this.medalsList.setAdapter(new MedalsAdapter(this));
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark);
        this.medalsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is only allowed while the list is at its top
                int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                swipeRefresh.setEnabled(firstVisible == 0);
            }
        });
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getMedals is null until the presenter has loaded something, and in that case nothing is
        // drawn here.
        if (((MedalsPresenter) presenter).getMedals() != null) {
            showMedals(((MedalsPresenter) this.presenter).getMedals());
        }
    }

    public void loadMedals(int medalId) {
        ((MedalsPresenter) this.presenter).openMedal(medalId);
    }

    public void showMedals(ArrayList<Reward2> medals) {
        this.swipeRefresh.setVisibility(View.VISIBLE);
        this.swipeRefresh.setRefreshing(false);
        ((MedalsAdapter) this.medalsList.getAdapter()).setMedals(medals);
        this.medalsList.getAdapter().notifyDataSetChanged();
        // Refresh is switched off once data is shown; the scroll listener turns it back on when
        // the first item is fully visible again.
        this.swipeRefresh.setEnabled(false);
    }

    public void showMedalDialog(Reward2 medal) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The view is inflated with a null root because the dialog, not a parent view, will host
        // it.
        View medalDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_medal, null);
        ((TextView) medalDialog.findViewById(R.id.medal_title)).setText(medal.getName());
        ((TextView) medalDialog.findViewById(R.id.medal_content)).setText(medal.getDescription());
        ImageLoader.loadImageInFragment(medal.getImage(), this, (ImageView) medalDialog.findViewById(R.id.medal_image));
        // Claimed medals show the image at full opacity with the trophy; unclaimed ones are faded
        // to 20 percent and the trophy is removed from the layout.
        if (medal.isClaimed()) {
            medalDialog.findViewById(R.id.medal_image).setAlpha(1.0f);
            medalDialog.findViewById(R.id.medal_trophy).setVisibility(View.VISIBLE);
        } else {
            medalDialog.findViewById(R.id.medal_image).setAlpha(0.2f);
            medalDialog.findViewById(R.id.medal_trophy).setVisibility(View.GONE);
        }
        builder.setView(medalDialog);
        Dialog dialog = builder.create();
        // The animation is set after create so that getWindow returns the built dialog's window.
        dialog.getWindow().setWindowAnimations(R.style.MedalDialogAnimation);
        dialog.show();
    }
}
