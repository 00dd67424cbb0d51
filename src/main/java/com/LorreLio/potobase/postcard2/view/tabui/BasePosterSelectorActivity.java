/*
 * Shows poster templates in a ViewPager with tabs, one PosterTabFragment per tag from
 * MaterialDataManager. The pager and tabs are rebuilt from scratch by refresh, which initListeners
 * calls once with a null event and which also runs on each MaterialChangedEvent. refresh uses the
 * views that initData looks up, so initData must run first. A "Downloaded" tab carries a dot
 * driven by the "hasNewDownloadPoster" preference: NetworkEvent shows it and selecting that tab
 * clears it. showRateOrGuide and onActivityResult run a rating prompt and, when the static
 * pendingPosterEdit flag is set, continue to the poster editor once the prompt closes.
 */
package com.LorreLio.potobase.postcard2.view.tabui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.postcard2.view.PosterEditActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModelManager;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.FeedbackPrompts;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.network.MaterialChangedEvent;
import com.LorreLio.potobase.utils.network.MaterialDataManager;
import com.LorreLio.potobase.utils.network.NetworkEvent;
import com.LorreLio.potobase.widget.RateDialog2;
import com.LorreLio.potobase.widget.rate.RateGuideActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BasePosterSelectorActivity extends BaseActivity implements PosterTabFragment.ModelProvider {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Static, so it holds the last selected page index across instances; onPageSelected updates
     * it.
     */
    public static int currentPage = 0;
    private PosterPagerAdapter pagerAdapter;
    /**
     * Titles from getFilterTags, with null replaced by an empty list; its size is the page count,
     * and getItem and getTabView index it by position.
     */
    private List<String> tabTitles;
    /**
     * Compared with the tab's text to find the downloaded tab.
     */
    private String downloadedTabName = "Downloaded";
    /**
     * Fragments created by getItem, cached by position; onPageSelected uses them to refresh
     * posters, and refresh clears them so the new adapter creates fresh fragments.
     */
    private HashMap<Integer,PosterTabFragment> fragmentsByPosition = new HashMap<>();

    // the shared view model for template list
    @Override
    public PostcardListViewModel onTemplateShown() {
        // Every call returns the manager's single view model, so all tabs share one template list
        // model.
        return PostcardListViewModelManager.getInstance().getViewModel();
    }

    @Override
    public BaseActivity onTemplateHidden() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTracker().logEvent("Dis_Pos");
        // Runs on every resume, not only on first creation.
        MaterialDataManager.getInstance().ensureLoaded();
    }

    @Override
    protected void initViews() {
        // The layout must be set here so that initData's view lookups find the tab layout and
        // pager.
        setContentView(R.layout.activity_poster_selector);

    }

    @Override
    protected void initData() {

        tabLayout = (TabLayout) findViewByRes(R.id.tablayout);
        viewPager = (ViewPager) findViewByRes(R.id.psa_viewpager);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                currentPage = i;
                // Only pages whose fragment getItem has already created are refreshed; other
                // positions are skipped.
                if(fragmentsByPosition.containsKey(i)&&fragmentsByPosition.get(i)!=null) {
                    fragmentsByPosition.get(i).refreshPosters();
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    /**
     * The event argument is never read, which is why initListeners can pass null.
     */
    @Subscribe
    public void refresh(MaterialChangedEvent event) {

        tabTitles = MaterialDataManager.getInstance().getFilterTags();
        if(tabTitles == null)
            tabTitles = new ArrayList<>();

        // Cleared before the new adapter is built, so getItem creates new fragments for the new
        // tag list.
        fragmentsByPosition.clear();
        pagerAdapter = new PosterPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // All tab listeners are removed before setupWithViewPager, so the listener added below is
        // not stacked again on each refresh.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setupWithViewPager(viewPager);



        for( int i = 0; i < pagerAdapter.getCount(); i++ ) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if( tab != null ) {
                // Replaces each default tab view with the inflated tab_item, and the parent tab
                // view is tagged with its position index.
                tab.setCustomView(((PosterPagerAdapter) viewPager.getAdapter()).getTabView(i));

                if( tab.getCustomView() != null ) {
                    ((View) tab.getCustomView().getParent()).setTag(i);
                }
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                View customView = tab.getCustomView();
                if(customView!=null){
                    View view = customView.findViewById(R.id.tab_text);
                    if(view!=null) {
                        String tabStr = ((TextView) view).getText().toString();
                        Log.e("msc", "onTabSelected  tab = " + tabStr);
                        // The tab is matched by its displayed text; clearing the preference keeps
                        // getTabView from showing the dot again on the next refresh.
                        if (tabStr.equals(downloadedTabName)) {
                            customView.findViewById(R.id.tab_dot).setVisibility(View.INVISIBLE);
                            PrefsUtils.openPrefs("downloadSign").edit().putBoolean("hasNewDownloadPoster", false).apply();
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.e("msc","onTabUnselected  tab = "+((TextView)tab.getCustomView().findViewById(R.id.tab_text)).getText().toString());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // After each rebuild the pager opens on the second tab; ViewPager clamps an index past the
        // last page.
        viewPager.setCurrentItem(1);

    }

    @Subscribe
    public void refreshDownload(NetworkEvent event) {

        // Only ever shows the dot, and always on tab 0, not on whichever tab has downloadedTabName
        // as its title.
        if (PrefsUtils.openPrefs("downloadSign").getBoolean("hasNewDownloadPoster", false)) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                if (tab.getCustomView()!=null) {
                    tab.getCustomView().findViewById(R.id.tab_dot).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void initListeners() {
        // Builds the initial tabs; refresh does not read its event argument.
        refresh(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showRateOrGuide() {
        // Records the prompt time before choosing which prompt to show.
        PrefsUtils.setFeedbackShowTime(System.currentTimeMillis());
        EventTracker.create2(self).logEvent("comment");
        if (FeedbackPrompts.shouldShowRateGuide()) {
            // Request code 101 is matched in onActivityResult, where only result code 111 is
            // treated as the guide closing.
            startActivityForResult(new Intent(this, RateGuideActivity.class), 101);
        } else {
            RateDialog2 rateDialog2 = RateDialog2.create(self);
            rateDialog2.show();
            rateDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventTracker.create2(self).logEvent("comment_close");
                    // Closing the dialog continues to the editor only while the static flag is
                    // set; it is not reset here.
                    if (pendingPosterEdit) {
                        continueToEdit();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code falls through to the superclass.
        if (requestCode == 101 && resultCode == 111) {
            EventTracker.create2(self).logEvent("comment_close");
            if (pendingPosterEdit) {
                continueToEdit();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void continueToEdit() {
        openPosterEdit();
    }

    /**
     * Static flag read when either rating prompt closes.
     */
    public static boolean pendingPosterEdit = false;
    private void openPosterEdit() {
        PosterEditActivity.startEditorWithoutAnim(this, null);
    }

    private class PosterPagerAdapter extends FragmentStatePagerAdapter {

        public PosterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates the fragment once per position with its tag title, then returns the cached
            // instance.
            if( !fragmentsByPosition.containsKey(position)||fragmentsByPosition.get(position)==null)
                fragmentsByPosition.put(position,PosterTabFragment.newInstance(position,tabTitles.get(position)));
            return fragmentsByPosition.get(position);
        }

        @Override
        public int getCount() {

            return  tabTitles.size();
        }

        public View getTabView(int position) {
            Log.e("msc","getTabView   position = "+position );
            View v = getLayoutInflater().inflate(R.layout.tab_item, null);
            TextView tab = (TextView) v.findViewById(R.id.tab_text);
            tab.setText(tabTitles.get(position));
            View dotView = v.findViewById(R.id.tab_dot);
            // The dot is visible only on the downloaded tab and only while the preference is true;
            // all other tabs hide it.
            if (tabTitles.get(position).equals(downloadedTabName)) {
                if (PrefsUtils.openPrefs("downloadSign").getBoolean("hasNewDownloadPoster", false)) {
                    dotView.setVisibility(View.VISIBLE);
                } else {
                    dotView.setVisibility(View.INVISIBLE);
                }
            } else {
                dotView.setVisibility(View.INVISIBLE);
            }
            return v;

        }
    }
}
