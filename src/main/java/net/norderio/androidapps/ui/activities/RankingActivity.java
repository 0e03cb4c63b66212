/*
 * Shows a two-tab ranking screen in a ViewPager, with users on the first page and posts on the
 * second. The adapter creates a RankingFragment for each page and gives it its position and the
 * activity's one RankingPresenter. Both pages therefore share that presenter. It is started on
 * every resume and its task is cancelled on stop. An optional "page" int extra picks the tab shown
 * first.
 */
package net.norderio.androidapps.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.ui.fragments.RankingFragment;
import net.norderio.androidapps.ui.presenters.RankingPresenter;

/**
 * Activity to show the rankings
 */
public class RankingActivity extends BaseActivity {

    /**
     * Created in onCreate and handed to both pages through instantiateItem. The start in onResume
     * and the cancelTask in onStop bracket each visible period, so a return to the screen starts
     * it again.
     */
    protected RankingPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(R.string.ranking_title);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) findViewById(R.id.pager);
        RankingPagerAdapter adapter = new RankingPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        android.support.v4.view.PagerTabStrip stripLayout = (android.support.v4.view.PagerTabStrip) findViewById(R.id.pager_tab_layout);
        stripLayout.setTabIndicatorColorResource(R.color.color1);
        stripLayout.setDrawFullUnderline(false);
        presenter = new RankingPresenter();

        // The "page" extra picks the opening tab: 0 is users and 1 is posts, matching
        // getPageTitle. Without the extra the pager stays on the first page.
        if(getIntent() != null && getIntent().hasExtra("page")){
            pager.setCurrentItem(getIntent().getIntExtra("page", 0));
        }

        AppApplication.trackScreen("Ranking");
    }

    @Override
    public void onPointsChanged(Points points, int invite){}


    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onStop() {
        presenter.cancelTask();
        super.onStop();
    }

    /**
     * FragmentStatePagerAdapter class to show two {@link net.norderio.androidapps.ui.fragments.RankingFragment} views
     */
    private class RankingPagerAdapter extends FragmentStatePagerAdapter {
        public RankingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new RankingFragment();
        }

        // Pass the page mode and the presenter to the fragment
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter returns either a fragment it already holds or a new one
            // from getItem. Setting the mode here, not in getItem, therefore reaches both kinds.
            Object ret = super.instantiateItem(container, position);
            ((RankingFragment) ret).setMode(position, presenter);
            return ret;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.ranking_users : R.string.ranking_posts);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two titles in getPageTitle.
            return 2;
        }
    }
}
