/*
 * Shows font bundles as a tabbed pager with one TypefaceDetailFragment page per bundle.
 * onCreateView first wires the tab strip to an empty pager. reloadBundles then gathers bundles on
 * a background thread and posts them to a Handler, which on the main thread refills the fragment's
 * bundle list and calls populatePager. populatePager installs a new adapter over that list and
 * gives each tab a custom icon view. It then turns to the page whose bundle contains the focused
 * text sticker's font. Pages read bundles by index from the same list the adapter counts, so the
 * list is changed only in the Handler, just before a new adapter is built.
 */
package com.LorreLio.potobase.editor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.entity.FontBundle;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.utils.BundleHelper;
import com.LorreLio.potobase.utils.FontLoader;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.utils.network.MaterialDataManager;
import com.LorreLio.potobase.widget.pieceview.StickerFocusHelper;
import com.LorreLio.potobase.widget.stickertext.TextSticker_new;
import com.LorreLio.potobase.widget.zoomlayout.CycleRingProgressBar;

import java.util.ArrayList;
import java.util.List;

public class TypefaceFragment extends BaseFragment{


    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FontPagerAdapter pagerAdapter;
    /**
     * Shared with the pager adapter through setBundles and read by getItem. It is only modified on
     * the main thread inside the Handler.
     */
    private List<FontBundle> bundles = new ArrayList<>();

    // Rebuilds the pager on the main thread once the bundles have been loaded
    private Handler handler = new Handler(){
        // The message code is ignored; the message carries the loaded bundles and rebuilds the pager.
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // The list is cleared and refilled rather than replaced, so any adapter holding this
            // same list object sees the new contents.
            bundles.clear();
            bundles.addAll((List<FontBundle>) msg.obj);
            populatePager();
        }
    };

    /**
     * The combined order becomes the tab order. Local file fonts come first, sorted by id, then
     * the fonts from loadAllFonts, then downloaded bundles that pass filterUnavailable. This runs
     * on a worker thread, so it must not touch views.
     */
    private List<FontBundle> loadBundles(){
        List<FontBundle> allBundles = new ArrayList<>();
        List<FontBundle> downloadedBundles = MaterialDataManager.getInstance().getFontBundles();
        List<FontBundle> localBundles = FontLoader.getInstance().loadFileFonts();
        BundleHelper.getInstance().sortById(localBundles);
        allBundles.addAll(localBundles);
        allBundles.addAll(FontLoader.getInstance().loadAllFonts());
        allBundles.addAll(BundleHelper.getInstance().filterUnavailable(null, downloadedBundles));
        return allBundles;
    }

    /**
     * Each call starts a new thread, and nothing cancels it. A result that arrives after the view
     * is destroyed is dropped by the guard in populatePager.
     */
    private void reloadBundles(final int msg){
        new Thread(new Runnable() {
            @Override
            public void run() {

                List<FontBundle> loaded = loadBundles();
                handler.sendMessage(handler.obtainMessage(msg, loaded));

            }
        }).start();
    }

    private void populatePager(){
        // The message can arrive after the fragment is detached or its view is gone; building tabs
        // then would use a dead view.
        if (!isAdded() || getView() == null)
            return;
        // A new adapter is created rather than notifying the old one. The tab strip was bound with
        // setupWithViewPager, so it rebuilds its tabs from the new adapter.
        pagerAdapter = new FontPagerAdapter(getChildFragmentManager());
        pagerAdapter.setBundles();
        viewPager.setAdapter(pagerAdapter);

        TextSticker_new currentSticker = null;
        if(StickerFocusHelper.focusedSticker instanceof TextSticker_new){
            currentSticker = (TextSticker_new)StickerFocusHelper.focusedSticker;
        }

        // The value stays -1 when no bundle matches; ViewPager clamps a negative item to the first
        // page.
        int currentPosition = -1;
        for(int i=0; i<pagerAdapter.getCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);

            // Bundles are searched only until the first match, comparing file names. For bundles A
            // (f1, f2) and B (f3) with the sticker on f3, i=0 finds nothing and i=1 sets
            // currentPosition to 1. A null item stops the scan of that bundle.
            if(currentSticker!=null && currentPosition <0 && currentSticker.getFontDir() !=null){

                FontBundle fontBundle = pagerAdapter.getBundles().get(i);
                for (int j=0; fontBundle.getItems() != null && j< fontBundle.getItems().size(); j++){
                    if(fontBundle.getItems().get(j) == null)
                        break;
                    if(fontBundle.getItems().get(j).getFileName().equals(currentSticker.getFontDir().getFileName())){
                        currentPosition = i;
                        break;
                    }
                }
            }

            // The tab's container view is tagged with its index so the position can be read from
            // the tab view itself.
            if (tab != null) {
                tab.setCustomView(((FontPagerAdapter)viewPager.getAdapter()).createTabView(i));
                if (tab.getCustomView() != null) {
                    View tabView = (View) tab.getCustomView().getParent();
                    tabView.setTag(i);
                }
            }
        }


        viewPager.setCurrentItem(currentPosition);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_typeface, container, false);
        bindViews(v);
        reloadBundles(1);
        return v;
    }

    /**
     * The first adapter has no bundle list, so it reports zero pages until the Handler delivers
     * data.
     */
    private void bindViews(View parent){
        tabLayout = (TabLayout)findViewIn(parent, R.id.typeface_tab);
        viewPager = (ViewPager)findViewIn(parent, R.id.typeface_view_pager);


        pagerAdapter = new FontPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Only the check mark inside a tab's custom view is toggled; tabs without a custom view
        // are ignored.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View choiceView;
                if (tab.getCustomView() != null && (choiceView = tab.getCustomView().findViewById(R.id.sticker_img_chosen)) != null) {
                    choiceView.setVisibility(View.VISIBLE);
                }
            }





            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View choiceView;
                if (tab.getCustomView() != null && (choiceView = tab.getCustomView().findViewById(R.id.sticker_img_chosen)) != null) {
                    choiceView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("msc", "onActivityResult resultCode = "+resultCode);
    }


    /**
     * FragmentStatePagerAdapter destroys off-screen page fragments and recreates them through
     * getItem.
     */
    private class FontPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Null until setBundles is called, which makes getCount return 0.
         */
        private List<FontBundle> bundles;

        public List<FontBundle> getBundles() {
            return bundles;
        }

        public FontPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return (bundles != null && bundles.size() > 0) ? bundles.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {

            // Each call builds a fresh page from the outer list, which the adapter's own list
            // aliases after setBundles.
            TypefaceDetailFragment fragment = new TypefaceDetailFragment();
            fragment.setBundle(TypefaceFragment.this.bundles.get(position));
            return fragment;
        }

        /**
         * Returns null once the fragment is detached, leaving the tab without a custom view.
         * Server bundles get a badge and are loaded through the app-wide Picasso: the pro icon
         * when isVip is non-zero, otherwise the download icon. Other bundles load their cover
         * through a Picasso instance for their package.
         */
        public View createTabView(int position) {
            if(!isAdded())
                return null;

            View tabView = LayoutInflater.from(TypefaceFragment.this.getContext()).inflate(R.layout.item_font_index_new, null);

            ImageView label = (ImageView) tabView.findViewById(R.id.sticker_img_gallery);
            View choiceMark = tabView.findViewById(R.id.sticker_img_chosen);
            ImageView iconNeedBuy = (ImageView) tabView.findViewById(R.id.font_img_needBuy);

            CycleRingProgressBar progressBar = (CycleRingProgressBar) tabView.findViewById(R.id
                    .progress_bar);

            FontBundle bundle = bundles.get(position);
            if (bundle.getOriginType() == MaterialOriginType.OriginType.ORIGIN_SERVER) {
                if (bundle.getIsVip() != 0) {
                    iconNeedBuy.setImageResource(R.drawable.sticker_tu_pro);
                } else {
                    iconNeedBuy.setImageResource(R.drawable.sticker_tu_xiazai);
                }
                iconNeedBuy.setVisibility(View.VISIBLE);

                PicassoProvider.getInstance(TypefaceFragment.this.getActivity())
                        .load(bundle.getIcon()).noFade().fit().into(label);
            } else {
                iconNeedBuy.setVisibility(View.INVISIBLE);
                PicassoProvider.getForPackage(bundle.getPackageName())
                        .load(bundle.getCoverUri()).noFade().fit().into(label);
            }

            // Only tab 0 starts with its check mark visible; the tab selection listener moves the
            // mark afterwards.
            if (position != 0) {
                choiceMark.setVisibility(View.INVISIBLE);
            }

            progressBar.setVisibility(View.INVISIBLE);

            return tabView;
        }

        /**
         * Aliases the fragment's list instead of copying it, then refreshes the page count.
         */
        public void setBundles(){
            bundles = TypefaceFragment.this.bundles;
            this.notifyDataSetChanged();
        }

    }
}
