/*
 * Shows a photo gallery as a child fragment together with a horizontal strip of collage layout
 * previews that is built from the current selection. Each selection change reloads the previews
 * and slides the gallery container by animating its top margin. When the animation ends, the host
 * is told whether the template is shown or hidden. Tapping a layout pads the image list to that
 * layout's image count and posts a request on the event bus. The fragment waits until both done
 * events have arrived before it opens the collage editor and finishes the host activity.
 */
package com.LorreLio.potobase.newcollage.view.addactivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.beltevo.serialization.entity.LayoutConfig;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.MainCollageFragment;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryFragment;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryHost;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryPresenter;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryView;
import com.LorreLio.potobase.activity.mainpage.gallery.SelectionFactory;
import com.LorreLio.potobase.activity.mainpage.gallery.adapter.LayoutPreviewAdapter;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.event.BusProvider;
import com.LorreLio.potobase.newcollage.thumb.CollageDoneEvent;
import com.LorreLio.potobase.newcollage.thumb.CollageRequestEvent;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.recyclerview.SpaceItemDecoration;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public final class CollageGalleryFragment extends BaseFragment implements GalleryHost {

    private RecyclerView recyclerView;
    private FrameLayout galleryContainer;
    private LayoutPreviewAdapter adapter;
    /**
     * Package-visible and recreated in every onCreateView, so it always refers to the gallery in
     * the current view hierarchy.
     */
    GalleryFragment gallery;
    private GalleryPresenter galleryManager;
    private GalleryView galleryCallback;
    /**
     * Tracks the direction of the last slide animation; it is set as soon as the animation starts,
     * not when it ends.
     */
    private boolean galleryOpen;
    private View templateView;
    /**
     * Set only when the attaching context implements the interface, and cleared on detach, so
     * every use checks for null.
     */
    private MainCollageFragment.CollageVisibilityListener listener;

    /**
     * Despite its name, this calls the inner gallery's back handling and returns its result, and
     * it returns false when the gallery is absent or detached.
     */
    public boolean isGalleryOpen() {
        return gallery != null && gallery.isAdded() && gallery.onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainCollageFragment.CollageVisibilityListener) {
            listener = (MainCollageFragment.CollageVisibilityListener) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    public static CollageGalleryFragment newInstance(Bundle bundle) {
        CollageGalleryFragment fragment = new CollageGalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The view and image arguments are not read here. Only the selection size decides what
     * happens: a non-empty selection opens the gallery, or just enables done if it is already
     * open, and an empty selection does the reverse.
     */
    @Override
    public void onSelectionChanged(boolean add, View itemView, ImageEntity image) {
        if (adapter != null) {
            adapter.reloadLayouts();
        }
        if (galleryManager.getSelection().getImages().size() > 0) {
            if (!galleryOpen) {
                animateGallery(true);
            } else {
                enableDoneButton();
            }
        } else {
            if (galleryOpen) {
                animateGallery(false);
            } else {
                disableDoneButton();
            }
        }
    }

    /**
     * Enabling "done" means telling the host that the template is hidden, and the activity answers
     * by enabling its clear item.
     */
    private void enableDoneButton() {
        if (listener != null) {
            listener.onTemplateHidden();
        }
    }

    private void disableDoneButton() {
        if (listener != null) {
            listener.onTemplateShown();
        }
    }

    @Override
    public GalleryPresenter getPresenter() {
        return galleryManager;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maincollage, container, false);
        recyclerView = (RecyclerView) findViewIn(view, R.id.maincollage_layout_recycler);
        galleryContainer = (FrameLayout) findViewIn(view, R.id.maincollage_gallerycontainer);
        templateView = findViewIn(view, R.id.template_view);
        templateView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        //设置初始位置
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) galleryContainer.getLayoutParams();
        // The container starts offset by the full gallery height, with galleryOpen still false.
        params.topMargin = MainCollageFragment.galleryLayoutHeight;
        galleryContainer.setLayoutParams(params);
        gallery = new GalleryFragment();
        galleryCallback = gallery;
        // The presenter outlives view recreation and holds the selection, so it is only pointed at
        // the new gallery instead of being rebuilt.
        if (galleryManager == null) {
            galleryManager = new GalleryPresenter(getContext(), galleryCallback, SelectionFactory.createDefault(this));
        } else {
            galleryManager.setListener(galleryCallback);
        }
        // Restores the selection passed in as "collagegallery_list". Any failure, such as missing
        // arguments or a value of the wrong type, is printed and leaves the selection unchanged.
        try {
            galleryManager.getSelection().replaceAll((ArrayList<ImageEntity>) CollageGalleryFragment.this.getArguments().getSerializable("collagegallery_list"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.maincollage_gallerycontainer, gallery)
                .commit();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Layout previews scroll horizontally with 12dp between items, and the adapter reads from
        // the presenter's shared selection.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(12.0F)));
        recyclerView.setAdapter(adapter = new LayoutPreviewAdapter(new LayoutPreviewAdapter.LayoutClickListener() {
            @Override
            public void onLayoutSelected(View view, LayoutConfig config, List<ImageEntity> list) {
                if (isAdded()) {
                    // Both flags are reset so that done events from an earlier request cannot
                    // complete this one.
                    firstDone = false;
                    secondDone = false;
                    pendingView = view;
                    // Pads a short list by repeating its first image. For example, a layout of 4
                    // with 2 chosen images gains 2 copies of the first image and ends with 4.
                    // Empty or null lists are posted unchanged.
                    if (list != null && list.size() > 0 && list.size() < config.getCount()) {
                        int number = config.getCount() - list.size();
                        for (int i = 0; i < number; i++) {
                            list.add(list.get(0));
                        }
                    }
                    BusProvider.getInstance().post(new CollageRequestEvent(list, config));
                }
            }
        }, galleryManager.getSelection()));
        // The first reload and count update run once the adapter and the child gallery's listener
        // are in place.
        adapter.reloadLayouts();
        galleryManager.getListener().updateSelectedCount(galleryManager.getSelection().getImages().size());
    }

    private View pendingView;
    private boolean firstDone;
    private boolean secondDone;

    // Opens the collage editor only after both done events (type 0 and 1) have arrived
    @Subscribe
    public synchronized void close(CollageDoneEvent event) {
        // Events are ignored unless a layout tap is pending, so stray done events do nothing.
        if (pendingView != null) {
            if (event.getType() == 0) {
                firstDone = true;
            } else if (event.getType() == 1) {
                secondDone = true;
            }
            if (firstDone && secondDone) {
                getActivity().overridePendingTransition(0, 0);
                // The editor is opened with an empty image list and the tapped preview view, and
                // the override calls on both sides suppress the transition animations.
                DeepLinkRouter.route(getActivity(), DeepLinkRouter.buildUri(BraveCollageActivity.LAUNCHER), BraveCollageActivity.createLaunchBundle(new ArrayList<ImageEntity>(), null, pendingView));
                // Cleared before finishing, so any further done events after the editor opens are
                // ignored.
                pendingView = null;
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            }
        }
    }


    private void animateGallery(final boolean show) {
        // Showing animates the top margin from 0 up to galleryLayoutHeight, and hiding animates it
        // back to 0.
        galleryOpen = show;
        ValueAnimator animator;
        if (show) {
            animator = ValueAnimator.ofFloat(0, 1);
        } else {
            animator = ValueAnimator.ofFloat(1, 0);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) galleryContainer.getLayoutParams();
                // For example, with galleryLayoutHeight 300 and an animated value of 0.5, the
                // margin becomes 150.
                params.topMargin = (int) (value * MainCollageFragment.galleryLayoutHeight);
                galleryContainer.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The host is notified only after the slide finishes, with the direction captured
                // when the animation started.
                if (show) {
                    enableDoneButton();
                } else {
                    disableDoneButton();
                }
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(150).start();
    }
}
