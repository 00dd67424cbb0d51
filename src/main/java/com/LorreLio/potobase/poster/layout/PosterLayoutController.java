/*
 * Builds and drives a poster editing screen on top of an EmperorLayout. reload() clears all
 * per-poster state, parses the bundle's layout SVG into photo slots (PrinceView), adds a mask view
 * and label/calendar sticker views, then moves previously bound images into the new slots in
 * order. Slot-to-image bindings live in entityMap; images load through Picasso into a per-view
 * Target kept in targetMap, so only the newest request for a view is shown. Filters run through a
 * per-view AsyncLoader with FilterLoadTask, sharing a static filter cache, and with a blur
 * background each load or filter also rewrites the background state. reload must run before any
 * method that walks princeViews.
 */
package com.LorreLio.potobase.poster.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.util.AndroidRuntimeException;
import android.util.Pair;
import android.widget.RelativeLayout;

import cn.beltevo.serialization.entity.LayoutConfigParser;
import cn.beltevo.serialization.entity.LayoutConfigProxy;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.editor.utils.FilterBitmapUtils;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.poster.Filter;
import com.LorreLio.potobase.entity.poster.Mask;
import com.LorreLio.potobase.entity.poster.PosterBundle;
import com.LorreLio.potobase.entity.poster.Sticker;
import com.LorreLio.potobase.entity.poster.Theme;
import com.LorreLio.potobase.newcollage.view.CachedFilter;
import com.LorreLio.potobase.newcollage.view.FilterBinding;
import com.LorreLio.potobase.newcollage.view.widget.emperor.EmperorLayout;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;
import com.LorreLio.potobase.postcard2.model.PosterBackgroundState;
import com.LorreLio.potobase.postcard2.model.PosterMaskState;
import com.LorreLio.potobase.postcard2.model.PosterStickerState;
import com.LorreLio.potobase.postcard2.view.PosterBackground;
import com.LorreLio.potobase.postcard2.view.PosterCalendarView;
import com.LorreLio.potobase.postcard2.view.PosterComponent;
import com.LorreLio.potobase.postcard2.view.PosterMaskView;
import com.LorreLio.potobase.postcard2.view.PosterPrinceView;
import com.LorreLio.potobase.postcard2.view.PosterWatermarkView;
import com.LorreLio.potobase.utils.AsyncLoader;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.StackBlur;
import com.LorreLio.potobase.utils.cache.ViewValueParser;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.utils.newsvg.SvgLayout;
import com.LorreLio.potobase.widget.SpacingEditText;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.caverock.androidsvg.SimpleSVG;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.schedulers.Schedulers;

/**
 * 海报布局控制器
 */

public class PosterLayoutController implements PosterPrinceView.BlinkListener {

    private final String tag = this.getClass().getSimpleName();

    private Context context;

    private RelativeLayout layout;

    private PosterBackground background;

    /**
     * Photo slots returned by the EmperorLayout; null until reload runs, and applyFilter,
     * getPrinceCount and findEmptyView dereference it directly.
     */
    private List<PrinceView> princeViews;

    private PosterBundle posterBundle;

    /**
     * Slot to bound image; a null value marks a slot that was emptied, and reload replaces the
     * whole map with a fresh one.
     */
    private HashMap<PrinceView, ImageEntity> entityMap;
    /**
     * Label views keyed by sticker id, so applyTheme and syncStates can find the view for a
     * sticker definition.
     */
    private HashMap<String, SpacingEditText> labelViews;
    /**
     * Sticker definitions for both labels and calendars, keyed by sticker id; syncStates reads
     * them back to reset label styling.
     */
    private HashMap<String, Sticker> stickerMap;

    /**
     * Same label views as labelViews but in the order they were added, which getLabelStates and
     * getLabelViews return.
     */
    private List<SpacingEditText> labelList;

    /**
     * Calendar views keyed by sticker id for theme replacement; calendarViews keeps their
     * insertion order.
     */
    private HashMap<String, PosterCalendarView> calendarMap;

    private List<PosterCalendarView> calendarViews;

    private Mask mask;
    private PosterMaskView maskView;

    /**
     * One AsyncLoader per slot, created lazily by getTaskFor and dropped on reload.
     */
    private Map<PrinceView, AsyncLoader> taskMap = new HashMap<>();

    /**
     * True only when the bundle background has a blur grid id; then image loads and filters also
     * update the background.
     */
    private boolean hasBlurBackground;
    /**
     * Blur radius parsed from the bundle; every place that writes it to the background state
     * raises it to at least 1.
     */
    private int blurRadius;

    /**
     * Static, so shared by every controller; access from filter jobs and from loadPrinceViews
     * takes the FilterLoadTask.class lock.
     */
    private static Map<ImageEntity, CachedFilter> cachedImages = new HashMap<>();

    /**
     * Set when a filter is applied to all slots at once and reset to null by loadPrinceViews.
     */
    private Pair<Filter2Proxy, Float> pendingFilter;

    /**
     * Newest Picasso Target per slot; a Target finishing after a newer one was stored for the same
     * view is ignored, and holding it here keeps it reachable while Picasso loads.
     */
    private HashMap<PrinceView, Target> targetMap = new HashMap<>();

    private PosterWatermarkView watermarkView;

    private List<Theme> themes;

    /**
     * Stored by setCallback; the PosterCallback interface declares no methods.
     */
    private PosterCallback callback;

    /**
     * Takes its Context from the layout; that context is later cast to Activity, so the layout
     * must belong to an Activity. princeViews stays null until reload.
     */
    public PosterLayoutController(PosterBundle posterBundle, RelativeLayout layout, PosterBackground background) {
        super();

        this.context = layout.getContext();
        this.layout = layout;
        this.background = background;

        this.posterBundle = posterBundle;

        labelViews = new HashMap<>();
        stickerMap = new HashMap<>();
        entityMap = new HashMap<>();
        labelList = new ArrayList<>();

        calendarViews = new ArrayList<>();
        calendarMap = new HashMap<>();

        themes = new ArrayList<>();
    }

    public void setCallback(PosterCallback callback) {
        this.callback = callback;
    }

    public List<SpacingEditText> getLabelViews() {
        return labelList;
    }

    /**
     * Takes every slot off duty; a no-op before the first reload.
     */
    public void releaseDuty() {
        if (princeViews != null) {
            for (PrinceView view : princeViews) {
                view.setOnDuty(false);
            }
        }
    }

    /**
     * Forwards the flag to every slot; does nothing while princeViews is null.
     */
    public void setTouchEnabled(boolean enabled) {
        if (princeViews != null) {
            for (PrinceView view : princeViews) {
                view.setToucnEnable(enabled);
            }
        }
    }

    /**
     * Always returns true.
     */
    public boolean canEdit() {
        return true;
    }

    /**
     * 通过这个对象去查找
     */
    public PrinceView removeByEntity(ImageEntity entity) {
        // Matches with equals and clears only the first slot bound to the entity: bitmap, map
        // value and view entity are nulled, then the entry is removed.
        PrinceView ret = null;
        if (entity != null) {
            // 找到绑定了该对象的view
            for (Map.Entry<PrinceView, ImageEntity> e: entityMap.entrySet()) {
                // 相等的话
                if (entity.equals(e.getValue())) {

                    e.getKey().setBitmap(null);
                    entityMap.put(e.getKey(), null);
                    e.getKey().setImageEntity(null);
                    ret = e.getKey();
                    break;
                }
            }

            // Runs whenever entity is non-null, even if no slot matched, so the blur background
            // loses its image path either way.
            if (hasBlurBackground) {
                PosterBackgroundState state = (PosterBackgroundState) background.getState();
                state.imagePath = null;
                background.setState(state);
            }

            // 开始删除
            entityMap.remove(ret);
        }
        return ret;
    }

    /**
     * 通过这个对象
     */
    public PrinceView removeView(PrinceView view) {
        // Looks the view up as a map key, so a view never bound through bindEntity or loadImage is
        // left untouched and null is returned.
        PrinceView ret = null;
        if (view != null) {
            if (entityMap.containsKey(view)) {

                view.setBitmap(null);
                entityMap.put(view, null);
                view.setImageEntity(null);
                ret = view;
            }

            // As in removeByEntity, the blur background image path is cleared for any non-null
            // view, matched or not.
            if (hasBlurBackground) {
                PosterBackgroundState state = (PosterBackgroundState) background.getState();
                state.imagePath = null;
                background.setState(state);
            }

            // 开始删除
            entityMap.remove(ret);
        }
        return ret;
    }

    public PrinceView findEmptyView() {
        // Assertions are normally off on Android, so this only marks the precondition that reload
        // has run.
        assert princeViews != null;
        PrinceView ret = null;
        // A single-slot poster always gets its only slot back, filled or not, so a new image
        // replaces the old one.
        if (princeViews.size() == 1) {
            ret = princeViews.get(0);
        } else {
            // 遍历找寻没有对象的view
            for (PrinceView view: princeViews) {
                // A null lookup covers both slots never bound and slots cleared by removeView or
                // removeByEntity.
                if (entityMap.get(view) == null) {
                    ret = view;
                    break;
                }
            }
        }
        return ret;
    }

    public PrinceView findViewWithImage() {
        assert princeViews != null;
        PrinceView ret = null;
        for (PrinceView view: princeViews) {
            // Checks the entity stored on the view itself rather than entityMap, so it sees
            // whatever loadImage last set.
            if (view.getImageEntity() != null) {
                ret = view;
                break;
            }
        }
        return ret;
    }

    public void bindEntity(PrinceView view, ImageEntity entity) {
        // Null views or entities are ignored, so loadImage with no entity anywhere leaves the map
        // as it was.
        if (view != null && entity != null) {
            entityMap.put(view, entity);
        }
    }

    /**
     * Matches bind by reference, not equals. A null filter reloads the unfiltered photo through
     * loadImage, which falls back to the view's own entity; otherwise a FilterLoadTask is queued
     * on the view's loader.
     */
    public void applyFilter(ImageEntity bind, Filter2Proxy filter, float strength) {
        Pair<Filter2Proxy, Float> pair = new Pair<Filter2Proxy, Float>(filter, strength);
        // 开始匹配
        if (bind != null) {
            for (PrinceView view: princeViews) {
                if (view.getImageEntity() == bind) {
                    view.setFilter(filter, strength);
                    if (filter == null) {
                        loadImage(null, view, null);
                    } else {
                        getTaskFor(view).setRequest(
                                new FilterLoadTask(this, new FilterBinding(view, filter, strength)));
                    }
                    break;
                }
            }
        } else {
            // With no target image, every slot that shows a bitmap and has an entity gets the
            // filter; empty or not-yet-shown slots are skipped.
            pendingFilter = pair;
            PrinceView view;
            for (Iterator<PrinceView> iterator = princeViews.iterator(); iterator.hasNext();) {
                view = iterator.next();
                if (!view.isBitmapShown()) {
                    continue;
                }
                if (view.getImageEntity() != null) {
                    view.setFilter(filter, strength);
                    if (filter == null) {
                        loadImage(null, view, null);
                    } else {
                        getTaskFor(view).setRequest(
                                new FilterLoadTask(this, new FilterBinding(view, filter, strength)));
                    }
                }
            }
        }
    }

    /**
     * Same flow as applyFilter, except a non-null bind is compared by identity with the slot views
     * themselves.
     */
    public void applyFilterToView(Object bind, Filter2Proxy filter, float strength) {
        Pair<Filter2Proxy, Float> pair = new Pair<Filter2Proxy, Float>(filter, strength);
        // 开始匹配
        if (bind != null) {
            for (PrinceView view: princeViews) {
                if (view == bind) {
                    view.setFilter(filter, strength);
                    if (filter == null) {
                        loadImage(null, view, null);
                    } else {
                        getTaskFor(view).setRequest(
                                new FilterLoadTask(this, new FilterBinding(view, filter, strength)));
                    }
                    break;
                }
            }
        } else {
            // Null bind means apply to all shown, filled slots, as in applyFilter.
            pendingFilter = pair;
            PrinceView view;
            for (Iterator<PrinceView> iterator = princeViews.iterator(); iterator.hasNext();) {
                view = iterator.next();
                if (!view.isBitmapShown()) {
                    continue;
                }
                if (view.getImageEntity() != null) {
                    view.setFilter(filter, strength);
                    if (filter == null) {
                        loadImage(null, view, null);
                    } else {
                        getTaskFor(view).setRequest(
                                new FilterLoadTask(this, new FilterBinding(view, filter, strength)));
                    }
                }
            }
        }
    }

    public boolean hasTheme() {
        // True only when the bundle exists and defines at least one theme.
        return posterBundle != null && posterBundle.getTheme() != null && posterBundle.getTheme().size() > 0;
    }

    /*---------------------------------------------------------------*/
    /*闪烁动画*/
    @Override
    public void onBlinkStart(PrinceView v) {
        // Builds a 10×10 solid placeholder: DST_OVER draws behind the transparent new bitmap, so
        // every pixel ends up the paint colour.
        Paint eraser = new Paint();
        eraser.setColor(Color.parseColor("#7fffd4"));
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(eraser);
        v.setBitmap(bitmap);
    }

    @Override
    public void onBlinkEnd(PrinceView v) {
        // Clears the placeholder only for slots with no bound image.
        if (entityMap.get(v) == null) {
            v.setBitmap(null);
        }
    }
    
    /*---------------------------------------------------------------*/
    /*图片加载的东西*/

    private void setBitmapIfActive(PrinceView view, Bitmap bitmap) {
        // 图片非空，Activity存活
        if (bitmap != null && !(((Activity)context).isFinishing())
                && view != null) {
            // Drops the result when the bitmap or view is null or the Activity is finishing, so
            // late async results never touch a closing screen.
            view.setBitmap(bitmap);
        }
    }

    /**
     * Lazily creates one loader per slot and reuses it for later filter requests on that slot.
     */
    private AsyncLoader getTaskFor(PrinceView view) {
        AsyncLoader task = taskMap.get(view);
        if (task == null) {
            task = new AsyncLoader();
            taskMap.put(view, task);
        }
        return task;
    }

    public int getPrinceCount() {
        // FilterLoadTask uses this count to shrink the pixel budget when a poster has many slots.
        return princeViews.size();
    }

    /**
     * Synchronized on the controller. Binds the entity, shows any preview bitmap at once, then
     * starts a Picasso load of the full file sized for the display; the background is updated too
     * when it is a blur background.
     */
    public synchronized void loadImage(ImageEntity entity, PrinceView view, Bitmap bitmap) {
        if (view == null) {
            return;
        }
        // A null entity means reload the slot's current image, as applyFilter does to remove a
        // filter.
        entity = entity == null ? view.getImageEntity() : entity;
        // 找到这个对象，加载图片进冲进去
        bindEntity(view, entity);

        // 如果是混合高斯模糊
        if (hasBlurBackground) {
            // The preview bitmap is blurred on a new thread and posted back to the main thread as
            // the background image.
            if (bitmap != null) {
                StackBlur.stackBlurAsync(bitmap, blurRadius)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1(){

                            @Override
                            public void call(Object o) {
                                setBlurredBitmap((Bitmap) o);
                            }

                            public void setBlurredBitmap(Bitmap bitmap) {
                                background.setImageBitmap(bitmap);
                            }
                        });
            }

            PosterBackgroundState state = (PosterBackgroundState) background.getState();
            state.setImagePath(entity.getFile().getAbsolutePath());
            // Radius 0 or below becomes 1, e.g. a bundle radius of 0 is stored as 1.
            state.blurRadius = blurRadius < 1 ? 1 : blurRadius;
            background.setState(state);
        }

        // 设置正在加载的照片
        if (bitmap != null) {
            view.setBitmap(bitmap);
        }

        int[] size ;
        // Any failure, including missing dimensions, yields {0, 0}, which selects the display-size
        // transformation below instead of a fixed resize.
        try {
            size = ImageSizes.fitToDisplay(((Activity)context).getWindowManager(), entity.getWidth(), entity.getHeight());
        } catch (Exception e) {
            size = new int[] {0, 0};
        }
        view.setImageEntity(entity);

        // Each call creates a new Target and stores it for the view; isCurrentTarget lets a
        // slower, older load for the same view be discarded.
        Target target = new Target() {

            public boolean isCurrentTarget() {
                return this.equals(targetMap.get(view));
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Transform is reset before the new bitmap goes in, and the entry is removed only
                // by the Target that owns it.
                if (isCurrentTarget()) {
                    view.resetTransform();
                    view.setBitmap(bitmap);
                    targetMap.remove(view);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On failure the slot keeps whatever bitmap it had; only the tracking entry is
                // dropped.
                if (isCurrentTarget()) {
                    targetMap.remove(view);
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targetMap.put(view, target);
        if (size[0] > 0 && size[1] > 0) {
            int w = size[0];
            int h = size[1];
            // More than five slots halves both sides, quartering pixels, e.g. 1080×1920 becomes
            // 540×960; onlyScaleDown leaves smaller files at their own size.
            if (princeViews.size() > 5) {
                w = w >> 1;
                h = h >> 1;
            }
            PicassoProvider.getInstance(context)
                    .load(entity.getFile())
                    .resize(w, h)
                    .onlyScaleDown()
                    .into(target);
        } else {
            // 开始适配
            PicassoProvider.getInstance(context)
                    .load(entity.getFile())
                    .transform(new PicassoProvider.ResizeTransformation(ImageSizes.getDisplaySize(((Activity) context).getWindowManager())))
                    .into(target);
        }
    }

    /*---------------------------------------------------------------*/
    /*各种辅助方法*/

    public List<ImageEntity> getFilledEntities() {
        // Returns bound images in slot order, skipping empty slots; reload relies on this order to
        // move images into the new slots.
        List<ImageEntity> result = new ArrayList<>();
        if (princeViews != null) {
            for (PrinceView view: princeViews) {
                ImageEntity entity = entityMap.get(view);
                if (entity != null) {
                    result.add(entity);
                }
            }
        }
        return result;
    }

    /**
     * Takes effect for layout on the next reload, but syncStates and applyTheme read the new
     * bundle at once.
     */
    public void setBundle(PosterBundle bundle) {
        this.posterBundle = bundle;
    }

    /*----------------------------------------------------------------*/
    public List<PrinceView> reload() {
        // Rebuilds the whole poster. Per-poster collections are cleared first, the bound images
        // are captured before entityMap is replaced, views are removed and Picasso's memory cache
        // is emptied before the new slots, mask and stickers are created.
        List<PrinceView> ret = null;
        if (layout == null) {
            return ret;
        }

        labelViews.clear();
        stickerMap.clear();
        calendarMap.clear();

        labelList.clear();
        calendarViews.clear();

        taskMap.clear();

        mask = null;
        maskView = null;

        hasBlurBackground = false;
        blurRadius = 0;

        watermarkView = null;

        themes.clear();

        // Must run before entityMap is replaced below, or the images to carry over would be lost.
        List<ImageEntity> entities = getFilledEntities();

        // 先清空
        layout.removeAllViews();
        PicassoProvider.getMemoryCache(context).evictAll();

        // With no bundle the layout is left empty and null is returned, while princeViews and
        // entityMap keep their old values.
        if (posterBundle == null) {
            return null;
        }

        if (posterBundle.getTheme() != null) {
            themes.addAll(posterBundle.getTheme());
        }

        /*某些海报背景是默认的*/
        if (posterBundle.getBackground() != null) {
            // Integer.valueOf throws NumberFormatException if the blur radius string is not a
            // whole number.
            hasBlurBackground = posterBundle.getBackground() != null
                    && posterBundle.getBackground().getBlurGridId() != null;
            if (hasBlurBackground) {
                // 模糊半径
                blurRadius = Integer.valueOf(posterBundle.getBackground().getBlurRadius());
            }

            PosterBackgroundState state = new PosterBackgroundState();
            posterBundle.getBackground().transToState(state, null);
            // A relative background image is resolved inside the bundle folder, e.g. "bg.png"
            // becomes the bundle path plus separator plus "bg.png".
            if (state.imagePath != null) {
                state.setImagePath(posterBundle.getPath() +
                        File.separator + state.imagePath);
            }
            background.setState(state);
        }
        // 加载
        List<PrinceView> prince = loadPrinceViews(posterBundle, layout);

        // Each poster slot reports blink start and end to this controller, which paints and clears
        // the placeholder.
        if (prince != null) {
            for (PrinceView view: prince) {
                if (view instanceof PosterPrinceView) {
                    ((PosterPrinceView) view).setBlinkAnimationListener(this);
                }
            }
        }

        // 添加掩模
        addMaskView(posterBundle, layout);

        // 添加贴纸
        addStickerViews(posterBundle, layout);

        // Slots are created before the mask and stickers are added, so those later children draw
        // above the photos in the RelativeLayout.
        entityMap = new HashMap<>();
        if (prince != null) {
            princeViews = prince;
            // 把原有图片迁移到新的view上
            for (int index = 0; index < prince.size() && index < entities.size(); index ++) {
                // Pairs old images and new slots by index, so with 3 images and 2 slots the third
                // image is dropped.
                ImageEntity entity = entities.get(index);
                PrinceView view = prince.get(index);
                loadImage(entity, view, null);
            }
        } else {
            // A failed SVG load yields no slots; an empty list keeps later iteration from failing
            // on null.
            prince = new ArrayList<>();
        }
        // princeViews is assigned before the migration loop, so the size check inside
        // loadImage counts the new list's slots while those images are reloaded.
        princeViews = prince;
        return princeViews;
    }

    /**
     * No-op while watermarkView is null, which reload sets it to.
     */
    public void setWatermarkStyle(int style, int color) {
        if (watermarkView != null) {
            watermarkView.setWatermark(style);
            watermarkView.setWatermarkColor(color);
        }
    }

    // 同步各视图状态
    public void syncStates() {
        // Re-applies bundle definitions onto the live views; posterBundle must be non-null here.
        if (posterBundle.getBackground() != null) {
            PosterBackgroundState state = (PosterBackgroundState) background.getState();
            posterBundle.getBackground().transToState(state, null);
            // The bundle path is prefixed only when the background defines an image.
            if (posterBundle.getBackground().getImage() != null) {
                state.setImagePath(posterBundle.getPath() +
                        File.separator + state.imagePath);
            }
            background.setState(state);
        }

        if (labelViews != null) {
            // 同步状态
            for (String str: labelViews.keySet()) {
                // Text and font size are saved before the sticker definition overwrites the state,
                // so user edits survive while other styling resets.
                PosterStickerState spacingState = (PosterStickerState) labelViews.get(str).getState();
                String text = spacingState.text;
                float fontSize = spacingState.fontSize;
                stickerMap.get(str).transToState(spacingState, null);
                spacingState.text = text;
                spacingState.fontSize = fontSize;

                labelViews.get(str).setState(spacingState);
            }
        }

        // Decodes the mask PNG from disk on every call; a mask view only exists when the bundle
        // had a mask during reload.
        if (maskView != null) {
            maskView.setImageBitmap(BitmapFactory.decodeFile(
                    posterBundle.getPath() +
                            File.separator + posterBundle.getMask().getPngcover()));
        }
    }

    /**
     * Swaps background, sticker and mask states in place without recreating views; a null theme
     * does nothing.
     */
    public void applyTheme(Theme theme) {
        if (theme == null) {
            return;
        }
        // 更换背景
        if (theme.getBgReplacement() != null) {
            // Background replacement is merged into the current state, so properties the theme
            // leaves unset keep their values.
            PosterBackgroundState state = (PosterBackgroundState) background.getState();
            theme.getBgReplacement().transToState(state, null);
            if (theme.getBgReplacement().getImage() != null) {
                state.setImagePath(posterBundle.getPath() +
                        File.separator + state.imagePath);
            }
            background.setState(state);
        }

        // 代换贴纸
        List<Sticker> stickers = theme.getStickerReplacement();
        // Replacements are matched by sticker id, labels first, then calendars; ids with no view
        // are ignored.
        if (stickers != null) {
            for (Sticker sticker: stickers) {
                PosterComponent comp = null;

                // The type is set on the replacement to match the existing view kind before it is
                // converted to a state.
                if (labelViews.containsKey(sticker.getStickerId())) {
                    sticker.setType("label");
                    comp = labelViews.get(sticker.getStickerId());
                } else if (calendarMap.containsKey(sticker.getStickerId())) {
                    sticker.setType("calendar");
                    comp = calendarMap.get(sticker.getStickerId());
                }

                if (comp != null) {
                    PosterStickerState state = (PosterStickerState) comp.getState();
                    sticker.transToState(state, null);
                    // Font paths are made absolute only when the replacement lists fonts,
                    // mirroring addStickerViews.
                    if (sticker.getFont() != null && sticker.getFont().size() > 0) {
                        state.fontFile = posterBundle.getPath() + File.separator + state.fontFile;
                    }

                    if (sticker.getCalNumFont() != null && sticker.getCalNumFont().size() > 0) {
                        state.calNumFontFile = posterBundle.getPath() + File.separator + state.calNumFontFile;
                    }

                    comp.setState(state);
                }
            }
        }


        // 代换掩模
        Mask mask = theme.getMaskReplacement();
        // A mask replacement is applied only when the bundle defines filters and a mask view
        // exists from reload.
        if (mask != null && posterBundle.getFilter() != null && maskView != null) {
            // Converts the replacement onto the live mask state, then resolves cover and filter
            // paths against the bundle folder.
            PosterMaskState state = (PosterMaskState) maskView.getState();
            mask.transToState(state, null);

            if (mask.getPngcover() != null) {
                state.pngFilePath = posterBundle.getPath() +
                        File.separator + mask.getPngcover();
            }

            if (mask.getSvgcover() != null) {
                state.svgFilePath = posterBundle.getPath() +
                        File.separator + mask.getSvgcover();
            }

            // 找到滤镜
            if (mask.getFilter() != null) {
                // If no bundle filter has the requested id, the mask ends up with no filter file.
                state.filterFilePath = null;
                for (Filter filter: posterBundle.getFilter()) {
                    if (filter.getFilterId().equals(mask.getFilter())) {
                        state.filterFilePath = posterBundle.getPath() +
                                File.separator + filter.getLut_image();
                        break;
                    }
                }
            }
            maskView.setState(state);
        }
    }

    // 做些结构上的初始化
    private List<PrinceView> loadPrinceViews(PosterBundle posterBundle, RelativeLayout layout) {
        // Parses the bundle's layout SVG into a layout config and hands it to the EmperorLayout,
        // which then supplies the slot views. Returns null when the SVG cannot be read or parsed.
        List<PrinceView> ret = null;

        // The shared filter cache is emptied for all controllers, so filters built for the old
        // poster are not reused.
        synchronized (FilterLoadTask.class) {
            cachedImages.clear();
        }
        pendingFilter = null;
        // 只支持EmperorLayout
        if (!(layout instanceof EmperorLayout)) {
            // Any layout other than EmperorLayout fails here with a runtime exception.
            throw new AndroidRuntimeException("Must be Emperor has sons");
        }

        SVG svg = null;

        // Read and parse errors are only printed; svg stays null and no slots are returned.
        try {
            String fileName = posterBundle.getPath() + File.separator +
                    posterBundle.getLayoutsvg();
            File f = new File(fileName);
            FileInputStream fis = new FileInputStream(f);
            svg = SVG.getFromInputStream(fis);
            fis.close();
        } catch (SVGParseException | IOException e) {
            e.printStackTrace();
        }

        if (svg != null) {
            SimpleSVG simpleSvg = SimpleSVG.parseSvg(svg);
            LayoutConfigProxy configProxy = new LayoutConfigProxy();
            configProxy.setIdentity(posterBundle.getIdentity());
            // The size string joins the bundle width and height, e.g. "{750,1334}" for width 750
            // and height 1334.
            configProxy.setType(1);
            configProxy.setSize("{" +
                    posterBundle.getWidth() +
                    "," +
                    posterBundle.getHeight() +
                    "}");
            configProxy.setSupportSpace(false);
            // The identity serves as config identity, SVG id and map key, so the parser can find
            // this SVG for the config.
            configProxy.setSvgID(posterBundle.getIdentity());
            Map<String, SimpleSVG> svgMap = new HashMap<>();
            svgMap.put(posterBundle.getIdentity(), simpleSvg);

            SvgLayout svgLayout = SvgLayout.createFromConfig(LayoutConfigParser.parse(configProxy, svgMap));

            EmperorLayout emperor = (EmperorLayout) layout;
            emperor.setLayoutInfo(svgLayout);
            ret = emperor.getPrinceList();
        }



        return ret;
    }

    // 添加掩模的方法
    private void addMaskView(PosterBundle poster, RelativeLayout layout) {
        // Creates the mask view from the bundle mask and stores it, with the mask, for syncStates
        // and applyTheme.
        if (poster == null || layout == null) {
            return;
        }

        if (poster.getMask() == null) {
            return;
        }

        Mask mask = poster.getMask();

        PosterMaskState maskState = new PosterMaskState();
        // Width and height are strings parsed with Integer.valueOf, and give the poster-sized
        // rectangle the mask state is laid out in.
        mask.transToState(maskState, new Rect(0, 0,
                Integer.valueOf(poster.getWidth()),
                Integer.valueOf(poster.getHeight())));

        if (mask.getPngcover() != null) {
            maskState.pngFilePath = poster.getPath() +
                    File.separator + mask.getPngcover();
        }

        if (mask.getSvgcover() != null) {
            maskState.svgFilePath = poster.getPath() +
                    File.separator + mask.getSvgcover();
        }

        // 找到滤镜
        if (mask.getFilter() != null) {
            // A mask naming a filter needs the bundle's filter list to be non-null; a missing id
            // leaves the filter path null.
            maskState.filterFilePath = null;
            for (Filter filter: poster.getFilter()) {
                if (filter.getFilterId().equals(mask.getFilter())) {
                    maskState.filterFilePath = poster.getPath() +
                            File.separator + filter.getLut_image();
                    break;
                }
            }
        }

        // Added after the slots and before the stickers, so it sits between them in drawing order.
        PosterMaskView view = new PosterMaskView(layout.getContext());
        layout.addView(view);
        view.setState(maskState);

        maskView = view;
        this.mask = mask;
    }

    /**
     * Creates one view per sticker of type "label" or "calendar"; other types are skipped and get
     * no view or map entry.
     */
    private void addStickerViews(PosterBundle poster, RelativeLayout layout) {
        if (poster == null || layout == null) {
            return;
        }

        if (poster.getSticker() != null) {
            for (Sticker sticker: poster.getSticker()) {
                PosterStickerState stickerState = new PosterStickerState();
                sticker.transToState(stickerState, new Rect(0, 0,
                        Integer.valueOf(poster.getWidth()),
                        Integer.valueOf(poster.getHeight())));

                // The font path from the definition is relative to the bundle folder and made
                // absolute only when fonts are listed.
                if (sticker.getFont() != null && sticker.getFont().size() > 0) {
                    stickerState.fontFile = poster.getPath() + File.separator + stickerState.fontFile;
                }

                if (sticker.getCalNumFont() != null && sticker.getCalNumFont().size() > 0) {
                    stickerState.calNumFontFile = poster.getPath() + File.separator + stickerState.calNumFontFile;
                }

                // 类型判定，label：文字，calendar：日历
                if ("label".equals(sticker.getType())) {
                    // A repeated sticker id overwrites the map entries, but both views stay in the
                    // layout and in labelList.
                    SpacingEditText view = new SpacingEditText(layout.getContext());
                    layout.addView(view);
                    view.setState(stickerState);

                    labelViews.put(sticker.getStickerId(), view);
                    stickerMap.put(sticker.getStickerId(), sticker);
                    labelList.add(view);
                } else if ("calendar".equals(sticker.getType())) {
                    // Calendars go into calendarViews for getCalendarStates and into calendarMap
                    // for theme replacement.
                    PosterCalendarView view = new PosterCalendarView(layout.getContext());
                    view.setState(stickerState);
                    layout.addView(view);
                    calendarViews.add(view);
                    calendarMap.put(sticker.getStickerId(), view);
                    stickerMap.put(sticker.getStickerId(), sticker);
                }
            }
        }

    }

    /*計算楞個布局*/
    public static PercentRelativeLayout.LayoutParams computeLayoutParams(String center, String size, Rect layoutRect, int marginOffset) {
        // Parses center and size and converts them to margins and dimensions as fractions of
        // layoutRect; marginOffset scales the size about the center. Returns null when either
        // string fails to parse.
        int[] parsedCenter = ViewValueParser.getInstance().parseIntArray(center);
        int[] parsedSize = ViewValueParser.getInstance().parseIntArray(size);
        PercentRelativeLayout.LayoutParams lp = null;
        if (parsedCenter != null && parsedSize != null) {
            lp = new PercentRelativeLayout.LayoutParams(0, 0);
            PercentLayoutHelper.PercentLayoutInfo info = lp.getPercentLayoutInfo();
            // 核心用位置、大小、绘制矩形、margin的值
            int layoutWidth = layoutRect.width();
            int layoutHeight = layoutRect.height();

            // The half size is computed in integers before the cast, so an odd width 101 with
            // offset 1 gives 50. With center 300,400, size 200,100, rect 600×800 and offset 1:
            // left 200/600 ≈ 0.333, top 350/800 = 0.4375.
            info.leftMarginPercent = (float) (parsedCenter[0] -  parsedSize[0] * marginOffset / 2) / layoutWidth;
            info.topMarginPercent = (float) (parsedCenter[1] - parsedSize[1] * marginOffset / 2) / layoutHeight;
            // Continuing the example: width 200/600 ≈ 0.333 and height 100/800 = 0.125; offset 2
            // doubles both and moves the margins out, e.g. left becomes 100/600 ≈ 0.167.
            info.widthPercent = (float) parsedSize[0] / layoutWidth * marginOffset;
            info.heightPercent = (float) parsedSize[1] / layoutHeight * marginOffset;
        }
        return lp;
    }

    /**
     * States come back in the order labels were added by addStickerViews.
     */
    public ArrayList<PosterStickerState> getLabelStates() {
        ArrayList<PosterStickerState> ret = new ArrayList<>();
        for (SpacingEditText s: labelList) {
            ret.add((PosterStickerState) s.getState());
        }
        return ret;
    }

    /**
     * States come back in the order calendars were added.
     */
    public ArrayList<PosterStickerState> getCalendarStates() {
        ArrayList<PosterStickerState> ret = new ArrayList<>();
        for (PosterCalendarView s: calendarViews) {
            ret.add((PosterStickerState) s.getState());
        }
        return ret;
    }

    public PosterBackgroundState getBackgroundState() {
        return (PosterBackgroundState) background.getState();
    }

    /**
     * Null when the current bundle has no mask.
     */
    public PosterMaskState getMaskState() {
        return maskView != null ? (PosterMaskState) maskView.getState() : null;
    }

    /*滤镜，缺省加载器*/
    private class FilterLoadTask extends AsyncLoader.Job<FilterBinding, Pair<Filter2Proxy, Bitmap>> {
        /**
         * The image the job filters, taken from the view when the job is built, so rebinding the
         * slot later does not change which file is read.
         */
        private ImageEntity entity;
        {
            // The loader calls load to build the filtered bitmap and deliver to apply it.
            // Picasso's get() is synchronous and refuses the main thread, so load has to run off
            // it.
            callback = new AsyncLoader.Loader<FilterBinding, Pair<Filter2Proxy, Bitmap>>() {
                @Override
                public void deliver(Pair<Filter2Proxy, Bitmap> input) {
                    applyResult(input);
                }

                @Override
                public Pair<Filter2Proxy, Bitmap> load(FilterBinding input) {
                    return loadFiltered(input);
                }

                // 开始加载
                public Pair<Filter2Proxy, Bitmap> loadFiltered(FilterBinding filterBinding) {
                    Pair<Filter2Proxy, Bitmap> ret = null;
                    if (filterBinding != null) {
                        PosterLayoutController controller = controllerRef.get();
                        // Nothing is produced without an entity, a live controller or a running
                        // Activity; a null result makes applyResult do nothing.
                        ImageEntity entity = FilterLoadTask.this.entity;

                        if (entity != null && controller != null && controller.context != null && !((Activity) controller.context).isFinishing()) {
                            // Low-end devices use half the base ratio, 0.025 instead of 0.05, as
                            // the pixel budget.
                            final float ratio = PotoApplication.isLowEndDevice() ? 0.05F / 2.0F : 0.05F;

                            // 发现需要根据princeview的数量来进行降级
                            float scale = (float) Math.sqrt(1.0f / controller.getPrinceCount());
                            // The budget shrinks with the square root of the slot count, e.g. 4
                            // slots give scale 0.5 and a ratio of 0.025 on a normal device.
                            int[] wh = ImageSizes.limitPixels(
                                    ImageSizes.fitToDisplay(((Activity) controller.context).getWindowManager(), entity.getWidth(), entity.getHeight()),
                                    ratio * scale);
                            Bitmap cache = null;
                            try {

                                // The photo is decoded at the reduced size and never enlarged; an
                                // IO failure leaves cache null and the job returns null.
                                cache = PicassoProvider.getInstance(controller.context)
                                        .load(FilterLoadTask.this.entity.getFile())
                                        .resize(wh[0], wh[1])
                                        .onlyScaleDown().get();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // 处理好了开始
                            if (cache != null) {
                                CachedFilter color = null;
                                // One filter object is kept per image and rebuilt only when the
                                // filter name changes, so a strength change alone reuses it.
                                synchronized (FilterLoadTask.class) {
                                    if (cachedImages != null) {
                                        color = cachedImages.get(filterBinding.getImage());

                                        // 滤镜名不同则重新创建
                                        if (color == null || !color.name.equals(filterBinding.getFilter().getName())) {
                                            color = new CachedFilter(FilterBitmapUtils.createFilter(filterBinding.getFilter()),
                                                    filterBinding.getFilter().getName());
                                            cachedImages.put(entity, color);
                                        }
                                    }
                                }
                                // Strength is applied to the reduced bitmap; the result is paired
                                // with its filter so applyResult can pass the filter to the
                                // background.
                                Bitmap ret1 = FilterBitmapUtils.applyFilterWithStrength(
                                        cache, color != null ? color.filter : null, filterBinding.getStrength());
                                ret = new Pair<>(filterBinding.getFilter(), ret1);
                            }
                        }
                    }
                    return ret;
                }

                // 加载结束
                public void applyResult(Pair<Filter2Proxy, Bitmap> result) {
                    // Drops the result if the controller is gone or the Activity is finishing,
                    // then shows it in the job's view.
                    if (result != null) {
                        PosterLayoutController controller = controllerRef.get();
                        if (controller == null || controller.context == null
                                || (((Activity) controller.context).isFinishing())) {
                            return;
                        }
                        // 设置加了滤镜的图片
                        controller.setBitmapIfActive(input.getView(), result.second);

                        // A blur background gets the same filter and a radius of at least 1, so it
                        // matches the filtered photo.
                        if (hasBlurBackground) {
                            PosterBackgroundState state = (PosterBackgroundState) background.getState();
                            state.filter = result.first;
                            state.blurRadius = blurRadius < 1 ? 1 : blurRadius;
                            background.setState(state);
                        }
                    }
                }
            };
        }

        /**
         * Weak reference to the controller; load and deliver return early once it has been
         * cleared.
         */
        private WeakReference<PosterLayoutController> controllerRef;

        FilterLoadTask(PosterLayoutController layoutController, FilterBinding input) {
            super();
            controllerRef = new WeakReference<>(layoutController);
            this.input = input;
            // The binding's view must be non-null here; its current entity, possibly null, is what
            // load will filter.
            entity = input.getView().getImageEntity();
        }
    }

    /*回调接口*/
    public interface PosterCallback {
    }
}
