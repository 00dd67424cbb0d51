/*
 * A launch bundle reaches readExtras, first from initData and later from onNewIntent, which
 * restores a draft or takes new photos; applyLayout then sizes the canvas, and fillCells or
 * restoreCollage passes each cell to loadCell, which loads its picture through Picasso, or through
 * the cell's AsyncLoader when a filter applies. The panels share one bottom container and one
 * slider, switched by showPanel. Background changes go through applyTexture or applyBlur, whose
 * Picasso targets check the current state before drawing. toCollageEntity gathers the layout,
 * cells, background and border for drafts and for the saver bundle.
 */
package com.LorreLio.potobase.newcollage.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.beltevo.serialization.entity.LayoutConfig;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.BaseAdSaverActivity;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryFragment;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryHost;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryPresenter;
import com.LorreLio.potobase.activity.mainpage.gallery.ImageSelection;
import com.LorreLio.potobase.activity.mainpage.gallery.SelectionFactory;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.fragment.CollageFilterFragment;
import com.LorreLio.potobase.editor.fragment.FilterFragment;
import com.LorreLio.potobase.editor.utils.FilterBitmapUtils;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.entity.TextStickerEntity;
import com.LorreLio.potobase.entity.TextureEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.newcollage.CollageManager;
import com.LorreLio.potobase.newcollage.thumb.CollageDoneEvent;
import com.LorreLio.potobase.newcollage.thumb.CollageRequestEvent;
import com.LorreLio.potobase.newcollage.view.addactivity.CollageAddActivity;
import com.LorreLio.potobase.newcollage.view.widget.emperor.EmperorLayout;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;
import com.LorreLio.potobase.newcollage.view.widget.emperor.QueenView;
import com.LorreLio.potobase.service.CollageExporter;
import com.LorreLio.potobase.utils.AsyncLoader;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.blur.BlurUtils;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.utils.newsvg.LayoutConfigManager;
import com.LorreLio.potobase.utils.newsvg.SvgLayout;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.widget.mosaic.MosaicUtils;
import com.LorreLio.potobase.widget.hsvpicker.ColorPickerFragment;
import com.LorreLio.potobase.widget.hsvpicker.HSVPickerListener;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The collage editor. It shows the chosen photos in the chosen layout (an EmperorLayout whose
 * cells are PrinceViews, over a QueenView background) and offers, in a bottom panel, other
 * layouts, the border (outer width, inner space, round corners), the background (colour,
 * gradient, texture or blur), a filter per photo or for all, replacing a photo and adding photos.
 * Leaving it keeps the work as a draft; saving hands the collage to the saver, which draws it in
 * full size.
 */
public class BraveCollageActivity extends BaseActivity implements
        BackgroundFragment.BackgroundCallback, CustomColorFragment.ColorCallback, HSVPickerListener,
        BorderFragment.BorderListener, ColorChangeListener, LayoutFragment.LayoutCallback,
        FilterFragment.EditorCallback, GalleryHost, EmperorLayout.CrownListener {

    /**
     * Extra keys shared by the bundle builders and readExtras: a bundle carries either photos with
     * an optional layout id, or a draft id with collage JSON, and in both cases an optional
     * origin.
     */
    private static final String KEY_IMAGES = "k_images";
    private static final String KEY_LAYOUT_ID = "k_layout_id";
    private static final String KEY_ORIGIN = "k_origin";
    private static final String KEY_DRAFT_ID = "k_draft_id";
    private static final String KEY_COLLAGE = "k_collage";

    /**
     * The most photos a collage holds, as many as the largest layouts have cells.
     */
    private static final int MAX_IMAGES = 16;

    /**
     * Deep link target for host "bravecollage". The bundle, made by one of the launch bundle
     * methods below, becomes the intent's extras. An editor already open is brought back with the
     * new extras instead of a second one being started.
     */
    public static final DeepLinkRouter.UriTarget LAUNCHER = new DeepLinkRouter.UriTarget() {
        @Override
        public String getHost() {
            return "bravecollage";
        }

        @Override
        public void handle(Activity activity, Uri data, Bundle state) {
            Intent intent = new Intent(activity, BraveCollageActivity.class);
            // With an editor already running, CLEAR_TOP with SINGLE_TOP sends the intent to
            // onNewIntent rather than to initData, so readExtras runs there.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A null state starts the editor with no extras; readExtras then returns at once and
            // the canvas stays empty.
            if (state != null) {
                intent.putExtras(state);
            }
            activity.startActivity(intent);
        }
    };

    /**
     * Filters built for an image, reused while the image keeps the same filter. Shared with the
     * pin board's thumbnail jobs; access is synchronised on the map.
     */
    public static Map<ImageEntity, FilterData> entityStateCache = new HashMap<>();

    /**
     * A new collage of the given photos in the layout with the given id (null: the first layout
     * for that many photos). The view, if any, is where the editor grows from.
     */
    public static Bundle createLaunchBundle(List<ImageEntity> images, @Nullable String layoutId, @Nullable View view) {
        Bundle bundle = new Bundle();
        // The list is copied into an ArrayList, which is Serializable, and null becomes an empty
        // list; readExtras ignores an empty list, so such a bundle leaves the shown collage as it
        // is.
        bundle.putSerializable(KEY_IMAGES, images == null ? new ArrayList<ImageEntity>() : new ArrayList<>(images));
        bundle.putString(KEY_LAYOUT_ID, layoutId);
        putOrigin(bundle, view);
        return bundle;
    }

    /**
     * Builds the same bundle as createLaunchBundle, under a second name.
     */
    public static Bundle buildExtras(List<ImageEntity> images, @Nullable String layoutId, @Nullable View view) {
        return createLaunchBundle(images, layoutId, view);
    }

    /**
     * Reopens a saved draft under its id, so saving it again replaces it.
     */
    public static Bundle buildLaunchArgs(String draftId, CollageEntity collage, @Nullable View view) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DRAFT_ID, draftId);
        // The collage goes in as Gson JSON and readExtras parses it back with the same class, so
        // CollageEntity's field names are the JSON keys on both sides.
        bundle.putString(KEY_COLLAGE, new Gson().toJson(collage));
        putOrigin(bundle, view);
        return bundle;
    }

    private static void putOrigin(Bundle bundle, @Nullable View view) {
        // A view that is not laid out yet has width or height 0; the origin is then left out and
        // the editor opens without the grow animation.
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Stored as screen x, screen y, width, height; growFromOrigin reads the four values in
            // exactly this order.
            bundle.putIntArray(KEY_ORIGIN, new int[]{location[0], location[1], view.getWidth(), view.getHeight()});
        }
    }

    /**
     * A collage as drafts store it (Gson): the layout, each cell's photo, filter and placement,
     * the background and the border.
     */
    public static class CollageEntity {
        /**
         * toCollageEntity sets these private fields directly, which the enclosing class may do
         * with its nested class; when a bundle is read, Gson fills them from JSON.
         */
        private String layoutId;
        private float ratio;
        private ArrayList<PrinceEntity> princeEntities;
        /**
         * When blur is true, restoreCollage and saveCollage use only bgBlurProgress and ignore
         * bgColor and textureEntity.
         */
        private boolean blur;
        private float bgBlurProgress;
        /**
         * Two colours, the start and end of a gradient; equal entries mean a solid colour, and
         * restoreCollage applies the array only when it has more than one entry.
         */
        private int[] bgColor;
        private TextureEntity textureEntity;
        private float innerPaddingSpace;
        private float outerPaddingSpace;
        private float radius;
        /**
         * toCollageEntity always sets both sticker lists empty; JSON without them leaves them
         * null, and the getters then return a new empty list on each call, so anything added to
         * that list is not kept.
         */
        private ArrayList<StickerEntity> stickerEntities;
        private ArrayList<TextStickerEntity> textStickerEntities;

        public String getLayoutId() {
            return layoutId;
        }

        /**
         * Width over height of the layout.
         */
        public float getRatio() {
            return ratio;
        }

        public ArrayList<PrinceEntity> getPrinceEntities() {
            return princeEntities;
        }

        public boolean isBlur() {
            return blur;
        }

        public float getBgBlurProgress() {
            return bgBlurProgress;
        }

        public int[] getBgColor() {
            return bgColor;
        }

        public TextureEntity getTextureEntity() {
            return textureEntity;
        }

        public float getInnerPaddingSpace() {
            return innerPaddingSpace;
        }

        public float getOuterPaddingSpace() {
            return outerPaddingSpace;
        }

        /**
         * Corner roundness, 0..1.
         */
        public float getRadius() {
            return radius;
        }

        public List<StickerEntity> getStickerEntities() {
            return stickerEntities == null ? new ArrayList<StickerEntity>() : stickerEntities;
        }

        public List<TextStickerEntity> getTextStickerEntities() {
            return textStickerEntities == null ? new ArrayList<TextStickerEntity>() : textStickerEntities;
        }
    }

    // ---------------------------------------------------------------- state

    private EmperorLayout emperorLayout;
    private QueenView queenView;
    private FrameLayout canvasContainer;
    private SeekBar seekBar;
    private View panelContainer;
    private View bgContainer;
    private View galleryContainer;
    /**
     * The order matters: showPanel marks tabs[0] to tabs[3] for the layout, border, background and
     * filter panels, matching the array built in initViews.
     */
    private View[] tabs;

    /**
     * The collage's photo list, built with MAX_IMAGES; the layout panel gets it through
     * getImageSelection, applyBlur takes its first photo, and the add screen receives its photos.
     */
    private final CollageSlots images = new CollageSlots(MAX_IMAGES);
    private LayoutConfig layoutConfig;
    private SvgLayout layout;
    /**
     * Null until a draft is restored or new photos arrive; saveDraft does nothing while it is
     * null.
     */
    private String draftId;
    /**
     * Set by readExtras from KEY_ORIGIN; growFromOrigin uses it once and clears it.
     */
    private int[] origin;

    private TextureEntity texture;
    /**
     * Two opaque whites, a solid white background, which onTemplateShown reports as 0xFFFFFFFF
     * until something else is chosen.
     */
    private int[] bgColors = new int[]{0xFFFFFFFF, 0xFFFFFFFF};
    private boolean blurred = false;
    /**
     * Used when applyBlur runs while the slider is hidden and at 0; 0.8 gives a blur radius of 1 +
     * 0.8 * 8 = 7.4.
     */
    private float blurProgress = 0.8f;

    /**
     * The fragment in the panel container, or null; showPanel is the only method that changes it.
     */
    private Fragment currentPanel;
    /**
     * Each panel is created on the first tap of its tab, and the same instance is shown again on
     * later taps.
     */
    private LayoutFragment layoutFragment;
    private BorderFragment borderFragment;
    private BackgroundFragment backgroundFragment;
    private CollageFilterFragment filterFragment;
    private GalleryFragment galleryFragment;
    private GalleryPresenter galleryPresenter;
    private ColorPickerFragment hsvPicker;
    /**
     * The cell whose photo the gallery replaces.
     */
    private PrinceView replaceTarget;
    /**
     * The filter of the cells without one of their own.
     */
    private Pair<Filter2Proxy, Float> defaultFilter;
    /**
     * One AsyncLoader per cell, created on demand by getFilterLoader and keyed by the view, so
     * every request for a cell goes to that cell's loader.
     */
    private final Map<PrinceView, AsyncLoader> filterLoaders = new HashMap<>();
    /**
     * Picasso holds its Targets only weakly, so this list keeps each background target reachable
     * until it reports a result or a failure.
     */
    private final List<Target> pendingTargets = new ArrayList<>();

    // ---------------------------------------------------------------- set-up

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_bravecollage);
    }

    @Override
    protected void initViews() {
        emperorLayout = findViewByRes(R.id.bc_emperor);
        queenView = findViewByRes(R.id.bc_queen);
        canvasContainer = findViewByRes(R.id.bc_canvas_container);
        seekBar = findViewByRes(R.id.bc_seekbar);
        panelContainer = findViewByRes(R.id.bc_panel_container);
        bgContainer = findViewByRes(R.id.bc_bg_container);
        galleryContainer = findViewByRes(R.id.bc_gallery_container);
        tabs = new View[]{findViewByRes(R.id.bc_tab_layout), findViewByRes(R.id.bc_tab_border),
                findViewByRes(R.id.bc_tab_background), findViewByRes(R.id.bc_tab_filter),
                findViewByRes(R.id.bc_tab_replace), findViewByRes(R.id.bc_tab_add)};
        setOnClickListeners(tabs);
        setOnClickListeners(findViewByRes(R.id.bc_back), findViewByRes(R.id.bc_save));
        // The crown is the selected cell; onCrownChanged and onCrownCleared refresh the filter
        // panel when it is the one shown.
        emperorLayout.setCrownListener(this);
        // an opened panel shrinks the space: the canvas fits it again
        canvasContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                // Only a change in width or height refits the canvas; moving the container without
                // resizing it does not.
                if (r - l != oldR - oldL || b - t != oldB - oldT) {
                    fitCanvas();
                }
            }
        });
    }

    @Override
    protected void initData() {
        readExtras(getIntent().getExtras());
        // Only the first launch animates; extras that arrive through onNewIntent set origin but
        // never call growFromOrigin.
        if (origin != null) {
            growFromOrigin();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return these newest extras instead of the launch
        // intent's.
        setIntent(intent);
        readExtras(intent.getExtras());
    }

    /**
     * A draft is restored as saved; photos start a new collage. A bundle with no photos and no
     * draft (returning from adding photos, which already came through CollageRequestEvent) keeps
     * what is shown.
     */
    @SuppressWarnings("unchecked")
    private void readExtras(@Nullable Bundle extras) {
        if (extras == null) {
            return;
        }
        // origin is read before either branch, so both a draft and new photos can grow from their
        // view; a bundle without the key sets origin back to null.
        origin = extras.getIntArray(KEY_ORIGIN);
        String collageJson = extras.getString(KEY_COLLAGE);
        if (collageJson != null) {
            // A draft bundle without an id leaves draftId null, and saveDraft then never saves
            // this collage.
            draftId = extras.getString(KEY_DRAFT_ID);
            CollageEntity collage = null;
            try {
                collage = new Gson().fromJson(collageJson, CollageEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (collage != null) {
                restoreCollage(collage);
            }
            // Returns even when parsing failed, so photos in the same bundle are never looked at
            // once collage JSON is present.
            return;
        }
        List<ImageEntity> list = null;
        try {
            list = (List<ImageEntity>) extras.getSerializable(KEY_IMAGES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null && !list.isEmpty()) {
            // Every new set of photos gets a fresh draft id, so it is saved as a new draft rather
            // than over the one opened before.
            draftId = CollageManager.generateDraftId();
            // When findById finds no layout, showCollage falls back to the first layout for the
            // number of photos.
            showCollage(list, LayoutConfigManager.getInstance().findById(extras.getString(KEY_LAYOUT_ID)));
        }
    }

    /**
     * The photos go into the cells in order, repeating from the first when the layout has more
     * cells than photos.
     */
    private void showCollage(List<ImageEntity> list, @Nullable LayoutConfig config) {
        images.replaceAll(list);
        if (config == null) {
            // The fallback counts images after replaceAll rather than list, so it sees the photos
            // as CollageSlots holds them.
            config = LayoutConfigManager.getInstance().findByCount(images.getImages().size());
        }
        if (config == null) {
            // A debug build stops with an exception; a release build closes the editor instead.
            if (PotoApplication.isDebugMode()) {
                throw new RuntimeException("no layout for " + images.getImages().size() + " photos");
            }
            finish();
            return;
        }
        // applyLayout comes first because fillCells reads the layout's shape count and the cells
        // that setLayoutInfo has just laid out.
        applyLayout(config, null);
        fillCells();
        if (layoutFragment != null) {
            layoutFragment.refresh();
        }
    }

    private void restoreCollage(CollageEntity collage) {
        LayoutConfig config = LayoutConfigManager.getInstance().findById(collage.getLayoutId());
        List<ImageEntity> list = new ArrayList<>();
        if (collage.getPrinceEntities() != null) {
            for (PrinceEntity entity : collage.getPrinceEntities()) {
                // Entities without a photo are left out of list only; the loop below indexes the
                // entities themselves, so entity i still goes into cell i.
                if (entity.getImage() != null) {
                    list.add(entity.getImage());
                }
            }
        }
        images.replaceAll(list);
        if (config == null) {
            config = LayoutConfigManager.getInstance().findByCount(list.size());
        }
        if (config == null) {
            finish();
            return;
        }
        // Spacing and corners are set before applyLayout, so the layout is built with the saved
        // values.
        emperorLayout.setOuterPaddingPercent(collage.getOuterPaddingSpace());
        emperorLayout.setInnerPaddingPercent(collage.getInnerPaddingSpace());
        emperorLayout.setRadiusPercent(collage.getRadius());
        applyLayout(config, collage);

        List<PrinceView> princes = emperorLayout.getPrinceList();
        ArrayList<PrinceEntity> entities = collage.getPrinceEntities();
        // Stops at the shorter of the entities and the cells; an entity with no photo gives its
        // cell a null image, and loadCell then loads nothing.
        for (int i = 0; entities != null && i < entities.size() && i < princes.size(); i++) {
            PrinceEntity entity = entities.get(i);
            PrinceView prince = princes.get(i);
            prince.setImageEntity(entity.getImage());
            // Each cell gets its saved filter and strength; defaultFilter stays as it was, so
            // cells filled later are not affected.
            loadCell(prince, entity.getFilter(), entity.getFilterProgress());
        }

        if (collage.isBlur()) {
            // blurProgress is set before applyBlur because applyBlur reads it, unless the slider
            // is showing or above zero.
            blurProgress = collage.getBgBlurProgress();
            applyBlur();
        } else if (collage.getBgColor() != null && collage.getBgColor().length > 1) {
            applyTexture(collage.getTextureEntity(), collage.getBgColor());
        }
    }

    /**
     * Switches to the layout; with a saved collage its cells keep their saved shapes and
     * placements. The canvas takes the layout's proportions.
     */
    private void applyLayout(LayoutConfig config, @Nullable CollageEntity collage) {
        layoutConfig = config;
        // A config that yields no layout returns here, leaving the canvas and its cells as they
        // were.
        layout = SvgLayout.createFromConfig(config);
        if (layout == null) {
            return;
        }
        // The selection and handles are cleared before the cells change, so no handle stays on a
        // cell of the old layout.
        emperorLayout.clearCrownAndHandles();
        emperorLayout.setLayoutInfo(layout, collage);
        fitCanvas();
        // Posts the new layout's id and its isRectsOnly value on the app bus; EventBus runs the
        // handlers on the main thread.
        EventBus.getInstance().post(new NamedFlag(layout.getId(), layout.isRectsOnly()));
        if (borderFragment != null) {
            // The border panel's apply control is enabled only when isRectsOnly is true for the
            // new layout.
            borderFragment.setApplyEnabled(layout.isRectsOnly());
        }
    }

    /**
     * Sizes the canvas to the layout's width over height, as large as the space allows.
     */
    private void fitCanvas() {
        // Posted so that it runs after the pending layout pass, when the container has its real
        // size.
        canvasContainer.post(new Runnable() {
            @Override
            public void run() {
                if (layout == null) {
                    return;
                }
                int margin = getResources().getDimensionPixelSize(R.dimen.collage_canvas_margin);
                int width = canvasContainer.getWidth() - 2 * margin;
                int height = canvasContainer.getHeight() - 2 * margin;
                // Before the first layout pass the sizes are 0 or less; the call returns, and the
                // layout-change listener calls it again once the container is sized.
                if (width <= 0 || height <= 0) {
                    return;
                }
                float ratio = layout.getAspectRatio();
                // For a 1000x800 space and ratio 1.0, 1.25 > 1, so width becomes 800 and the
                // canvas is 800x800; for ratio 1.5, 1.25 < 1.5, so height becomes round(1000 /
                // 1.5) = 667.
                if (width / (float) height > ratio) {
                    width = Math.round(height * ratio);
                } else {
                    height = Math.round(width / ratio);
                }
                ViewGroup.LayoutParams params = emperorLayout.getLayoutParams();
                // Parameters are written only when they differ, so an unchanged size does not
                // request another layout pass.
                if (params.width != width || params.height != height) {
                    params.width = width;
                    params.height = height;
                    emperorLayout.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * The canvas grows from the picture it was opened from.
     */
    private void growFromOrigin() {
        final int[] from = origin;
        // Alpha 0 hides the canvas at its final place until the start scale and offset are set in
        // the posted runnable.
        emperorLayout.setAlpha(0f);
        emperorLayout.post(new Runnable() {
            @Override
            public void run() {
                // A canvas that is not laid out yet is simply shown, without animation.
                if (emperorLayout.getWidth() <= 0 || emperorLayout.getHeight() <= 0) {
                    emperorLayout.setAlpha(1f);
                    return;
                }
                int[] location = new int[2];
                emperorLayout.getLocationOnScreen(location);
                // The pivot at 0,0 anchors the scale at the top-left corner, so the translation
                // equals the plain screen offset between origin and canvas.
                emperorLayout.setPivotX(0);
                emperorLayout.setPivotY(0);
                // For a 200x150 origin and an 800x600 canvas both scales are 0.25, and the
                // animation grows them back to 1.
                emperorLayout.setScaleX(from[2] / (float) emperorLayout.getWidth());
                emperorLayout.setScaleY(from[3] / (float) emperorLayout.getHeight());
                emperorLayout.setTranslationX(from[0] - location[0]);
                emperorLayout.setTranslationY(from[1] - location[1]);
                emperorLayout.setAlpha(1f);
                emperorLayout.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0)
                        .setDuration(300).start();
            }
        });
        // Cleared at once, before the runnable runs; the runnable uses the local copy in from.
        origin = null;
    }

    private void fillCells() {
        List<ImageEntity> list = images.getImages();
        List<PrinceView> princes = emperorLayout.getPrinceList();
        int count = layout == null ? 0 : layout.getShapeCount();
        // An empty photo list fills no cell; otherwise every shape up to the number of cells gets
        // a photo.
        for (int i = 0; i < count && i < princes.size() && !list.isEmpty(); i++) {
            PrinceView prince = princes.get(i);
            // Photos repeat by index modulo: 3 photos in 5 cells give photos 0, 1, 2, 0, 1.
            ImageEntity image = list.get(i % list.size());
            prince.setImageEntity(image);
            // A new photo starts at the cell's default placement, dropping the previous photo's
            // move and zoom.
            prince.resetTransform();
            Pair<Filter2Proxy, Float> filter = defaultFilter;
            // Without a default filter the cell loads unfiltered, at strength 1.
            loadCell(prince, filter == null ? null : filter.first, filter == null ? 1f : filter.second);
        }
    }

    // ---------------------------------------------------------------- photos and filters

    /**
     * Loads the cell's photo, filtered when a filter is given.
     */
    private void loadCell(final PrinceView prince, @Nullable Filter2Proxy filter, float strength) {
        final ImageEntity image = prince.getImageEntity();
        if (image == null) {
            return;
        }
        // The filter is stored on the cell before loading, so getSelectedFilter reports it even
        // while the picture is still loading.
        prince.setFilter(filter, strength);
        // The size is computed here, on the calling thread, and captured for the job, because it
        // reads the layout and the window manager.
        final int[] size = cellPictureSize(image);
        if (filter == null) {
            // The cell's loader is handed an empty job, so its newest request is no longer a
            // filter job; Picasso then loads straight into the cell.
            getFilterLoader(prince).setRequest(new AsyncLoader.Job());
            PicassoProvider.getInstance(self).load(image.getFile())
                    .resize(size[0], size[1]).onlyScaleDown().into(prince);
            return;
        }
        AsyncLoader.Job<FilterBinding, Bitmap> job = new AsyncLoader.Job<>();
        job.input = new FilterBinding(prince, filter, strength);
        job.callback = new AsyncLoader.Loader<FilterBinding, Bitmap>() {
            @Override
            public Bitmap load(FilterBinding binding) {
                // Picasso's synchronous get() below cannot run on the main thread, so this load
                // runs on the loader's background thread; an activity that is finishing skips the
                // work.
                if (isFinishing()) {
                    return null;
                }
                Bitmap picture;
                try {
                    picture = PicassoProvider.getInstance(self).load(image.getFile())
                            .resize(size[0], size[1]).onlyScaleDown().get();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                if (picture == null) {
                    return null;
                }
                FilterData data;
                synchronized (entityStateCache) {
                    data = entityStateCache.get(binding.getImage());
                    // A filter is rebuilt only when the image has none cached or the cached one
                    // has another name; a change of strength alone reuses it, because strength is
                    // passed to applyFilterWithStrength.
                    if (data == null || !data.name.equals(binding.getFilter().getName())) {
                        data = new FilterData(FilterBitmapUtils.createFilter(binding.getFilter()), binding.getFilter().getName());
                        entityStateCache.put(binding.getImage(), data);
                    }
                }
                Bitmap filtered = FilterBitmapUtils.applyFilterWithStrength(picture, data.filter, binding.getStrength());
                // If applying the filter gives null, the unfiltered picture is shown.
                return filtered == null ? picture : filtered;
            }

            @Override
            public void deliver(Bitmap result) {
                // Identity is compared, so a result for a photo the cell has since replaced is
                // dropped and never overwrites the new one.
                if (result != null && !isFinishing() && prince.getImageEntity() == image) {
                    prince.setBitmap(result);
                }
            }
        };
        getFilterLoader(prince).setRequest(job);
    }

    private AsyncLoader getFilterLoader(PrinceView prince) {
        AsyncLoader loader = filterLoaders.get(prince);
        if (loader == null) {
            loader = new AsyncLoader();
            filterLoaders.put(prince, loader);
        }
        return loader;
    }

    /**
     * A cell's picture is kept to a share of the display's pixels that shrinks with the number of
     * cells.
     */
    private int[] cellPictureSize(ImageEntity image) {
        // Low-end devices use half the rate, 0.025 instead of 0.05.
        float rate = PotoApplication.isLowEndDevice() ? 0.05f / 2 : 0.05f;
        int cells = Math.max(1, layout == null ? 1 : layout.getShapeCount());
        int[] size = ImageSizes.limitPixels(
                ImageSizes.fitToDisplay(getWindowManager(), image.getWidth(), image.getHeight()),
                rate * (float) Math.sqrt(1f / cells));
        // A size of 0 or less, such as for an image whose dimensions are unknown, falls back to
        // 1000x1000.
        if (size[0] <= 0 || size[1] <= 0) {
            size = new int[]{1000, 1000};
        }
        return size;
    }

    private List<PrinceView> getShownPrinces() {
        List<PrinceView> shown = new ArrayList<>();
        int count = layout == null ? 0 : layout.getShapeCount();
        List<PrinceView> princes = emperorLayout.getPrinceList();
        for (PrinceView prince : princes) {
            // Keeps visible cells in the order of the prince list, and never more than the layout
            // has shapes.
            if (prince.getVisibility() == View.VISIBLE && shown.size() < count) {
                shown.add(prince);
            }
        }
        return shown;
    }

    private void applyFilter(@Nullable PrinceView target, Filter2Proxy filter, float strength) {
        // With a target only that cell changes, and defaultFilter stays as it was.
        if (target != null) {
            loadCell(target, filter, strength);
            return;
        }
        // Without a target the filter becomes the default for cells filled later, and it replaces
        // every shown cell's filter, including cells that had their own.
        defaultFilter = new Pair<>(filter, strength);
        for (PrinceView prince : getShownPrinces()) {
            loadCell(prince, filter, strength);
        }
    }

    @Override
    public Object getExtraSource() {
        return emperorLayout.getCrownPrince();
    }

    @Override
    public Uri getImageUri() {
        // The collage has no single image, so no uri is given.
        return null;
    }

    @Override
    public Pair<Filter2Proxy, Float> getSelectedFilter() {
        PrinceView crown = emperorLayout.getCrownPrince();
        if (crown != null) {
            // A selected cell without a filter of its own gives null here, not defaultFilter.
            return crown.getFilter() == null ? null : new Pair<>(crown.getFilter(), crown.getFilterProgress());
        }
        return defaultFilter;
    }

    @Override
    public ImageEntity getImageEntity2() {
        PrinceView crown = emperorLayout.getCrownPrince();
        return crown == null ? null : crown.getImageEntity();
    }

    @Override
    public void onFilterChanging(Object extra, Filter2Proxy filter, float strength) {
        // A PrinceView extra limits the change to that cell; any other extra, null included,
        // applies it to every shown cell and makes it the default.
        applyFilter(extra instanceof PrinceView ? (PrinceView) extra : null, filter, strength);
    }

    @Override
    public void onFilterPreview(ImageEntity imageEntity, Filter2Proxy filter, float strength) {
        PrinceView crown = emperorLayout.getCrownPrince();
        // The preview goes to the selected cell only when the given entity is that cell's very
        // photo instance; otherwise it goes to all shown cells.
        if (imageEntity != null && crown != null && crown.getImageEntity() == imageEntity) {
            applyFilter(crown, filter, strength);
        } else {
            applyFilter(null, filter, strength);
        }
    }

    @Override
    public void onFilterApplied(ImageEntity imageEntity, Filter2Proxy filter, float strength) {
        // Applying is handled the same way as previewing; there is no separate step that commits
        // the filter.
        onFilterPreview(imageEntity, filter, strength);
    }

    /**
     * The picture the filter list previews on: the selected cell's, else the first cell's.
     */
    @Override
    public Bitmap onTemplateHidden() {
        PrinceView crown = emperorLayout.getCrownPrince();
        if (crown != null && crown.getBitmap() != null) {
            return crown.getBitmap();
        }
        for (PrinceView prince : getShownPrinces()) {
            if (prince.getBitmap() != null) {
                return prince.getBitmap();
            }
        }
        return null;
    }

    @Override
    public void onCrownChanged(PrinceView princeView) {
        // The filter panel is refreshed only while it is the open panel.
        if (filterFragment != null && currentPanel == filterFragment) {
            filterFragment.refresh(null);
        }
    }

    @Override
    public void onCrownCleared() {
        if (filterFragment != null && currentPanel == filterFragment) {
            filterFragment.refresh(null);
        }
    }

    // ---------------------------------------------------------------- layouts and new photos

    @Override
    public SvgLayout getCurrentLayout() {
        return layout;
    }

    @Override
    public ImageSelection getImageSelection() {
        return images;
    }

    @Override
    public void onLayoutSelected(LayoutConfig config) {
        // Choosing the current layout again is ignored, so cell placements and filters stay; any
        // other layout refills the cells and resets their placements.
        if (layoutConfig != null && config.getId().equals(layoutConfig.getId())) {
            return;
        }
        applyLayout(config, null);
        fillCells();
    }

    /**
     * Photos and a layout chosen on the add-photos screen replace the collage's.
     */
    @Subscribe
    public void onCollageRequest(CollageRequestEvent event) {
        // An empty request changes nothing, but done type 0 is still posted below, so the
        // requester always gets an answer.
        if (event.getImages() != null && !event.getImages().isEmpty()) {
            showCollage(event.getImages(), event.config);
        }
        EventBus.getInstance().post(new CollageDoneEvent(0));
    }

    // ---------------------------------------------------------------- replacing a photo

    @Override
    public GalleryPresenter getPresenter() {
        return galleryPresenter;
    }

    /**
     * A photo picked in the gallery goes into the cell being replaced at once.
     */
    @Override
    public void onSelectionChanged(boolean added, View item, ImageEntity entry) {
        // Deselections, and picks made while no cell is being replaced, are ignored.
        if (added && entry != null && replaceTarget != null) {
            replaceTarget.setImageEntity(entry);
            replaceTarget.resetTransform();
            Pair<Filter2Proxy, Float> filter = defaultFilter;
            loadCell(replaceTarget, filter == null ? null : filter.first, filter == null ? 1f : filter.second);
            // images is rebuilt from the shown cells so that the blur background and the add
            // screen see the replaced photo; the background is not redrawn until blur is applied
            // again.
            List<ImageEntity> list = new ArrayList<>();
            for (PrinceView prince : getShownPrinces()) {
                if (prince.getImageEntity() != null) {
                    list.add(prince.getImageEntity());
                }
            }
            images.replaceAll(list);
        }
    }

    private void showGallery() {
        // The target is the selected cell, else the first shown cell; with neither, the gallery
        // does not open.
        replaceTarget = emperorLayout.getCrownPrince();
        if (replaceTarget == null) {
            List<PrinceView> shown = getShownPrinces();
            replaceTarget = shown.isEmpty() ? null : shown.get(0);
        }
        if (replaceTarget == null) {
            return;
        }
        galleryFragment = GalleryFragment.newInstance(0);
        galleryPresenter = new GalleryPresenter(self, galleryFragment, SelectionFactory.createUnlimited(this));
        galleryContainer.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved, at the price of it being lost if that state is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.bc_gallery_container, galleryFragment).commitAllowingStateLoss();
    }

    /**
     * Ends picking a photo; with hide, the gallery closes too.
     */
    public void completePicking(boolean hide) {
        replaceTarget = null;
        if (hide) {
            hidePanels(true);
        }
    }

    /**
     * Closes the gallery and the open panel, leaving the canvas.
     */
    public void hidePanels(boolean animate) {
        replaceTarget = null;
        if (galleryFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(galleryFragment).commitAllowingStateLoss();
            galleryFragment = null;
            galleryPresenter = null;
        }
        if (animate) {
            // After fading out, alpha is put back to 1 so that the next showGallery is visible.
            galleryContainer.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    galleryContainer.setVisibility(View.GONE);
                    galleryContainer.setAlpha(1f);
                }
            }).start();
        } else {
            galleryContainer.setVisibility(View.GONE);
        }
        // showPanel(null) also closes the open panel, the picker area and the slider.
        showPanel(null);
    }

    // ---------------------------------------------------------------- panels

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.bc_back) {
            onBackPressed();
        } else if (id == R.id.bc_save) {
            saveCollage();
        } else if (id == R.id.bc_tab_layout) {
            if (layoutFragment == null) {
                layoutFragment = new LayoutFragment();
            }
            showPanel(layoutFragment);
        } else if (id == R.id.bc_tab_border) {
            if (borderFragment == null) {
                borderFragment = new BorderFragment();
            }
            showPanel(borderFragment);
        } else if (id == R.id.bc_tab_background) {
            if (backgroundFragment == null) {
                backgroundFragment = new BackgroundFragment();
            }
            showPanel(backgroundFragment);
        } else if (id == R.id.bc_tab_filter) {
            if (filterFragment == null) {
                filterFragment = CollageFilterFragment.newInstance();
            }
            showPanel(filterFragment);
        } else if (id == R.id.bc_tab_replace) {
            showGallery();
        } else if (id == R.id.bc_tab_add) {
            // The add screen receives the current photos and MAX_IMAGES; its result comes back as
            // a CollageRequestEvent.
            DeepLinkRouter.route(self, DeepLinkRouter.buildUri(CollageAddActivity.LAUNCHER),
                    GalleryFragment.createArgs(images.getImages(), MAX_IMAGES));
        }
    }

    /**
     * Shows the panel in the bottom container, or closes it for null. The shared slider talks to
     * the panel when it listens to sliders.
     */
    private void showPanel(@Nullable Fragment panel) {
        // Tapping the tab of the panel already open closes that panel.
        if (panel == currentPanel) {
            panel = null;
        }
        // The slider is hidden on every switch, until the new panel calls onFinish.
        onReset();
        bgContainer.setVisibility(View.GONE);
        if (currentPanel != null) {
            // The old panel is removed before currentPanel changes, so at most one panel is
            // attached.
            getSupportFragmentManager().beginTransaction().remove(currentPanel).commitAllowingStateLoss();
        }
        currentPanel = panel;
        for (View tab : tabs) {
            tab.setSelected(false);
        }
        if (panel == null) {
            panelContainer.setVisibility(View.GONE);
            seekBar.setOnSeekBarChangeListener(null);
            return;
        }
        if (panel == layoutFragment) {
            tabs[0].setSelected(true);
        } else if (panel == borderFragment) {
            tabs[1].setSelected(true);
        } else if (panel == backgroundFragment) {
            tabs[2].setSelected(true);
        } else if (panel == filterFragment) {
            tabs[3].setSelected(true);
        }
        // The slider's listener is the panel when it implements OnSeekBarChangeListener, and null
        // otherwise, so a closed panel gets no slider events.
        seekBar.setOnSeekBarChangeListener(panel instanceof SeekBar.OnSeekBarChangeListener
                ? (SeekBar.OnSeekBarChangeListener) panel : null);
        panelContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.bc_panel_container, panel).commitAllowingStateLoss();
    }

    // The filter panel's loading thread can call these three, so they run on the main thread.
    @Override
    public void onValueChanged(final float value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The value is a share of the slider's range: 0.35 on a maximum of 100 gives
                // progress 35.
                seekBar.setProgress(Math.round(value * seekBar.getMax()));
            }
        });
    }

    @Override
    public void onFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onReset() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setVisibility(View.GONE);
            }
        });
    }

    // ---------------------------------------------------------------- border

    @Override
    public float getBorderWidth() {
        return emperorLayout.getOuterPaddingPercent();
    }

    @Override
    public void setBorderWidth(float width) {
        emperorLayout.setOuterPaddingPercent(width);
        // applyPadding lays the cells out again; a corner change below only redraws them.
        emperorLayout.applyPadding();
    }

    @Override
    public void setInnerSpace(float space) {
        emperorLayout.setInnerPaddingPercent(space);
        emperorLayout.applyPadding();
    }

    @Override
    public void setRoundRadius(float radius) {
        emperorLayout.setRadiusPercent(radius);
        emperorLayout.invalidatePrinces();
    }

    @Override
    public float getRoundRadius() {
        return emperorLayout.getRadiusAttr();
    }

    @Override
    public float getInnerSpace() {
        return emperorLayout.getInnerPaddingPercent();
    }

    // ---------------------------------------------------------------- background

    @Override
    public boolean isBlurred() {
        return blurred;
    }

    @Override
    public TextureEntity getTexture() {
        return texture;
    }

    @Override
    public int[] getGradientColors() {
        return bgColors;
    }

    /**
     * The first cell's photo, blurred, becomes the background; the slider sets how much.
     */
    @Override
    public void applyBlur() {
        blurred = true;
        texture = null;
        // The slider's value is taken only when it is showing or above zero; otherwise the stored
        // blurProgress, 0.8 at first, is kept. Progress 40 of 100 gives 0.4.
        if (seekBar.getVisibility() == View.VISIBLE || seekBar.getProgress() > 0) {
            blurProgress = seekBar.getProgress() / (float) seekBar.getMax();
        }
        List<ImageEntity> list = images.getImages();
        // With no photo the flag is still set, but the background stays as it was.
        if (list.isEmpty() || list.get(0) == null) {
            return;
        }
        final ImageEntity first = list.get(0);
        // The progress is captured so that a later slider change does not alter this load; the
        // next applyBlur starts its own load.
        final float progress = blurProgress;
        int[] size = ImageSizes.limitPixels(
                ImageSizes.fitToDisplay(getWindowManager(), first.getWidth(), first.getHeight()),
                PotoApplication.isLowEndDevice() ? 0.05f / 2 : 0.05f);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pendingTargets.remove(this);
                // The result is dropped when a texture or colour was chosen meanwhile, since
                // applyTexture clears blurred.
                if (!blurred || isFinishing()) {
                    return;
                }
                // The radius is 1 + progress * 8: 0.8 gives 7.4 and 1 gives 9, while 0 shows the
                // photo unblurred.
                Bitmap blurredPicture = progress == 0 ? bitmap : BlurUtils.blur(self, bitmap, 1 + progress * 8);
                queenView.setBlur(blurredPicture);
                emperorLayout.applyPadding();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pendingTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        pendingTargets.add(target);
        if (size[0] > 0 && size[1] > 0) {
            PicassoProvider.getInstance(self).load(first.getFile()).resize(size[0], size[1]).onlyScaleDown().into(target);
        } else {
            // When the size helpers give no usable size, the photo is fit inside 1000x1000
            // instead.
            PicassoProvider.getInstance(self).load(first.getFile()).resize(1000, 1000).centerInside().onlyScaleDown().into(target);
        }
    }

    @Override
    public void setBlurAmount(float amount) {
        // The amount is stored either way, but the background reloads only while blur is active.
        blurProgress = amount;
        if (blurred) {
            applyBlur();
        }
    }

    /**
     * Shows a picker (colour strip, gradient strip or HSV picker) under the panel, or hides it for
     * null.
     */
    @Override
    public void showFragment(Fragment fragment) {
        if (fragment == null) {
            bgContainer.setVisibility(View.GONE);
            return;
        }
        bgContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.bc_bg_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void applyTexture(final TextureEntity entity, final int[] colors) {
        blurred = false;
        bgColors = colors;
        texture = entity;
        if (entity == null) {
            // colors needs at least two entries; equal entries, as in {c, c}, give a solid colour.
            queenView.setGradientBackground(colors[0], colors[1]);
            emperorLayout.applyPadding();
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pendingTargets.remove(this);
                // Identity is compared, so a texture that finishes loading after another texture,
                // a colour or blur was chosen is not drawn.
                if (texture == entity) {
                    queenView.setTextureBackground(bitmap, colors[0], colors[1]);
                    emperorLayout.applyPadding();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pendingTargets.remove(this);
                if (texture == entity) {
                    // A failed load falls back to the plain colours, as long as this texture is
                    // still the chosen one.
                    queenView.setPlainBackground(colors[0], colors[1]);
                    emperorLayout.applyPadding();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        pendingTargets.add(target);
        PicassoProvider.getInstance(self).load(entity.getPicassoTextureUri()).into(target);
    }

    @Override
    public void applyGradient(int[] colors) {
        applyTexture(null, colors);
        if (backgroundFragment != null && backgroundFragment.isAdded()) {
            backgroundFragment.hideColorPicker();
        }
    }

    @Override
    public void onAddColorRequested(int color) {
        hsvPicker = ColorPickerFragment.newInstance(color);
        showFragment(hsvPicker);
    }

    @Override
    public void onColorSelected(int color) {
        // A single colour becomes a solid background by using it for both ends.
        applyGradient(new int[]{color, color});
    }

    /**
     * A solid background's colour, for the colour strip to mark.
     */
    @Override
    public int onTemplateShown() {
        // Returns 0 for blur, a texture or a two-colour gradient.
        if (!blurred && texture == null && bgColors[0] == bgColors[1]) {
            return bgColors[0];
        }
        return 0;
    }

    @Override
    public void onColorChanged(int color, boolean end) {
        // Every change while dragging is applied at once; end is not used.
        applyTexture(null, new int[]{color, color});
    }

    /**
     * Closing the HSV picker keeps the colour when confirmed and goes back to the colour strip.
     */
    @Override
    public void onColorPicked(boolean confirmed, int color) {
        applyTexture(null, new int[]{color, color});
        hsvPicker = null;
        // Goes back to the colour strip when the background panel is attached, otherwise the
        // picker area is hidden.
        if (backgroundFragment != null && backgroundFragment.isAdded()) {
            backgroundFragment.showColorPicker();
        } else {
            showFragment(null);
        }
    }

    // ---------------------------------------------------------------- saving

    private CollageEntity toCollageEntity() {
        CollageEntity collage = new CollageEntity();
        // With no layout the id is null and the ratio is 1.
        collage.layoutId = layout == null ? null : layout.getId();
        collage.ratio = layout == null ? 1 : layout.getAspectRatio();
        collage.princeEntities = emperorLayout.getVisiblePrinceEntities();
        collage.blur = blurred;
        collage.bgBlurProgress = blurProgress;
        // The colour array is stored by reference; applyTexture replaces bgColors with new arrays
        // rather than changing them in place.
        collage.bgColor = bgColors;
        collage.textureEntity = texture;
        collage.innerPaddingSpace = emperorLayout.getInnerPaddingPercent();
        collage.outerPaddingSpace = emperorLayout.getOuterPaddingPercent();
        collage.radius = emperorLayout.getRadiusAttr();
        // Both sticker lists are always empty here.
        collage.stickerEntities = new ArrayList<>();
        collage.textStickerEntities = new ArrayList<>();
        return collage;
    }

    private void saveDraft(CollageEntity collage) {
        // A draft is kept only with an id and at least one cell entity.
        if (draftId != null && collage.getPrinceEntities() != null && !collage.getPrinceEntities().isEmpty()) {
            CollageManager.saveCollage(draftId, emperorLayout, collage);
        }
    }

    /**
     * Keeps a draft, then has the saver draw the collage in full size (collage<time>.jpg) and
     * share it.
     */
    private void saveCollage() {
        if (layout == null) {
            return;
        }
        // The selection and handles are cleared first so they are not in the captured picture or
        // the saved state.
        emperorLayout.clearCrownAndHandles();
        CollageEntity collage = toCollageEntity();
        saveDraft(collage);
        // The picker shows the last saved collage (MainCollageFragment reads BRAVE/TEMPLATE and the temp file).
        try (FileOutputStream out = new FileOutputStream(PhotoFileManager.getInstance().getTempFile())) {
            MosaicUtils.captureViewBitmap(emperorLayout).compress(Bitmap.CompressFormat.JPEG, 90, out);
            ResourceUtils.getPreferences("BRAVE").edit().putString("TEMPLATE", Uri.fromFile(PhotoFileManager.getInstance().getTempFile()).toString()).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bundle data = new Bundle();
        ImageScerActivity.putViewBundle(data, emperorLayout);
        data.putSerializable("c_layout", collage.getPrinceEntities());
        // The saver gets either the blur keys or the texture and colour keys, matching what
        // restoreCollage reads from a draft.
        if (collage.isBlur()) {
            data.putBoolean("c_isblur", true);
            data.putFloat("c_blurprogress", collage.getBgBlurProgress());
        } else {
            data.putSerializable("c_texture", collage.getTextureEntity());
            data.putIntArray("c_bgcolors", collage.getBgColor());
        }
        data.putFloat("c_innerp", collage.getInnerPaddingSpace());
        data.putFloat("c_outerp", collage.getOuterPaddingSpace());
        data.putFloat("c_ratio", collage.getRatio());
        data.putString("saver_action", CollageExporter.saveCollageDir);
        data.putSerializable("c_stickers", new ArrayList<>());
        // Opens the saver, which draws the collage in full size from this bundle.
        DeepLinkRouter.route(self, DeepLinkRouter.buildUri(BaseAdSaverActivity.saverHandler), data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the gallery first, then the open panel, and only then keeps a draft and
        // leaves.
        if (galleryContainer.getVisibility() == View.VISIBLE) {
            hidePanels(false);
            return;
        }
        if (currentPanel != null) {
            showPanel(null);
            return;
        }
        if (layout != null) {
            saveDraft(toCollageEntity());
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dropping the targets releases them; a background load that finishes later is no longer
        // referenced from here.
        pendingTargets.clear();
        for (PrinceView prince : emperorLayout.getPrinceList()) {
            // Pending Picasso loads into the cells are cancelled so that they do not reach views
            // of a destroyed activity.
            PicassoProvider.getInstance(self).cancelRequest(prince);
        }
        super.onDestroy();
    }
}
