/*
 * Main collage screen that switches between a template panel and a horizontal strip of layout
 * previews, depending on how many images the embedded gallery fragment has selected. The template
 * panel shows a resume thumbnail or a no-template placeholder. GalleryPresenter owns the
 * selection, and each onSelectionChanged reloads the previews and then either animates the gallery
 * container's top margin or swaps panels directly. galleryExpanded records the animated state and
 * templateShown records which panel is active. Event-bus subscribers handle saved collages,
 * gallery updates and requests for a preview's on-screen position. onCreateView must run before
 * onViewCreated, because the preview adapter is built from the presenter's selection.
 */
package com.LorreLio.potobase.activity.mainpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.beltevo.serialization.entity.LayoutConfig;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.gallery.adapter.LayoutPreviewAdapter;
import com.LorreLio.potobase.activity.mainpage.gallery.CollageGalleryFragment;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryPresenter;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryHost;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryView;
import com.LorreLio.potobase.activity.mainpage.gallery.SelectionFactory;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.activity.scer.ImageScerEvent;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.GalleryUpdatedEvent;
import com.LorreLio.potobase.guide.GuidePopupWindow;
import com.LorreLio.potobase.newcollage.CollageSavedEvent;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;
import com.LorreLio.potobase.newcollage.view.NamedFlag;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.widget.recyclerview.SpaceItemDecoration;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;

import java.util.List;

public final class MainCollageFragment extends BaseFragment implements GalleryHost , Callback {

    /**
     * Full top-margin travel in pixels for the gallery container; it is resolved once, when the
     * class is loaded.
     */
    public static final int galleryLayoutHeight = ResourceUtils.getDimensionPixelSize(R.dimen.collage_gallery_layout_height);
    private View templateView;
    private LinearLayout centerLayout;
    private ImageView resumeView;
    private ImageView previewArrow;
    private View noTemplateLayout;
    private GalleryView galleryView;
    private RecyclerView layoutRecycler;
    private GuidePopupWindow guidePopup;
    private LayoutPreviewAdapter adapter;
    private FrameLayout galleryContainer;
    private GalleryPresenter galleryPresenter;
    CollageGalleryFragment galleryFragment;
    private boolean galleryExpanded;
    private LinearLayoutManager layoutManager;
    private CollageVisibilityListener listener;
    /**
     * Read by the image-load callbacks, so a late load only changes the placeholder while the
     * template panel is active.
     */
    private boolean templateShown = true;

    /**
     * Returns whether the attached gallery fragment consumed a back press; calling this passes the
     * back press on to that fragment.
     */
    public boolean isGalleryShowing() {
        return galleryFragment != null && galleryFragment.isAdded() ? galleryFragment.onBackPressed() : false;

    }

    private void showGallery() {

        templateShown = false;
        layoutRecycler.setVisibility(View.VISIBLE);
        templateView.setVisibility(View.GONE);
        noTemplateLayout.setVisibility(View.GONE);

        if (listener != null) {

            listener.onTemplateHidden();
        }
    }

    private void showTemplate() {

        templateShown = true;
        layoutRecycler.setVisibility(View.GONE);
        // A non-empty TEMPLATE entry in the BRAVE preferences means a template exists, so its view
        // is shown; otherwise the placeholder is shown. INVISIBLE keeps each view's space in the
        // layout.
        SharedPreferences brave = ResourceUtils.getPreferences("BRAVE");
        String templateUri = brave.getString("TEMPLATE", "");
        if (!TextUtils.isEmpty(templateUri)) {
            templateView.setVisibility(View.VISIBLE);
            noTemplateLayout.setVisibility(View.INVISIBLE);
        } else {

            noTemplateLayout.setVisibility((View.VISIBLE));
            templateView.setVisibility(View.INVISIBLE);
        }

        if (listener != null) {
            listener.onTemplateShown();
        }
    }

    @Override
    public void onSelectionChanged(boolean notify, View view, ImageEntity e) {
        // Previews are reloaded before the isAdded check, so they follow the selection even while
        // the fragment is detached.
        if (this.adapter != null) {
            this.adapter.reloadLayouts();
        }
        if (!isAdded()) return;

        // There are four cases: with images selected, a collapsed gallery animates open and an
        // expanded one just shows the strip; with none selected, a collapsed gallery shows the
        // template and an expanded one animates closed.
        int count = galleryPresenter.getSelection().getImages().size();
        if (count > 0) {

            if (!galleryExpanded) {

                animateGallery(true);
            } else {

                showGallery();
            }
        } else {

            if (!galleryExpanded) {

                showTemplate();
            } else {

                animateGallery(false);
            }
        }
    }

    private void showGuidePopup() {

        if (!isAdded()) return;

        // The popup is built once and reused; dismissing it stores the shown flag, so
        // galleryUpdated stops offering it.
        if (guidePopup == null) {

            guidePopup = new GuidePopupWindow(getContext());
            guidePopup.setOkClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {

                    guidePopup.dismiss();
                }
            });
            guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                    boolean isShowed = PrefsUtils.openPrefs(PrefsUtils.photoPrefName).getBoolean(PrefsUtils.photoShowKey, false);
                    if (!isShowed) {
                        PrefsUtils.openPrefs(PrefsUtils.photoPrefName);
                        PrefsUtils.putSharedBoolean(PrefsUtils.photoShowKey, true);
                    }
                }
            });
            guidePopup.setBodyText(getResources().getString(R.string.guide_pop_collage_sec));
            guidePopup.setArrowPosition(2);
        }
        // The popup is anchored to the centre layout's visible rectangle in screen coordinates.
        Rect targetRect = new Rect();
        centerLayout.getGlobalVisibleRect(targetRect);
        guidePopup.showAnchored(centerLayout, targetRect);
    }

    /**
     * Posts the on-screen size and location of the visible preview whose layout id matches the flag.
     */
    @Subscribe
    public void checkNewTargetPos(NamedFlag flag) {
        if (layoutManager == null)
            return;

        // Only the visible previews are scanned, and a null config ends the search without posting
        // anything.
        int first = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= end; i++) {
            LayoutConfig layoutConfig = adapter.getLayoutConfig(i);
            if (layoutConfig == null) return;
            if (layoutConfig.getId().equals(flag.getTitle())) {

                // Converts an adapter position to a child index: if child 0 is at position 4 and
                // the match is at 6, the index is 2.
                int index = i - layoutManager.getPosition(layoutManager.getChildAt(0));
                View view = layoutManager.getChildAt(index);
                // Posts the matched view's pixel size and its screen location.
                EventBus.getInstance().post(new ImageScerEvent(new Point(view.getWidth(), view.getHeight()), ImageScerActivity.screenLocation(view)));
                return;
            }
        }
    }

    @Override
    public GalleryPresenter getPresenter() {

        return galleryPresenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is optional; the panel callbacks fire only when it implements the listener.
        if (context instanceof CollageVisibilityListener) {

            listener = (CollageVisibilityListener) context;
        }
    }

    @Override
    public void onDetach() {
        // The listener is dropped on detach, so later panel switches no longer reach the old
        // activity.
        if (adapter != null) {

            adapter.refreshPreviews();
        }
        listener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maincollage, container, false);
        galleryContainer = (FrameLayout) findViewIn(view, R.id.maincollage_gallerycontainer);
        layoutRecycler = (RecyclerView) findViewIn(view, R.id.maincollage_layout_recycler);
        centerLayout = (LinearLayout) findViewIn(view, R.id.center);

        resumeView = (ImageView) findViewIn(view, R.id.maincollage_resume_view);
        templateView = findViewIn(view, R.id.template_view);
        previewArrow = (ImageView) findViewIn(view, R.id.preview_arrow);
        previewArrow.getDrawable().setColorFilter(0xFF9D9D9D, PorterDuff.Mode.SRC_ATOP);
        previewArrow.setRotation(180);
        noTemplateLayout = findViewIn(view, R.id.notemplate_layout);
        galleryFragment = new CollageGalleryFragment();
        galleryView = galleryFragment;
        // The presenter survives view re-creation: an existing one is rebound to the new gallery
        // fragment, and otherwise one is built with the default selection.
        if (galleryPresenter != null) {

            galleryPresenter.setListener(galleryView);
        } else {

            galleryPresenter = new GalleryPresenter(getContext(), galleryView, SelectionFactory.createDefault(this));
        }

        getChildFragmentManager().beginTransaction().replace(R.id.maincollage_gallerycontainer, galleryFragment).commit();
        // Sets the initial panel from the current selection before the view is returned.
        onSelectionChanged(false, null, null);
        if (isAdded()) {
            SharedPreferences brave = ResourceUtils.getPreferences("BRAVE");
            String templateUri = brave.getString("TEMPLATE", "");
            // The resume image loads only when a template is saved and nothing is displayed yet.
            // It skips the memory cache so a rewritten temp file is read again, targets a height
            // of 130 dp with proportional width, and stays invisible until onSuccess.
            if (!TextUtils.isEmpty(templateUri) && this.resumeView.getDrawable() == null) {

                resumeView.setVisibility(View.INVISIBLE);
                PicassoProvider.getInstance(getContext())
                        .load(PhotoFileManager.getInstance().getTempFile())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .resize(0, DensityUtils.dpToPx(130.0F)).into(resumeView, this);
            }
        }
        return view;
    }

    @Override
    public void onSuccess() {

        // Reveals the loaded image; the placeholder is hidden only when the template panel is
        // active.
        resumeView.setAlpha(1f);
        resumeView.setVisibility(View.VISIBLE);
        if (templateShown)
            noTemplateLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onError() {

        // On a failed load the template panel falls back to the placeholder.
        if (templateShown) {

            templateView.setVisibility(View.INVISIBLE);
            noTemplateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void handle(CollageSavedEvent event) {

        // A recycled bitmap cannot be drawn, so it is ignored and the previous image stays.
        if (event.getBitmap() != null && !event.getBitmap().isRecycled()) {

            resumeView.setImageBitmap(event.getBitmap());
        }
    }

    @Subscribe
    public void galleryUpdated(GalleryUpdatedEvent event) {
        Log.e("msc", "gallery update");
        if (isAdded()) {
            // The UI work is posted to the main thread; isAdded is checked again inside because
            // the fragment may detach before the runnable runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    if (getPresenter() != null)
                        getPresenter().notifyCount();
                    onSelectionChanged(false, null, null);
                    // The guide popup is shown on gallery updates until it has been dismissed
                    // once.
                    boolean isShowed = PrefsUtils.openPrefs(PrefsUtils.photoPrefName).getBoolean(PrefsUtils.photoShowKey, false);
                    if (!isShowed && isAdded()) {
                        showGuidePopup();
                    }
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Horizontal preview strip with 12 dp spacing; the adapter reads the presenter's
        // selection, which onCreateView has already created.
        layoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
        layoutRecycler.setLayoutManager(layoutManager);
        layoutRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(12.0F)));
        layoutRecycler.setAdapter(adapter = new LayoutPreviewAdapter(new LayoutPreviewAdapter.LayoutClickListener() {

            @Override
            public void onLayoutSelected(View v, LayoutConfig config, List<ImageEntity> images) {

                // Taps are ignored without a config, without images, or when the fragment is
                // detached.
                if (config != null && images != null && !images.isEmpty() && isAdded()) {
                    int count = config.getCount();
                    if (images.size() < count) {
                        // Pads the list with copies of the first image up to the layout's count,
                        // e.g. count 4 and images [a, b] becomes [a, b, a, a]; the list passed in
                        // is modified.
                        int rep = count - images.size();
                        for (int i = 0; i < rep; i++) {
                            images.add(images.get(0));
                        }
                    }
                    // Opens the collage editor with the padded images, the layout id and the
                    // tapped view.
                    DeepLinkRouter.route(getActivity(), DeepLinkRouter.buildUri(BraveCollageActivity.LAUNCHER),
                            BraveCollageActivity.createLaunchBundle(images, config.getId(), v));
                }
            }
        }, galleryPresenter.getSelection()));

        templateView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {

                // Tapping the template view only shows a toast.
                showToast("forbidden");
            }
        });
    }

    private void animateGallery(final boolean expanded) {

        // The flag is set before the animation starts, so a selection change during the animation
        // takes the other branch in onSelectionChanged.
        this.galleryExpanded = expanded;

        // Expanding runs the fraction from 0 to 1, which moves the container's top margin down to
        // galleryLayoutHeight; e.g. a height of 300 px at fraction 0.5 gives a margin of 150 px.
        ValueAnimator animator = !expanded ? ValueAnimator.ofFloat(1, 0) : ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float fraction = (Float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) galleryContainer.getLayoutParams();
                lp.topMargin = (int) (galleryLayoutHeight * fraction);
                galleryContainer.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Panels swap only after the 150 ms animation ends.
                if (expanded) {

                    showGallery();
                } else {
                    showTemplate();
                }
            }
        });

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(150).start();

    }

    /**
     * Tells the host which panel is active: showTemplate calls onTemplateShown and showGallery
     * calls onTemplateHidden.
     */
    public interface CollageVisibilityListener {

        void onTemplateShown();

        void onTemplateHidden();
    }

}
