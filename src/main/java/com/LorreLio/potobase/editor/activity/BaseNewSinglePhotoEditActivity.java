/*
 * Runs a single-photo editor: the picked photo is drawn on a GL texture view by FreedomRender, and
 * a horizontal tool strip opens bottom panels for filter, adjust, crop, rotate, focus, brush,
 * image stickers and text. Each tool asks the render for its latest event of one kind (filter,
 * part adjust, rotate/crop, focus, brush) and updates that event, or adds a new one, then calls
 * notifyListener to redraw. showPanel and showBottomFragment set busy and slide the panels in;
 * confirmEdit keeps the result with commitBlur and turns pending image stickers into render
 * sticker events, while cancelEdit rolls back with commitPreview, and both end in
 * resetStickerState. Text stickers stay as views in stickerParent; captureFrame draws them over
 * the rendered frame, and saveEdit sends everything to the saver screen. Undo and redo step
 * through the render's saved states and read the degree, aspect ratio and crop rect back from its
 * clip state.
 */
package com.LorreLio.potobase.editor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beltevo.gpuimageplus.filter.BeautyFilter;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.frames.WaaaTextureView;
import cn.beltevo.slamtexture.waaaaahhh.event.BrushEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.CenterFocusProxy;
import cn.beltevo.slamtexture.waaaaahhh.event.FilterToken;
import cn.beltevo.slamtexture.waaaaahhh.event.LineFocusProxy;
import cn.beltevo.slamtexture.waaaaahhh.event.PartAdjustToken;
import cn.beltevo.slamtexture.waaaaahhh.event.RCToken;
import cn.beltevo.slamtexture.waaaaahhh.event.StickerEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;
import cn.beltevo.slamtexture.waaaaahhh.service.WaaaaSavReceiver;
import cn.beltevo.slamtexture.waaaaahhh.service.WaaaaSavService;

import com.LorreLio.newphotable.TempSaverService;
import com.LorreLio.potobase.NativeAdPlacements;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.BaseAdSaverActivity;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AnalyticsKeys;
import com.LorreLio.potobase.event.BusProvider;
import com.LorreLio.potobase.event.FilterItem;
import com.LorreLio.potobase.event.StickerChangedEvent;
import com.LorreLio.potobase.event.ValueHolder;
import com.LorreLio.potobase.editor.event.SelectionEvent;
import com.LorreLio.potobase.editor.fragment.CropFragment;
import com.LorreLio.potobase.editor.fragment.FocusFragment;
import com.LorreLio.potobase.editor.fragment.FilterFragment2;
import com.LorreLio.potobase.editor.fragment.MosaicBrushFragment;
import com.LorreLio.potobase.editor.fragment.RotateFragment;
import com.LorreLio.potobase.editor.fragment.SpacingFragment;
import com.LorreLio.potobase.editor.fragment.StickerEditFragment3;
import com.LorreLio.potobase.editor.fragment.StickerPickerFragment;
import com.LorreLio.potobase.editor.fragment.TextStickerEditFragment2;
import com.LorreLio.potobase.editor.fragment.TypefaceFragment;
import com.LorreLio.potobase.editor.listener.FontSelectListener;
import com.LorreLio.potobase.editor.listener.StickerInfoListener;
import com.LorreLio.potobase.editor.listener.AdjustListener;
import com.LorreLio.potobase.editor.listener.ToolStateListener;
import com.LorreLio.potobase.editor.utils.BitmapNativeManager;
import com.LorreLio.potobase.editor.utils.FilterBitmapUtils;
import com.LorreLio.potobase.editor.utils.TextureBitmapCache;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.FontDir;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.entity.StickerImageInfoBundle;
import com.LorreLio.potobase.entity.StickerParentEntity;
import com.LorreLio.potobase.entity.TextStickerEntity;
import com.LorreLio.potobase.newcollage.view.CustomColorFragment;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;
import com.LorreLio.potobase.service.StickerOverlayExporter;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.cache.ExifUtils;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.RatioLayout;
import com.LorreLio.potobase.widget.ZoomRelativeLayout2;
import com.LorreLio.potobase.widget.cropview.CropView;
import com.LorreLio.potobase.widget.cropview.FocusView2;
import com.LorreLio.potobase.widget.hsvpicker.ColorPickerFragment;
import com.LorreLio.potobase.widget.hsvpicker.HSVPickerListener;
import com.LorreLio.potobase.widget.mosaic.MosaicUtils;
import com.LorreLio.potobase.widget.mosaic.MosaicView2;
import com.LorreLio.potobase.widget.pieceview.StickerFocusHelper;
import com.LorreLio.potobase.widget.pieceview.StickerHandler;
import com.LorreLio.potobase.widget.pieceview.StickerView2;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.LorreLio.potobase.widget.stickertext.StickerEditText;
import com.LorreLio.potobase.widget.stickertext.StickerParentLayout2;
import com.LorreLio.potobase.widget.stickertext.TextSticker_new;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Fragments call back into the activity through these listener interfaces. The adjust-style
 * setters (setBrightness, setContrast, setSaturation, setHue, setSharpness, setVignette) act only
 * on a focused text sticker, and control shadow, opacity, spacing, alignment and caps instead of
 * image adjustments.
 */
public class BaseNewSinglePhotoEditActivity extends BaseActivity implements AdjustFragment.AdjustListener, StickerInfoListener, FontSelectListener, ToolStateListener, AdjustListener, FilterFragment2.FilterHost, StickerPickerFragment.StickerPickerListener, RotateFragment.RotateListener, CustomColorFragment.ColorCallback, HSVPickerListener, TextSticker_new.MenuOpenListener {

    @Override
    public int getSourceType() {
        return 0;
    }

    /**
     * Adapter for the bottom tool strip. The item list is built once in the constructor, and the
     * list order is the on-screen order. Taps go through the holder's debounced listener, which
     * runs the item's action and then logs it.
     */
    public class ToolsAdapter extends RecyclerView.Adapter<ToolHolder> {

        /**
         * Filled only by the constructor. An item's index is its adapter position, so a reorder
         * here moves the tile.
         */
        protected final List<ToolItem> items = new ArrayList<>();

        /**
         * Each ToolItem holds an icon, a label, a click action, a prefs key that is marked when
         * tapped, and two event names that are logged after the action. Most panel tools hide the
         * close bar but keep the confirm/cancel row, set up their fragment, and then slide the
         * panel in.
         */
        public ToolsAdapter() {
            items.add(new ToolItem(R.drawable.main_filter, ResourceUtils.getString2(R.string.bc_filter), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("Dis_Edi_Fil");
                    getTracker().logEvent("editorClickItem", "Filter");
                    // The fragment is shown before showPanel, so currentFragment already points at
                    // it when the slide animation starts.
                    showFilterEditor();
                    setBarsVisible(false, true);
                    // The last argument, withCoverSeekBar, makes showPanel take the cover seek bar
                    // height off the slide distance.
                    showPanel(filterPanel, true, true, true, true);
                }
            }, "key_sign_collage_editor_function_filter", "Filter", "Dis_Col_Fit"));
            items.add(new ToolItem(R.drawable.main_adjust, ResourceUtils.getString2(R.string.bc_adjust), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("Dis_Edi_Adj");
                    getTracker().logEvent("editorClickItem", "Adjust");
                    setBarsVisible(false, true);
                    showAdjustEditor();
                    showPanel(adjustPanel, true, true, true, true);
                }
            }, "key_sign_collage_editor_function_border", "Adjust", "Dis_Col_Adj"));
            items.add(new ToolItem(R.drawable.main_text, ResourceUtils.getString2(R.string.collage_title_text_sticker), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("Dis_Edi_Tex");
                    getTracker().logEvent("editorClickItem", "Text");
                    // A null message opens the text screen empty. onActivityResult turns its JSON
                    // result into a new text sticker.
                    openTextEditor(null);
                }
            }, "key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));
            items.add(new ToolItem(R.drawable.main_element, ResourceUtils.getString2(R.string.bc_sticker), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("Dis_Edi_Sti");
                    getTracker().logEvent("editorClickItem", "Sticker");
                    // Both bars are hidden because the sticker picker uses its own container.
                    // Passing -1 reaches the default branch of onStateChanged, which uses picker
                    // A. Since sticker is false, closing the picker slides the tool strip back.
                    setBarsVisible(false, false);
                    onStateChanged(false, -1);
                }
            }, "key_sign_collage_editor_function_sticker", "Sticker", "Dis_Col_Sti"));
            items.add(new ToolItem(R.drawable.main_crop, ResourceUtils.getString2(R.string.nrav_crop), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("Dis_Edi_Cro");
                    getTracker().logEvent("editorClickItem", "Crop");
                    setBarsVisible(false, true);
                    // currentFragment must be the CropFragment before showPanel runs. The slide
                    // animation's listeners check it and call setupCrop(true, cropRect) on every
                    // frame, so the crop frame follows the shrinking content.
                    showCropEditor();
                    // The two-argument overload passes no cover seek bar, so the crop panel slides
                    // the full panel offset.
                    showPanel(cropPanel, true);
                }
            }, "key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));
            items.add(new ToolItem(R.drawable.main_rotate, ResourceUtils.getString2(R.string.crown_rotate), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("editorClickItem", "Rotate");
                    setBarsVisible(false, true);
                    // With a RotateFragment current, the animation calls setupCrop with crop
                    // disabled: the frame is shown but cannot be dragged.
                    showRotateEditor();
                    showPanel(rotatePanel, true, true, true, true);
                }
            }, "key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));
            items.add(new ToolItem(R.drawable.main_focus, ResourceUtils.getString2(R.string.nrav_focus), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("editorClickItem", "Focus");
                    setBarsVisible(false, true);
                    // The focus overlay is not added here. animatePanelIn adds it in
                    // onAnimationEnd, after the content has stopped resizing.
                    showFocusEditor();
                    showPanel(focusPanel, true, true);
                }
            }, "key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));
            items.add(new ToolItem(R.drawable.main_brush, ResourceUtils.getString2(R.string.nrav_brush), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().logEvent("editorClickItem", "Brush");
                    setBarsVisible(false, true);
                    // showBrushEditor creates the mosaic view, and animatePanelIn attaches it only
                    // when the slide ends.
                    showBrushEditor();
                    showPanel(brushPanel, true, true);
                }
            }, "key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));
        }

        /**
         * Each tile gets (screen width - panel padding) / 4.5 px, so four and a half tiles fit and
         * the half tile shows the strip can scroll. Example: a 1080 px screen with 36 px padding
         * gives round(1044 / 4.5) = 232 px per tile.
         */
        @Override
        public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = ResourceUtils.inflateLayout(self, R.layout.item_bottom_panel_tab_collage, parent,
                    false);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = Math.round((ScreenUtil.getScreenWidth() - ResourceUtils.getDimension2(R.dimen.bp_padding)) / 4.5F);
            v.setLayoutParams(lp);
            final ToolHolder holder = new ToolHolder(v);
            v.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // getAdapterPosition returns -1 while a layout is pending or the item has been
                    // removed. The range check keeps items.get from throwing.
                    if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                        ToolItem item = items.get(holder.getAdapterPosition());
                        item.onClick.onClick(v);
                        // The prefs flag and analytics run after the action. notifyDataSetChanged
                        // then rebinds every tile.
                        PrefsUtils.setCollageEditorSign(item.prefKey, true);
                        getTracker().logEvent("collageClickItem", item.collageEvent);
                        getTracker().logEvent(item.trackEvent);
                        notifyDataSetChanged();
                    }
                }
            });
            // The icon and label views are looked up once per holder, and onBindViewHolder reuses
            // them.
            holder.icon = (ImageView) findViewIn(v, R.id.bp_icon);
            holder.label = (TextView) findViewIn(v, R.id.bp_text);
            return holder;
        }

        @Override
        public void onBindViewHolder(ToolHolder holder, int position) {
            ToolItem item = items.get(position);
            holder.icon.setImageResource(item.iconRes);
            holder.label.setText(item.title);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Keeps the tile's icon and label views so binding does not search the view tree again.
     */
    public class ToolHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView label;

        public ToolHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One tool-strip entry. Its fields are set only in the constructor and read by the adapter.
     */
    public class ToolItem {

        @DrawableRes
        int iconRes;
        String title;
        OnClickListener onClick;
        String prefKey;
        String collageEvent;
        String trackEvent;

        public ToolItem(int iconRes, String title, OnClickListener onClick, String prefKey, String collageEvent, String trackEvent) {
            this.iconRes = iconRes;
            this.title = title;
            this.onClick = onClick;
            this.prefKey = prefKey;
            this.collageEvent = collageEvent;
            this.trackEvent = trackEvent;
        }

    }

    /**
     * Created and registered in setupSaver. onDestroy unregisters it.
     */
    private WaaaaSavReceiver saveReceiver;
    protected AdjustFragment adjustFragment;
    protected ColorPickerFragment hsvFragment;
    protected View hsvContainer;
    protected CropFragment cropFragment;
    protected FocusFragment focusFragment;
    protected MosaicBrushFragment brushFragment;
    protected RotateFragment rotateFragment;
    protected StickerEditFragment3 stickerFragment;
    protected TextStickerEditFragment2 textFragment;
    protected View closeButton;
    protected View bottomButtons;
    protected View okButton;
    protected View expandConfirm;
    protected View expandCancel;
    protected TextView titleText;
    protected View expandPanel;
    protected View backButton;
    protected FrameLayout fragmentContainer;
    protected FrameLayout fragmentContainerNoAnim;
    protected StickerPickerFragment stickerPickerA;
    protected StickerPickerFragment stickerPickerB;
    protected StickerPickerFragment stickerPickerC;
    /**
     * Maps filter ids to GPUImage filters. The same instance is given to the render, which looks
     * up the id stored in its FilterToken.
     */
    protected FilterProvider filterProvider;
    protected RatioLayout ratioLayout;
    protected ZoomRelativeLayout2 contentLayout;
    protected StickerParentLayout2 stickerParent;
    protected RelativeLayout headLayout;
    protected RelativeLayout clickCover;
    protected FrameLayout undoButton;
    protected FrameLayout redoButton;
    protected ImageView undoIcon;
    protected ImageView redoIcon;
    protected ProgressBar progressBar;
    /**
     * Holds sticker bitmaps under random ids picked in confirmEdit. The render and
     * TempSaverService read it; onDestroy clears it.
     */
    protected TextureBitmapCache bitmapCache;
    protected WaaaTextureView textureView;
    /**
     * Tool strip height, read once at its first layout (measured guards this). The slide
     * animations move the strip down by exactly this amount.
     */
    protected int toolsHeight;
    protected boolean measured;

    /**
     * Panel descriptors built in initListeners. Each holds the expand panel view and a target
     * height in pixels taken from a dimension resource.
     */
    public PanelInfo filterPanel;
    protected PanelInfo filterProgressPanel;
    protected PanelInfo spannablePanel;
    public PanelInfo adjustPanel;
    protected PanelInfo adjustMonitorPanel;
    protected PanelInfo stickerPanel;
    protected PanelInfo hsvPanel;
    protected PanelInfo textPanel;
    protected PanelInfo typefacePanel;
    protected PanelInfo textDetailPanel;
    public PanelInfo cropPanel;
    public PanelInfo rotatePanel;
    public PanelInfo focusPanel;
    public PanelInfo brushPanel;
    /**
     * Uses the full screen height. The sticker picker slides in from this height minus the two bar
     * heights.
     */
    protected PanelInfo defaultPanel;

    protected FreedomRender render;

    protected int screenWidth;
    protected int screenHeight;

    /**
     * Kept between crop sessions. confirmEdit stores the crop view's mode here, and showCropEditor
     * hands it back to the fragment.
     */
    protected CropView.CropMode cropMode = CropView.CropMode.FREE;
    protected CropView cropView;
    protected FocusView2 focusView;
    protected MosaicView2 mosaicView;
    protected StickerView2 selectedSticker;
    protected StickerEditText editText;

    protected int textColor;

    /**
     * True while a panel or picker is open (set by showPanel and onStateChanged) and cleared by
     * resetStickerState. onBackPressed cancels the edit instead of exiting while this is set.
     */
    protected boolean busy;
    protected ImageEntity imageEntity;
    protected boolean cropChanged = false;
    /**
     * Crop window as fractions of the image, 0 to 1 on each axis, starting as the whole image.
     * computeRotatedRect rotates it in place, and onFlip swaps left and right, so left > right
     * means the image is mirrored.
     */
    protected RectF cropRect = new RectF(0, 0, 1.0F, 1.0F);
    /**
     * Set in onStop from the live crop view. onStart hands it back to the view.
     */
    RectF lastCropRect;
    /**
     * lastDegree is copied from currentDegree when the rotate editor opens, and cancelEdit
     * restores it.
     */
    protected float currentDegree = 0;
    protected float lastDegree = 0;

    protected FontDir fontDir;

    protected PanelInfo currentPanel;
    protected Filter2Proxy filter;
    protected Bitmap thumbBitmap;
    /**
     * Fragments added to fragment_container, in the order they were first added. showFragment
     * hides every entry except the one it shows.
     */
    protected List<Fragment> fragmentStack = new ArrayList<>();
    /**
     * Resource id from the launching intent. The next picker or filter fragment created receives
     * it, and it is then reset to -1, so it is used only once.
     */
    protected int pendingResId = -1;
    /**
     * Counts 1 through 8 and then wraps to 0 (modulo 9) as stickers arrive from the picker.
     */
    protected int stickerIndex = 0;
    protected FragmentManager fragmentManager;
    protected Fragment currentFragment;
    protected int panelOffset;
    protected boolean finishing;
    /**
     * True when the picker was opened with sticker set. hideCurrentPanel then returns to the
     * sticker editor without animation instead of sliding the tool strip back.
     */
    protected boolean stickerOpen;
    /**
     * Set when the HSV picker opens. The next onStateChanged then builds a fresh sticker picker
     * instead of reusing the existing one.
     */
    protected boolean colorPickerShown;

    /**
     * Set again each time a text sticker gains focus. The first menu open afterwards shows the
     * text panel; later opens launch the full text screen.
     */
    protected boolean menuOpenPending = true;
    protected int savedWordSpacing;
    protected int savedLineSpacing;
    /**
     * Spacing percentages from the sliders. setSaturation and setHue store 1 in place of 0.
     */
    protected int lineSpacing;
    protected int wordSpacing;

    /**
     * Selected adjustment type, or -1 for none. It indexes adjustValues, adjustBackup,
     * adjustDefaults and adjustTitles, which each have eight entries in the same order.
     */
    protected int adjustIndex = -1;
    /**
     * Slider positions from 0 to 1 for the eight adjustments, in adjustTitles order. Exposure,
     * contrast, saturation, hue and vignette start at the middle (0.5); sharpness, highlights and
     * shadows start at 0.
     */
    protected float[] adjustValues = {0.5F, 0.5F, 0.5F, 0.0F, 0.5F, 0.0F, 0.0F, 0.5F,};
    /**
     * Values at the last confirm. cancelEdit copies them back into adjustValues.
     */
    protected float[] adjustBackup = {0.5F, 0.5F, 0.5F, 0.0F, 0.5F, 0.0F, 0.0F, 0.5F,};
    /**
     * Copied into adjustValues each time the adjust editor opens.
     */
    protected float[] adjustDefaults = {0.5F, 0.5F, 0.5F, 0.0F, 0.5F, 0.0F, 0.0F, 0.5F,};
    protected int[] adjustTitles = new int[]{R.string.exposure, R.string.contrast, R.string.saturation, R.string.sharpness, R.string.hue, R.string.highlights, R.string.shadows, R.string.vignette,};
    protected float adjustValue = 0.5F;
    /**
     * True between the receiver's onSaveStart and onSaveEnd. saveEdit refuses to start another
     * save while it is set.
     */
    private boolean saving = false;
    /**
     * A folder under the public Pictures directory, named by the current time in milliseconds. It
     * is created in initListeners and deleted with its contents in onDestroy.
     */
    protected File saveDir;
    protected final String tag = "NewSinglePhotoEdit";
    protected boolean hasEdits = false;
    /**
     * Request code for the text screen. The same number, 10010, is also the result code
     * onActivityResult treats as a new text sticker.
     */
    protected int saveRequestCode = 10010;
    /**
     * baseAspectRatio is width / height of the decoded photo. After a crop, aspectRatio = |crop
     * width / crop height| × baseAspectRatio.
     */
    protected float aspectRatio = 1.0F;
    protected float baseAspectRatio = 1.0F;

    /**
     * Filled by captureFrame: frameBitmap is the raw texture frame, and mergedBitmap is that frame
     * with the text stickers drawn on top.
     */
    protected Bitmap frameBitmap;
    protected Bitmap mergedBitmap;
    RecyclerView recyclerView;
    protected int lastTab = -1;
    protected List<Fragment> bottomFragments = new ArrayList<>();
    /**
     * Every slide animation here uses this 300 ms duration and a decelerate curve with factor 2.
     */
    protected long animDuration = 300L;
    protected Interpolator animInterpolator = new DecelerateInterpolator(2.0F);
    /**
     * Shared by all animators; whichever updated last sets the value.
     */
    protected float animProgress;
    protected final int saveWaitTime = 1500;

    /**
     * Checks in order: an open sticker picker is closed, any other open panel is cancelled,
     * otherwise the user is asked before leaving.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null && currentFragment instanceof StickerPickerFragment) {
            hideCurrentPanel();
        } else if (busy) {
            cancelEdit();
        } else {
            confirmExit();
        }
    }

    protected void confirmExit() {
        // hasEdits is set by every showPanel call and cleared only in saveEdit, so just opening a
        // tool is enough to bring up the dialog.
        if (hasEdits) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_save, null);
            final View cancel = findViewIn(view, R.id.dialog_cancel);
            final View confrim = findViewIn(view, R.id.dialog_confrim);

            builder.setView(view);
            final AlertDialog dialog = builder.create();
            cancel.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    dialog.dismiss();
                }
            });
            confrim.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    dialog.dismiss();
                    exit();
                }
            });
            dialog.show();
            // Tapping outside only dismisses the dialog, the same as cancel. exit runs only from
            // the confirm button.
            dialog.setCanceledOnTouchOutside(true);

        } else {
            exit();
        }
    }

    @Override
    public void onStickerInfo(StickerImageInfoBundle bundle) {
        fragmentContainerNoAnim.setVisibility(View.GONE);
        if (bundle != null) {
            stickerIndex++;
            // Wraps from 8 to 0. Example: stickerIndex 5 gives row 5 / 3 = 1 and column 5 % 3 = 2.
            stickerIndex %= 9;
            int row = stickerIndex / 3;
            int column = stickerIndex % 3;
            float[] offset = randomStickerOffset();
            StickerEntity entity = new StickerEntity(bundle.getId(), bundle.getPath(), bundle.getPackageName(), 0.0F,
                    1.0F, offset[0], offset[1]);
            entity.setMaterialType(bundle.getMaterialType());
            entity.setIdentity(bundle.getIdentity());
            // addSticker posts its work to the handler, so the view appears on a later pass, not
            // before this method returns.
            addSticker(entity, true, bundle.isNeedBlack());
            clickCover.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a random x and y offset, each uniform in [-range/2, range/2). The range is the
     * content frame scaled so the shorter view axis gets the smaller range. Example: a 1000×500
     * view with a full frame gives x in [-0.5, 0.5) and y in [-0.25, 0.25). A zero-sized view or a
     * null frame returns {0, 0}.
     */
    protected float[] randomStickerOffset() {
        float[] offset = new float[2];
        float width = contentLayout.getWidth();
        float height = contentLayout.getHeight();
        RectF contentRatioFrame = contentLayout.getContentRatioFrame();
        if (contentLayout != null && width != 0.0F && height != 0.0F && contentRatioFrame != null) {
            if (width / height < 1.0F) {
                offset[0] = width * contentRatioFrame.width() / height;
                offset[1] = contentRatioFrame.height();
            } else {
                offset[0] = contentRatioFrame.width();
                offset[1] = height * contentRatioFrame.height() / width;
            }
            // range × random − range / 2 centres the random value on zero. With a range of 1 and a
            // draw of 0.8 this gives 0.3.
            offset[0] = offset[0] * new Random().nextFloat() - offset[0] / 2.0F;
            offset[1] = offset[1] * new Random().nextFloat() - offset[1] / 2.0F;
        }
        return offset;
    }

    @Override
    public void setActive(boolean active) {
        showPanel(typefacePanel, active);
        setBarsVisible(false, true);
        currentFragment = new TypefaceFragment();
        showFragment(currentFragment);
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
            fontDir = ((TextSticker_new) StickerFocusHelper.focusedSticker).getFontDir();
        }
    }

    @Override
    public void setBrightness(int progress) {
        // Slider 0 to 100 maps to shadow 0 to 1; 50 gives 0.5.
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
            ((TextSticker_new) StickerFocusHelper.focusedSticker).setShadowProgress(progress / 100.0F);
        }
    }

    @Override
    public void setContrast(int progress) {
        // Slider 0 to 100 maps to text opacity 0 to 1.
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
            ((TextSticker_new) StickerFocusHelper.focusedSticker).setTextOpacity(progress / 100.0F);
        }
    }

    @Override
    public void onOpacityChanged(int opacity) {
        if (selectedSticker != null) {
            // opacity is a percent; 40 gives 0.4.
            selectedSticker.setStickerAlpha(opacity / 100.0F);
        }

    }

    @Override
    public void setSaturation(int saturation) {
        // A slider value of 0 is stored as 1, so the spacing is never zero. Examples: 0 becomes 1
        // and is sent as 0.01; 120 is sent as 1.2.
        lineSpacing = saturation == 0 ? saturation + 1 : saturation;
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
            ((TextSticker_new) StickerFocusHelper.focusedSticker).setLineSpacing(lineSpacing / 100.0F);
        }
    }

    @Override
    public void setHue(int hue) {
        // Word spacing uses the same rule: 0 becomes 1, then the value is divided by 100 before it
        // is applied.
        wordSpacing = hue == 0 ? hue + 1 : hue;
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
            ((TextSticker_new) StickerFocusHelper.focusedSticker).setWordSpacing(wordSpacing / 100.0F);
        }
    }

    @Override
    public void setSharpness(int sharpness) {
        // The slider value is passed through unchanged as the text alignment.
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
            ((TextSticker_new) StickerFocusHelper.focusedSticker).setAlign(sharpness);
        }
    }

    @Override
    public void setVignette(int vignette) {
        // Any nonzero value turns all caps on; 0 turns it off.
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
            ((TextSticker_new) StickerFocusHelper.focusedSticker).setAllCap(vignette != 0);
        }
    }

    @Override
    public void onFontSelected(Typeface tf, FontDir fontDir) {
        // Only the FontDir is applied to the focused text sticker.
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
            ((TextSticker_new) StickerFocusHelper.focusedSticker).setFontDir(fontDir);
        }
    }

    @Override
    public void onReset() {
        // The sticker editor's reset applies the selected image sticker's flip bitmap again.
        selectedSticker.applyFlipBitmap();
    }

    @Override
    public Bitmap getBitmap3() {
        // Null until the background loader has built the thumbnail.
        return thumbBitmap;
    }

    @Override
    public Uri getUri() {
        // This host supplies only the thumbnail; the URI, entity, view and selection queries all
        // return null.
        return null;
    }

    @Override
    public ImageEntity getImageEntity() {
        return null;
    }

    @Override
    public PrinceView getPrinceView() {
        return null;
    }

    @Override
    public Pair<Filter2Proxy, Float> getSelection() {
        return null;
    }

    @Override
    public void onMenuOpen(View view) {
        if (menuOpenPending) {
            menuOpenPending = false;
            Log.e("msc", "onMenuOpen");
            showTextEditor();
        } else {
            openTextEditor(((StickerEditText) view).getText().toString());
        }
    }

    @Override
    protected void initViews() {
        // Only sets the layout. initData looks the views up.
        setContentView(R.layout.activity_new_single_photo_edit);
    }

    @Override
    protected void initData() {
        undoButton = (FrameLayout) findViewByRes(R.id.frame_backward);
        redoButton = (FrameLayout) findViewByRes(R.id.frame_forward);

        undoIcon = (ImageView) findViewByRes(R.id.img_backward);
        redoIcon = (ImageView) findViewByRes(R.id.img_forward);
        progressBar = (ProgressBar) findViewByRes(R.id.progressBar);
        okButton = findViewByRes(R.id.tv_ok);
        textureView = (WaaaTextureView) findViewByRes(R.id.glTextureView);
        recyclerView = (RecyclerView) findViewByRes(R.id.edit_tools_recycler_view);
        headLayout = (RelativeLayout) findViewByRes(R.id.real_head);
        expandPanel = findViewByRes(R.id.edit_expand_panel);
        stickerParent = (StickerParentLayout2) findViewByRes(R.id.rela_sticker);
        contentLayout = (ZoomRelativeLayout2) findViewByRes(R.id.rela_content);
        clickCover = (RelativeLayout) findViewByRes(R.id.click_event_cover_layout);
        ratioLayout = (RatioLayout) findViewByRes(R.id.ratioLayout);
        closeButton = findViewByRes(R.id.fragment_close);
        bottomButtons = findViewByRes(R.id.bottom_button);
        expandConfirm = findViewByRes(R.id.expandPanel_confirm);
        expandCancel = findViewByRes(R.id.expandPanel_cancel);
        titleText = (TextView) findViewByRes(R.id.main_panel_title);
        fragmentContainer = (FrameLayout) findViewByRes(R.id.fragment_container);
        fragmentContainerNoAnim = (FrameLayout) findViewByRes(R.id.fragment_container_no_anim);
        hsvContainer = findViewByRes(R.id.fragment_container_no_anim_hsv);
        backButton = findViewByRes(R.id.img_back);

    }

    @Override
    protected void initListeners() {
        fragmentManager = getSupportFragmentManager();

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        progressBar.setVisibility(View.GONE);
        setupBottomButtons();

        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();
        bitmapCache = new TextureBitmapCache();
        filterProvider = new FilterProvider();
        // The render area is the full screen minus the editor toolbar height.
        render = new FreedomRender(ScreenUtil.getScreenWidth(),
                ScreenUtil.getScreenHeight() - ResourceUtils.getDimension2(R.dimen.edit_toolbar_height), bitmapCache, filterProvider);
        // The button updates go through runOnUiThread, so they run on the UI thread whichever
        // thread the history reports from.
        render.getSaveEvents().setListener(new HistoryBase.Listener() {
            @Override
            public void onUndoCountChanged(int count) {
            }

            @Override
            public void onRedoCountChanged(int count) {
            }

            @Override
            public void onUndoStateChanged(final boolean enabled) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (enabled) {
                            redoIcon.setImageResource(R.drawable.n_edit_redoopen);
                            redoButton.setClickable(true);
                        } else {
                            redoIcon.setImageResource(R.drawable.n_edit_redoclose);
                            redoButton.setClickable(false);
                        }
                    }
                });
            }

            @Override
            public void onRedoStateChanged(final boolean enabled) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (enabled) {
                            undoIcon.setImageResource(R.drawable.n_edit_undoopen);
                            undoButton.setClickable(true);
                        } else {
                            undoIcon.setImageResource(R.drawable.n_edit_undoclose);
                            undoButton.setClickable(false);
                        }
                    }
                });
            }
        });
        // Creates a folder such as Pictures/<current millis>, used as this session's save target.
        saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), String.valueOf(System.currentTimeMillis()));
        saveDir.mkdirs();
        // When the render has written its output, TempSaverService is started with the sticker
        // entities from bitmapCache and the render's save parameters.
        render.setSaveProvider(new WaaaaSavService.SaveProvider() {
            @Override
            public void onSaved(Bundle saveParams, String savePythelfile) {
                TempSaverService.startSaver(self, bitmapCache.getEntities(), saveParams,
                        savePythelfile);
            }

            @Override
            public File getOutputFile() {
                return saveDir;
            }

            @Override
            public boolean isLargeOutput() {
                // Large output is requested exactly when the device counts as low end.
                return PotoApplication.isLowEndDevice();
            }
        });
        // The render is attached only after its save listener and provider are set.
        textureView.setMyGlRender(render);

        // The photo comes in as a serialized ImageEntity under "extraImage". loadBitmap and the
        // handler below both read its URI.
        imageEntity = (ImageEntity) getIntent().getSerializableExtra("extraImage");
        // A Handler built without a Looper uses the looper of the thread that creates it. The
        // worker thread posts the decoded bitmap here, so the ratio and layout updates run on that
        // thread.
        final Handler thumbHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final Bitmap bitmap3 = (Bitmap) msg.obj;
                if (bitmap3 != null) {
                    // The decoded bitmap gives the starting ratio; a 1600×1200 decode gives 1.333.
                    // The render then loads the full file itself.
                    aspectRatio = (float) bitmap3.getWidth() / bitmap3.getHeight();
                    baseAspectRatio = aspectRatio;
                    setContentRatio(aspectRatio);
                    File file = new File(PhotoFileManager.getInstance().getPathFromUri(imageEntity.getUri()));
                    render.setBgFile(file, new FreedomRender.Callback2() {
                        @Override
                        public void begin() {

                        }

                        @Override
                        public void end() {
                        }
                    });
                }
            }
        };
        // Nothing loads until read permission is granted. If it is denied, a toast is shown and
        // the editor stays empty.
        getPermissionManager().request(new PermissionCallback("android.permission.READ_EXTERNAL_STORAGE") {
            @Override
            protected void onGranted() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = loadBitmap();
                        if (bitmap != null) {
                            Message msg = Message.obtain();
                            msg.obj = bitmap;
                            thumbHandler.sendMessage(msg);
                            // The thumbnail must fit a 50 dp square, and half that on low-end
                            // devices. At 3x density, 150 px becomes 75 px, because the float
                            // division is narrowed back to int.
                            int[] maxSize = new int[]{DensityUtils.dpToPx(50.0F), DensityUtils.dpToPx(50.0F)};
                            if (PotoApplication.isLowEndDevice()) {
                                maxSize[0] /= 2F;
                                maxSize[1] /= 2F;
                            }
                            int[] fillSize = ImageSizes.fitInside(maxSize, bitmap.getWidth(),
                                    bitmap.getHeight());
                            // The thumbnail is made only when both fitted sizes are positive. It
                            // is assigned on the worker thread, so getBitmap3 can still see null
                            // for a while.
                            if (fillSize[0] > 0 && fillSize[1] > 0) {
                                // Create thumbnail
                                thumbBitmap = Bitmap.createScaledBitmap(bitmap, fillSize[0], fillSize[1],
                                        false);
                            }
                        }
                    }
                }).start();
            }

            @Override
            protected void onDenied() {
                Toast.makeText(BaseNewSinglePhotoEditActivity.this, BaseNewSinglePhotoEditActivity.this.getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
            }
        });
        filterPanel = new PanelInfo(expandPanel, ResourceUtils
                .getDimensionPixelSize(R.dimen.filter_layout_height));
        filterProgressPanel = new PanelInfo(expandPanel, ResourceUtils.getDimensionPixelSize(R.dimen.filter_progress_layout_height));
        spannablePanel = new PanelInfo(expandPanel, ResourceUtils
                .getDimensionPixelSize(R.dimen.spannable_layout_height));
        adjustPanel = new PanelInfo(expandPanel, ResourceUtils
                .getDimensionPixelSize(R.dimen.adjust_layout_height));
        adjustMonitorPanel = new PanelInfo(expandPanel,
                ResourceUtils.getDimensionPixelSize(R.dimen.adjust_monitor_layout_height));
        // defaultPanel uses the whole screen height, not a dimension resource.
        defaultPanel = new PanelInfo(expandPanel, ScreenUtil.getScreenHeight());
        stickerPanel = new PanelInfo(expandPanel, ResourceUtils
                .getDimensionPixelSize(R.dimen.sticker_edit_layout_height));
        hsvPanel = new PanelInfo(expandPanel, ResourceUtils
                .getDimensionPixelSize(R.dimen.hsv_picker_layout_height));
        textPanel = new PanelInfo(expandPanel, ResourceUtils
                .getDimensionPixelSize(R.dimen.text_layout_height));
        typefacePanel = new PanelInfo(expandPanel, ResourceUtils
                .getDimensionPixelSize(R.dimen.typeface_layout_height));
        textDetailPanel = new PanelInfo(expandPanel,
                ResourceUtils.getDimensionPixelSize(R.dimen.text_detail_layout_height));
        cropPanel = new PanelInfo(expandPanel, ResourceUtils
                .getDimensionPixelSize(R.dimen.crop_layout_height));
        rotatePanel = new PanelInfo(expandPanel, ResourceUtils
                .getDimensionPixelSize(R.dimen.rotate_layout_height));
        focusPanel = new PanelInfo(expandPanel, ResourceUtils
                .getDimensionPixelSize(R.dimen.focus_layout_height));
        brushPanel = new PanelInfo(expandPanel, ResourceUtils
                .getDimensionPixelSize(R.dimen.brush_layout_height));
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ToolsAdapter());
        // Captures the strip height once, at its first layout. Later layout changes do not update
        // toolsHeight.
        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!measured) {
                    measured = true;
                    toolsHeight = recyclerView.getHeight();
                }
            }
        });
        // While a sticker picker is open, closing only restores the tool strip; otherwise the
        // current edit is confirmed. Focus is cleared in both cases.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment != null && currentFragment instanceof StickerPickerFragment) {
                    recyclerView.setVisibility(View.VISIBLE);
                    fragmentContainerNoAnim.setVisibility(View.GONE);
                } else {
                    confirmEdit();
                }
                StickerFocusHelper.clearFocus();
            }
        });
        // What cancel does depends on the current fragment. In the sticker editor, an open
        // sub-panel is rolled back and the editor stays; with none open, the whole edit is
        // cancelled. Spacing puts back the saved spacings and typeface puts back the saved font,
        // and both return to the text editor. Anything else cancels the edit.
        expandCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment instanceof StickerEditFragment3) {
                    if (stickerFragment != null) {
                        if (!stickerFragment.isSeekBarShown() && !stickerFragment.isPanelShown()) {
                            cancelEdit();
                        } else {
                            // roll back the sticker's colour and alpha, stay in the sticker editor
                            selectedSticker.setStickerColor(selectedSticker.getPreColor());
                            selectedSticker.setStickerAlpha(selectedSticker.getPreAlpha());
                            showStickerEditor();
                        }
                    }
                } else if (currentFragment instanceof SpacingFragment) {
                    setSaturation(savedLineSpacing);
                    setHue(savedWordSpacing);
                    showTextEditor();
                } else if (currentFragment instanceof TypefaceFragment) {
                    if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
                        ((TextSticker_new) StickerFocusHelper.focusedSticker).setFontDir(fontDir);
                    }
                    showTextEditor();
                } else cancelEdit();
            }
        });

        // In the sticker editor, an open colour or opacity sub-panel is kept and the editor stays;
        // with none open, the edit is confirmed. From the typeface panel, the text fragment is
        // refreshed and the text editor returns. Everything else is confirmed.
        expandConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerFragment != null && currentFragment == stickerFragment) {
                    if (stickerFragment.isPanelShown() || stickerFragment.isSeekBarShown()) {
                        // keep the sticker's colour and alpha, stay in the sticker editor
                        selectedSticker.savePreColor();
                        selectedSticker.savePreAlpha();
                        showStickerEditor();
                    } else {
                        confirmEdit();
                    }
                } else if (currentFragment instanceof TypefaceFragment) {
                    if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
                        textFragment.refresh();
                    }
                    showTextEditor();
                } else confirmEdit();
            }
        });
        // The cover catches taps outside the open panel. A picker opened from sticker editing just
        // closes; any other panel is confirmed as if OK were pressed.
        clickCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("msc", "mClickEventLayout clicked");
                if (stickerOpen) {
                    hideCurrentPanel();
                } else {
                    confirmEdit();
                }
                clickCover.setVisibility(View.INVISIBLE);
            }
        });
        setupSaver();
        // After 500 ms, and only if no panel has been opened meanwhile, the tool named by RESTYPE
        // is opened: 0 opens the sticker picker, 1 the filter panel. RESID is stored first, so the
        // fragment created next receives it.
        postDelayedOnUi(new Runnable() {
            @Override
            public void run() {
                if (!busy) {
                    pendingResId = getIntent().getIntExtra("RESID", -1);
                    switch (getIntent().getIntExtra("RESTYPE", -1)) {
                        case 0:// stickers
                            setBarsVisible(false, false);
                            onStateChanged(false, -1);
                            break;
                        case 1: // filter
                            showFilterEditor();
                            setBarsVisible(false, true);
                            showPanel(filterPanel, true);
                            break;
                        default:
                            break;
                    }
                }
            }
        }, 500);
    }

    /**
     * Shows the text sticker editor. The panel slides in only when the fragment is new or not
     * already current, so repeated focus events do not replay the slide. The current text colour
     * is pushed into the fragment on every call.
     */
    protected void showTextEditor() {
        titleText.setText(ResourceUtils.getString2(R.string.collage_title_text_sticker));
        setBarsVisible(false, true);
        titleText.setText(ResourceUtils.getString2(R.string.edit_text));
        if (textFragment == null) {
            showPanel(textDetailPanel, true, true);
            textFragment = new TextStickerEditFragment2();
        } else if (currentFragment != textFragment) {
            showPanel(textDetailPanel, true, true);
        }
        textFragment.setColour(textColor);
        currentFragment = textFragment;
        showFragment(currentFragment);
    }


    /**
     * Puts the content into crop mode with 20 dp padding, then sizes a centred CropView to the
     * visible content frame. Example: 1000 px of actual width and a frame width fraction of 0.8
     * give 800 px. The view is created once; later calls only resize it and reset its rect. The
     * animations call this on every frame.
     */
    protected void setupCrop(boolean isCrop, RectF cValue) {
        if (contentLayout != null) {
            boolean newCrop = false;
            int outerPadding = DensityUtils.dpToPx(20.0F);
            contentLayout.setPadding(outerPadding, outerPadding, outerPadding, outerPadding);
            contentLayout.setIsCropMode(true);
            contentLayout.setExtraCropBound(outerPadding);

            RectF stickerRect = contentLayout.getContentRatioFrame();
            int width = Math.round(contentLayout.getActualWidth() * stickerRect.width());
            float w = contentLayout.getActualHeight();
            int height = Math.round(stickerRect.height() * w);

            if (cropView == null) {
                cropView = new CropView(this);
                newCrop = true;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            cropView.setLayoutParams(params);
            cropView.setLastCropRect(cValue);
            // Crop enablement and mode are set only when the view is created. A crop view first
            // made for rotate therefore stays non-draggable until clearCrop discards it.
            if (newCrop) {
                cropView.setCropEnabled(isCrop);
                cropView.setCropMode(cropMode);
                contentLayout.addView(cropView);
            }
            // 0x55000000 is black at alpha 0x55 (about a third). It dims the margins around the
            // crop frame.
            contentLayout.setBackgroundColor(0x55000000);
        }
    }

    protected Bitmap loadBitmap() {
        // Runs on the loader thread and decodes the photo scaled to the screen width and height.
        return ExifUtils.getInstance().loadScaledBitmap(
                PhotoFileManager.getInstance().getPathFromUri(imageEntity.getUri()),
                screenWidth, screenHeight);
    }

    protected void addSticker(final StickerEntity sticker, final boolean activate, final boolean needBlack) {
        // Posted to the handler, so the sticker view is created and added on that handler's
        // thread, after the current work finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final StickerView2 sticker2 = new StickerView2(self);
                sticker2.setNeedAct(false);
                sticker2.setNeedBlack(needBlack);
                // The sticker view fills the content layout; its own entity data places the image
                // inside it.
                sticker2.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
                if (activate) {
                    sticker2.reactivate();
                }
                if (sticker != null) {
                    sticker2.setId(sticker.getId());
                    sticker2.setPath(sticker.getImgPath());
                    sticker2.setPathPackageName(sticker.getImgPathPackageName());
                    // Picasso loads the image asynchronously. loadFromEntity applies the entity's
                    // stored values, including the random offset from onStickerInfo.
                    Picasso.with(self).load(Uri.parse(sticker.getImgPath())).into(sticker2);
                    sticker2.loadFromEntity(sticker);
                }
                contentLayout.addView(sticker2);
            }
        });
    }

    @CallSuper
    protected void exit() {
        if (!finishing) {
            finishing = true;
            StickerHandler focused = StickerFocusHelper.focusedSticker;
            // Clearing focus and invalidating the sticker view removes its selection drawing
            // before the screen closes.
            if (focused != null) {
                StickerFocusHelper.clearFocus();
                ((View) focused).invalidate();
            }
            // A failure to release native bitmaps is only logged, so the activity still finishes.
            try {
                BitmapNativeManager.getInstance().releaseAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * Turns focus slider moves into render focus events. Selection 1 (centre) needs two overlay
     * points and selection 2 (line) needs three. Other selections, a missing overlay, or too few
     * points change nothing.
     */
    protected class FocusProgressListener implements FocusFragment.FocusListener {

        @Override
        public void onProgressChanged2(float progress) {
            if (focusView != null) {
                if (currentFragment != null && currentFragment instanceof FocusFragment) {
                    if (((FocusFragment) currentFragment).getSelection() == 1) {
                        // Center.
                        List<float[]> positions = focusView.getCurrentCirclePosition();
                        if (positions == null || positions.size() < 2) {
                            return;
                        }
                        // If the render returns an existing centre-focus event it is updated in
                        // place; otherwise one is added. Either way the render then redraws.
                        CenterFocusProxy proxy = render.peekEvent(CenterFocusProxy.class);
                        if (proxy != null) {
                            proxy.setProgress(progress);
                            proxy.setCenterPoint(positions.get(0));
                            proxy.setRadiusPoint(positions.get(1));
                        } else {
                            render.addCenterFocus(progress, positions.get(0), positions.get(1));
                        }
                        render.notifyListener();
                    } else if (((FocusFragment) currentFragment).getSelection() == 2) {
                        // Line.
                        List<float[]> positions = focusView.getCurrentLinePosition();
                        if (positions == null || positions.size() < 3) {
                            return;
                        }
                        LineFocusProxy proxy = render.peekEvent(LineFocusProxy.class);
                        if (proxy != null) {
                            proxy.setProgress(progress);
                            proxy.setFirstPoint(positions.get(0));
                            proxy.setSecondPoint(positions.get(1));
                            proxy.setRadiusPoint(positions.get(2));
                        } else {
                            render.addLineFocus(progress, positions.get(0), positions.get(1), positions.get(2));
                        }
                        render.notifyListener();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (WaaaaSavService.running)
            WaaaaSavService.stopRequested = true;
        PhotoFileManager.getInstance().deleteRecursively(saveDir);
        if (saveReceiver != null) {
            if (PotoApplication.isDebugMode()) {
                saveReceiver.unregister(this);
            } else {
                try {
                    saveReceiver.unregister(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveReceiver = null;
            }
        }
        bitmapCache.clear();
        PhotoFileManager.getInstance().clearTempImages();
    }

    public void restoreFilterPanel() {
        // Resizes the panel container straight to the filter-progress height, with no animation.
        showPanel(filterProgressPanel, false);
    }

    @Override
    public void onCancel() {
        hideCurrentPanel();
    }

    @Override
    public void onConfirm() {
        hideCurrentPanel();
    }

    @Override
    public void onAddColorRequested(int themeColor) {
        hsvContainer.setVisibility(View.VISIBLE);
        openColorPicker(themeColor);
    }

    /**
     * top controls the close button and bottom the confirm/cancel row. GONE removes them from
     * layout, and showPanel reads their heights.
     */
    public void setBarsVisible(boolean top, boolean bottom) {
        if (top) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        if (bottom) {
            bottomButtons.setVisibility(View.VISIBLE);
        } else {
            bottomButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Two-argument form: no cover seek bar.
     */
    public void showPanel(final PanelInfo panelInfo, boolean animate) {
        showPanel(panelInfo, animate, true, true, false);
    }

    void showPanel(final PanelInfo panelInfo, boolean animate, boolean withCoverSeekBar) {
        showPanel(panelInfo, animate, true, true, withCoverSeekBar);
    }

    /**
     * Marks the editor busy and edited, and records the panel. Without animation, the container is
     * set to the panel height minus the current heights of any hidden bars. With animation, the
     * container is the panel height minus the bottom bar, and the slide distance comes from
     * dimension resources. Example: a 600 px panel without close bar (48) and with cover seek bar
     * (40) slides 512 px. That distance is kept in panelOffset so the slide out mirrors it.
     */
    public void showPanel(final PanelInfo panelInfo, boolean animate, boolean withCloseButton, boolean withBottomButtons, boolean withCoverSeekBar) {
        busy = true;
        hasEdits = true;
        currentPanel = panelInfo;
        if (!animate) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fragmentContainer
                    .getLayoutParams();
            lp.height = panelInfo.height;
            if (!withCloseButton) {
                lp.height -= closeButton.getHeight();
            }
            if (!withBottomButtons) {
                lp.height -= bottomButtons.getHeight();
            }
            fragmentContainer.setLayoutParams(lp);
        } else {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fragmentContainer
                    .getLayoutParams();
            lp.height = panelInfo.height - bottomButtons.getHeight();
            fragmentContainer.setLayoutParams(lp);
            int offset = panelInfo.height;
            if (!withCloseButton) {
                offset -= ResourceUtils.getDimensionPixelSize(R.dimen.newEditor_button_close_height);
            }
            if (!withBottomButtons) {
                offset -= ResourceUtils.getDimensionPixelSize(R.dimen.newEditor_button_bottom_height);
            }
            // panelOffset is saved because hideCurrentPanel calls animatePanelOut with it; a
            // different value would end the panel at the wrong position.
            panelOffset = !withCoverSeekBar ? offset : offset - ResourceUtils
                    .getDimensionPixelSize(R.dimen.newEditor_cover_seekBar_height);
            animatePanelIn(panelOffset);
        }
    }

    /**
     * Animates progress from 0 to 1. Over the animation the panel rises from offset to 0, the tool
     * strip sinks by toolsHeight, the header's top margin goes to minus its height, and the
     * content's bottom margin grows so the photo shrinks above the panel. Crop and rotate refit
     * the crop frame on every frame, and the focus and mosaic overlays are added at the end.
     */
    protected void animatePanelIn(final int offset) {
        expandPanel.setTranslationY(offset);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(animDuration);
        animator.setInterpolator(animInterpolator);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (float) animation.getAnimatedValue();
                expandPanel.setTranslationY((1.0F - animProgress) * offset);
                recyclerView.setTranslationY(animProgress * toolsHeight);
                ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) headLayout.getLayoutParams();
                int i1 = headLayout.getMeasuredHeight();
                // Once the header sits at exactly minus its height, it is not laid out again on
                // later frames.
                if (lp1.topMargin != -i1) {
                    lp1.setMargins(lp1.leftMargin, (int) (-1F * i1 * animProgress), lp1.rightMargin, lp1.bottomMargin);
                    headLayout.setLayoutParams(lp1);
                }
                // Final bottom margin of the content is the slide offset minus the toolbar height.
                // Example: 512 − 56 = 456 px at progress 1 and 228 px halfway.
                int pxHeight = (int) (offset - getResources().getDimension(R.dimen.edit_toolbar_height));
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                int expanded = (int) ((pxHeight) * animProgress);
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, expanded);
                contentLayout.setLayoutParams(lp);

                if (currentFragment != null) {
                    if (currentFragment instanceof CropFragment) {
                        setupCrop(true, cropRect);
                    } else if (currentFragment instanceof RotateFragment) {
                        setupCrop(false, cropRect);
                    }
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (currentFragment != null) {
                    if (currentFragment instanceof CropFragment) {
                        setupCrop(true, cropRect);
                    } else if (currentFragment instanceof RotateFragment) {
                        setupCrop(false, cropRect);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (currentFragment != null) {
                    if (currentFragment instanceof CropFragment) {
                        setupCrop(true, cropRect);
                    } else if (currentFragment instanceof RotateFragment) {
                        setupCrop(false, cropRect);
                    } else if (currentFragment instanceof FocusFragment) {
                        addFocusView();
                    } else if (currentFragment instanceof MosaicBrushFragment) {
                        addMosaicView();
                    }
                }
            }
        });
        animator.start();
    }

    protected void animatePanelOut(final int offset) {
        // Runs the same frame updates as animatePanelIn with progress going from 1 to 0. The panel
        // drops by offset, the strip rises, the header returns to margin 0 and the content's
        // bottom margin shrinks to 0. At the end, zoom is re-enabled and the click cover hidden.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
        animator.setDuration(animDuration);
        animator.setInterpolator(animInterpolator);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (float) animation.getAnimatedValue();
                expandPanel.setTranslationY((1.0F - animProgress) * offset);
                recyclerView.setTranslationY(animProgress * toolsHeight);
                ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) headLayout.getLayoutParams();
                int i1 = headLayout.getMeasuredHeight();
                lp1.setMargins(lp1.leftMargin, (int) (-1F * i1 * animProgress), lp1.rightMargin, lp1.bottomMargin);
                headLayout.setLayoutParams(lp1);
                int contracted = (int) (animProgress * (offset - getResources().getDimension(R.dimen.edit_toolbar_height)));
                ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                lp2.setMargins(lp2.leftMargin, lp2.topMargin, lp2.rightMargin, contracted);
                contentLayout.setLayoutParams(lp2);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentLayout.setCanZoom(true);
                clickCover.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }

    @Override
    public void onStateChanged(boolean sticker, int resTypeId) {
        busy = true;
        // sticker is true when opened from sticker editing. hideCurrentPanel reads it to decide
        // whether to slide the tools back.
        stickerOpen = sticker;
        recyclerView.setVisibility(View.INVISIBLE);
        fragmentContainerNoAnim.setVisibility(View.VISIBLE);
        titleText.setText(ResourceUtils.getString2(R.string.bc_sticker));
        switch (resTypeId) {
            case 0:// stickers
                if (stickerPickerA != null && !colorPickerShown) {
                    showBottomFragment(defaultPanel.height - closeButton.getHeight() - bottomButtons.getHeight(), false, stickerPickerA);
                } else {
                    colorPickerShown = false;
                    stickerPickerA = StickerPickerFragment.newInstance(pendingResId, false, resTypeId);
                    pendingResId = -1;
                    showBottomFragment(defaultPanel.height - closeButton.getHeight() - bottomButtons.getHeight(), true, stickerPickerA);
                }
                currentFragment = stickerPickerA;
                break;
            case 1:
                if (stickerPickerB != null && !colorPickerShown) {
                    showBottomFragment(defaultPanel.height - closeButton.getHeight() - bottomButtons.getHeight(), false, stickerPickerB);
                } else {
                    colorPickerShown = false;
                    stickerPickerB = StickerPickerFragment.newInstance(pendingResId, false, resTypeId);
                    pendingResId = -1;
                    showBottomFragment(defaultPanel.height - closeButton.getHeight() - bottomButtons.getHeight(), true, stickerPickerB);
                }
                currentFragment = stickerPickerB;
                break;
            case 2:
                if (stickerPickerC != null && !colorPickerShown) {
                    showBottomFragment(defaultPanel.height - closeButton.getHeight() - bottomButtons.getHeight(), false, stickerPickerC);
                } else {
                    colorPickerShown = false;
                    stickerPickerC = StickerPickerFragment.newInstance(pendingResId, false, resTypeId);
                    pendingResId = -1;
                    showBottomFragment(defaultPanel.height - closeButton.getHeight() - bottomButtons.getHeight(), true, stickerPickerC);
                }
                currentFragment = stickerPickerC;
                break;
            default:
                if (stickerPickerA != null && !colorPickerShown) {
                    showBottomFragment(defaultPanel.height - closeButton.getHeight() - bottomButtons.getHeight(), false, stickerPickerA);
                } else {
                    colorPickerShown = false;
                    stickerPickerA = StickerPickerFragment.newInstance(pendingResId, false, resTypeId);
                    pendingResId = -1;
                    showBottomFragment(defaultPanel.height - closeButton.getHeight() - bottomButtons.getHeight(), true, stickerPickerA);
                }
                currentFragment = stickerPickerA;
                break;
        }
        // The cover lets a tap outside the picker close it, through clickCover's listener.
        clickCover.setVisibility(View.VISIBLE);
    }

    /**
     * Each time the editor opens, all eight values are reset to the defaults. The slider stays
     * hidden until selectType picks a type.
     */
    void showAdjustEditor() {
        titleText.setText(ResourceUtils.getString2(R.string.bc_adjust));
        if (adjustFragment == null) {
            adjustFragment = new AdjustFragment();
        }
        System.arraycopy(adjustDefaults, 0, adjustValues, 0, adjustDefaults.length);
        adjustFragment.hideSeekBar();
        currentFragment = adjustFragment;
        showFragment(currentFragment);
        clickCover.setVisibility(View.VISIBLE);
    }

    @Override
    public void selectType(int index) {
        if (adjustIndex != index) {
            adjustIndex = index;
            adjustValue = adjustValues[adjustIndex];
            if (adjustFragment != null) {
                adjustFragment.setValueForType(adjustValues[adjustIndex], adjustIndex);
            }
        }
    }

    /**
     * Stores progress / max in the selected slot; 30 of 100 gives 0.3. If no part-adjust event is
     * found, one is added with the whole values array; otherwise only a redraw is requested.
     * Nothing happens while no type is selected.
     */
    public void onAdjustProgress(int progress, int max) {
        Log.e("msc", "mAdjustMonitorFragment = " + progress);
        if (adjustIndex != -1) {
            PartAdjustToken token = render.peekEvent(PartAdjustToken.class);
            adjustValues[adjustIndex] = (float) progress / max;
            if (token == null) {
                render.addPartAdjust(adjustValues);
            }
            render.notifyListener();
        }
    }

    /**
     * A fragment not yet added goes into fragment_container and moves to the end of fragmentStack;
     * an added one is just shown. All others are hidden. commitNowAllowingStateLoss applies this
     * at once, even after state has been saved.
     */
    protected void showFragment(Fragment fragment) {
        if (fragment != null) {
            final FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            if (!fragment.isAdded()) {
                transaction.add(R.id.fragment_container, fragment);
                if (fragmentStack.contains(fragment)) {
                    fragmentStack.remove(fragment);
                }
                fragmentStack.add(fragment);
            } else transaction.show(fragment);
            for (Fragment other : fragmentStack) {
                if (!other.equals(fragment)) transaction.hide(other);
            }
            transaction.commitNowAllowingStateLoss();
        }
    }

    public void showFilterEditor() {
        // A new filter fragment is built on every open. It receives pendingResId, which is then
        // reset so only the first open uses it.
        FilterFragment2 filterFragment = FilterFragment2.newInstance(pendingResId);
        pendingResId = -1;
        titleText.setText(ResourceUtils.getString2(R.string.filter));
        currentFragment = filterFragment;
        showFragment(currentFragment);
        clickCover.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the image-sticker editor for selectedSticker, which must be set. When it is not
     * current, a new fragment slides in with the sticker's black flag and colour. When it is, the
     * fragment is refreshed with the sticker's flag, colour and opacity, and its sub-panel reset;
     * the confirm and cancel buttons use this to leave a sub-panel.
     */
    protected void showStickerEditor() {
        titleText.setText(ResourceUtils.getString2(R.string.bc_sticker));
        if (currentFragment != stickerFragment) {
            setBarsVisible(false, true);
            showPanel(stickerPanel, true, true, true, true);
            stickerFragment = new StickerEditFragment3();
            stickerFragment.setNeedBlack(selectedSticker.needBlack());
            stickerFragment.setColor(selectedSticker.getFilterColor());
        } else {
            if (stickerFragment != null) {
                stickerFragment.setNeedBlack(selectedSticker.needBlack());
                stickerFragment.setColor(selectedSticker.getFilterColor());
                stickerFragment.setOpacity(Float.valueOf(selectedSticker.getStickerAlpha()));
                stickerFragment.resetPanel();
            }
        }
        currentFragment = stickerFragment;
        showFragment(currentFragment);
    }

    @Override
    public void onColorSelected(int color) {
        // A focused text sticker with an edit view takes the colour, and the text fragment's
        // swatch updates. Otherwise the colour tints the selected image sticker.
        if ((StickerFocusHelper.focusedSticker instanceof TextSticker_new && ((TextSticker_new) StickerFocusHelper.focusedSticker).getComponentView() != null)) {
            ((TextSticker_new) StickerFocusHelper.focusedSticker).setTextColor(color);
            textFragment.setColour(color);
        } else if (selectedSticker != null) {
            selectedSticker.setStickerColor(color);
        }
    }

    @Subscribe
    public void stickerChanged(StickerChangedEvent e) {
        if (StickerFocusHelper.focusedSticker == null) {
            recyclerView.setVisibility(View.VISIBLE);
            return;
        }
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
            menuOpenPending = true;
            editText = ((TextSticker_new) StickerFocusHelper.focusedSticker).getComponentView();
            textColor = editText.getTextColors().getDefaultColor();
            showTextEditor();
            // The refresh goes through runOnUiThread, so the fragment updates on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (textFragment != null) {
                        textFragment.refresh();
                    }
                }
            });
        } else if (StickerFocusHelper.focusedSticker.getStickerView() instanceof StickerView2) {
            selectedSticker = (StickerView2) StickerFocusHelper.focusedSticker.getStickerView();
            showStickerEditor();
        }
    }

    @Subscribe
    public void cropMoceChanged(CropView.CropMode m) {
        if (m != null && cropView != null) {
            cropView.setCropMode(m);
        }
    }

    @Subscribe
    public void focusViewChanged(SelectionEvent s) {
        if (focusView != null) {
            focusView.setCurrentType(s.getType());
        }
    }

    @Subscribe
    public void stickerClosed(ValueHolder e) {
        if (contentLayout != null) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i) instanceof StickerView2) {
                    return;
                }
            }
        }
        hideCurrentPanel();
        hideColorPicker();
        hsvContainer.setVisibility(View.GONE);
    }

    @Override
    public void onFilterChanged(Object o, final Filter2Proxy proxy, float intensity) {
    }

    @Subscribe
    public void filterChanged(final FilterItem filterEvent) {
        if (filterEvent != null) {
            filter = filterEvent.filter;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GPUImageFilter gpuFilter;
                    if (filter != null && "beauty".equals(filter.getType())) {
                        BeautyFilter beautyFilter = new BeautyFilter();
                        beautyFilter.setLevel(filterEvent.intensity, filterEvent.intensity / 2F);
                        gpuFilter = beautyFilter;
                    } else {
                        gpuFilter = FilterBitmapUtils.createFilter(filter);
                    }
                    FilterToken token = render.peekEvent(FilterToken.class);
                    // A null filter is stored and selected under id 0.
                    int filterId = filter == null ? 0 : filterEvent.filterId;
                    if (token == null) {
                        filterProvider.putFilter(filterId, gpuFilter);
                        render.addFilter(filterId, 1.0F);
                    } else {
                        filterProvider.putFilter(filterId, gpuFilter);
                        token.setCurrentFilter(filterId);
                        token.setCurrentFilterProgress(1.0F);
                        render.notifyListener();
                    }
                }
            }).start();
        }
    }

    public void applyFilterIntensity(int filterId, float intensity) {
        // Slider 0 to 100 becomes 0 to 1; 75 gives 0.75. Without a filter event, only the
        // provider's intensity changes and no redraw is requested.
        if (filterProvider != null) {
            filterProvider.setIntensity(intensity / 100F);
            FilterToken token = render.peekEvent(FilterToken.class);
            if (token != null) {
                token.setCurrentFilter(filterId);
                token.setCurrentFilterProgress(intensity / 100F);
                render.notifyListener();
            }
        }
    }

    @Override
    public void onColorPicked(boolean view, int color) {
        hsvContainer.setVisibility(View.GONE);
        hideColorPicker();
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new && ((TextSticker_new) StickerFocusHelper.focusedSticker).getComponentView() != null) {
            ((TextSticker_new) StickerFocusHelper.focusedSticker).setTextColor(color);
        } else if (selectedSticker != null) {
            selectedSticker.setStickerColor(color);
        }
    }

    @Override
    public void onColorChanged(int color, boolean end) {
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new && ((TextSticker_new) StickerFocusHelper.focusedSticker).getComponentView() != null) {
            ((TextSticker_new) StickerFocusHelper.focusedSticker).setTextColor(color);
        } else if (selectedSticker != null) {
            selectedSticker.setStickerColor(color);
        }
    }

    /**
     * Zoom is reset and locked so the focus overlay's points match the unzoomed content. The
     * fragment is created once and keeps its listener, but its selection is reset on every open.
     */
    void showFocusEditor() {
        titleText.setText(ResourceUtils.getString2(R.string.nrav_focus));
        contentLayout.resetZoom();
        contentLayout.setCanZoom(false);
        if (focusFragment == null) {
            focusFragment = FocusFragment.newInstance(0);
            focusFragment.setFocusListener(new FocusProgressListener());
        }
        focusFragment.resetSelection();
        currentFragment = focusFragment;
        showFragment(currentFragment);
    }

    /**
     * A new mosaic view is made on each open. Its path listener holds its own BrushEvent, so each
     * session adds a fresh brush event on its first stroke.
     */
    void showBrushEditor() {
        titleText.setText(ResourceUtils.getString2(R.string.nrav_brush));
        contentLayout.resetZoom();
        createMosaicView();
        if (brushFragment == null) {
            brushFragment = MosaicBrushFragment.newInstance(0);
            brushFragment.setEffectListener(mosaicListener);
        }
        brushFragment.reset();
        currentFragment = brushFragment;
        showFragment(currentFragment);
    }

    /**
     * Brush panel codes: 0, 1 and 2 set path width, grid width and blur radius; 3 and 4 undo and
     * redo on the latest brush event; 5, 6 and 7 pick grid, blur or eraser. Other codes, or no
     * mosaic view, do nothing.
     */
    protected MosaicBrushFragment.MosaicEffectListener mosaicListener = new MosaicBrushFragment.MosaicEffectListener() {
        @Override
        public void onEffectValue(int type, float value) {
            if (mosaicView == null) {
                return;
            }
            switch (type) {
                case 0:
                    mosaicView.setPathWidth(value);
                    break;
                case 1:
                    mosaicView.setGridWidth(value);
                    break;
                case 2:
                    mosaicView.setBlurRadius(value);
                    break;
                case 3:
                    render.peekEvent(BrushEvent.class).undo();
                    break;
                case 4:
                    render.peekEvent(BrushEvent.class).redo();
                    break;
                case 5:
                    mosaicView.setEffect(MosaicView2.Effect.GRID);
                    break;

                case 6:
                    mosaicView.setEffect(MosaicView2.Effect.BLUR);
                    break;
                case 7:
                    mosaicView.setEffect(MosaicView2.Effect.ERASER);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides the text sticker layer, resets and locks zoom, and saves the current angle so cancel
     * can restore it. It then sets the content ratio from the clip scale and adds a rotate/crop
     * event. The rect is {1,0,0,1} when flipped, which is the full image with left and right
     * swapped, and {0,0,1,1} otherwise.
     */
    void showRotateEditor() {
        titleText.setText(ResourceUtils.getString2(R.string.crown_rotate));
        stickerParent.setVisibility(View.INVISIBLE);
        contentLayout.resetZoom();
        contentLayout.setCanZoom(false);
        if (rotateFragment == null) {
            rotateFragment = RotateFragment.newInstance();
        }
        lastDegree = currentDegree;
        rotateFragment.setAngle(currentDegree);
        currentFragment = rotateFragment;
        showFragment(currentFragment);
        if (render != null) {
            setContentRatio(render.getClipState().getScale());
            render.addRotateCrop(currentDegree, render.getClipState().isFlipped() ? new float[]{1.0F, 0.0F, 0.0F, 1.0F}
                    : new float[]{0.0F, 0.0F, 1.0F, 1.0F});
            render.notifyListener();
        }
    }

    /**
     * Same set-up as rotate, except that the fragment gets the remembered crop mode and no angle
     * snapshot is taken.
     */
    public void showCropEditor() {
        titleText.setText(ResourceUtils.getString2(R.string.nrav_crop));
        stickerParent.setVisibility(View.INVISIBLE);
        contentLayout.resetZoom();
        contentLayout.setCanZoom(false);
        if (cropFragment == null) {
            cropFragment = CropFragment.newInstance(0);
        }
        cropFragment.setCropMode(cropMode);
        currentFragment = cropFragment;
        showFragment(currentFragment);
        if (render != null) {
            setContentRatio(render.getClipState().getScale());
            render.addRotateCrop(currentDegree, render.getClipState().isFlipped() ? new float[]{1.0F, 0.0F, 0.0F, 1.0F}
                    : new float[]{0.0F, 0.0F, 1.0F, 1.0F});
            render.notifyListener();
        }
    }

    /**
     * The result comes back to onActivityResult under saveRequestCode. A null message means a new
     * sticker; a text means editing the focused one.
     */
    public void openTextEditor(String message) {
        Intent intent = new Intent(this, NewTextStickerActivity.class);
        intent.putExtra("message", message);
        startActivityForResult(intent, saveRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("msc", "activity onActivityResult resultCode = " + resultCode);
        if (requestCode == saveRequestCode) {
            if (resultCode == 10010) {
                if (data != null) {
                    String json = data.getStringExtra("text");
                    // A null or empty JSON string creates no sticker.
                    if (json != null && !"".equals(json)) {
                        final TextSticker_new mTextView = TextSticker_new.create(this, json);
                        mTextView.setFocus(true);
                        mTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (StickerFocusHelper.focusedSticker == mTextView) {
                                    Log.e("msc", "onClick");
                                }
                            }
                        });
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout
                                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        stickerParent.addView(mTextView, lp);
                        setBarsVisible(false, true);
                        showPanel(textDetailPanel, true, true);
                        showTextEditor();
                    }
                }
            }
            if (resultCode == 10011) {
                String retString = data.getStringExtra("text");
                if (TextUtils.isEmpty(retString)) {
                    // An empty edit removes the focused sticker's view from its parent and clears
                    // focus before confirming, so nothing is left half-edited.
                    View view = (View) StickerFocusHelper.focusedSticker;
                    StickerFocusHelper.clearFocus();
                    if (view != null && view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        // Posted on the bus, where stickerClosed listens and can close the panel.
                        BusProvider.getInstance().post(new ValueHolder(1));
                    }
                    confirmEdit();
                    hideCurrentPanel();
                } else {
                    if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
                        ((TextSticker_new) StickerFocusHelper.focusedSticker).getComponentView().setText(retString);
                    }
                }
            }
        }
        if (resultCode == 14333) {
            if (currentFragment instanceof StickerPickerFragment && (stickerPickerA != null || stickerPickerB != null || stickerPickerC != null)) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (currentFragment instanceof TypefaceFragment) {
                setActive(false);
            }
        }
    }

    public void hideCurrentPanel() {
        // A picker opened from sticker editing goes back to the sticker fragment without
        // animation; any other picker slides the tool strip back. For other panels, nothing
        // happens until some panel has been shown; then the panel slides out by panelOffset. In
        // every case the tool strip returns, and sticker state is reset unless the picker came
        // from sticker editing.
        if (currentFragment != null && currentFragment instanceof StickerPickerFragment) {
            if (stickerOpen) {
                currentFragment = stickerFragment;
                fragmentContainerNoAnim.setVisibility(View.GONE);
                clickCover.setVisibility(View.INVISIBLE);
            } else {
                animateToolsOut(defaultPanel.height - closeButton.getHeight() - bottomButtons.getHeight());
                currentFragment = null;
            }
        } else {
            if (currentPanel == null) {
                return;
            }
            animatePanelOut(panelOffset);
            if (currentFragment instanceof AdjustFragment) {
                adjustFragment.hideSeekBar();
            }
            currentFragment = null;
        }
        recyclerView.setVisibility(View.VISIBLE);
        fragmentContainerNoAnim.setVisibility(View.GONE);
        if (!stickerOpen)
            resetStickerState();
        stickerOpen = false;
    }

    /**
     * Pairs the panel view with its target height in pixels.
     */
    protected class PanelInfo {

        protected View view;
        protected int height;

        public PanelInfo(View view, int height) {
            this.view = view;
            this.height = height;
        }
    }

    /**
     * Slides target up from offset to 0. When the slide ends, the fragment replaces whatever is in
     * the HSV container.
     */
    protected void animateHsvIn(final int offset, final Fragment fragment, final View target) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(animDuration);
        animator.setInterpolator(animInterpolator);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (float) animation.getAnimatedValue();
                target.setTranslationY((1.0F - animProgress) * offset);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_no_anim_hsv, fragment).commitAllowingStateLoss();
            }
        });
        animator.start();
    }

    /**
     * Hides every other bottom fragment at once, then slides the un-animated container up from
     * offset while the tool strip sinks and the header hides. The fragment is added or shown only
     * when the slide ends, so the container is empty while it moves.
     */
    protected void showBottomFragment(final int offset, final boolean in, final Fragment fragment) {

        for (Fragment f : bottomFragments) {
            if (!f.equals(fragment)) {
                getSupportFragmentManager().beginTransaction().hide(f).commitAllowingStateLoss();
            }
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(animDuration);
        animator.setInterpolator(animInterpolator);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (float) animation.getAnimatedValue();
                fragmentContainerNoAnim.setTranslationY((1.0F - animProgress) * offset);
                recyclerView.setTranslationY(animProgress * toolsHeight);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) headLayout.getLayoutParams();
                int i1 = headLayout.getMeasuredHeight();
                if (lp.topMargin != -i1) {
                    lp.setMargins(lp.leftMargin, (int) (-1F * i1 * animProgress), lp.rightMargin, lp.bottomMargin);
                    headLayout.setLayoutParams(lp);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (fragment != null) {
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // A new fragment moves to the end of bottomFragments, so the list keeps each
                    // fragment only once.
                    if (!fragment.isAdded()) {
                        transaction.add(R.id.fragment_container_no_anim, fragment);
                        if (bottomFragments.contains(fragment)) {
                            bottomFragments.remove(fragment);
                        }
                        bottomFragments.add(fragment);
                    } else transaction.show(fragment);
                    for (Fragment other : bottomFragments) {
                        if (!other.equals(fragment)) {
                            transaction.hide(other);
                        }
                    }
                    transaction.commitNowAllowingStateLoss();
                }
            }
        });
        animator.start();
    }

    /**
     * Reverses showBottomFragment: the container drops by offset, the strip rises, the header
     * returns. The click cover is hidden at the end.
     */
    protected void animateToolsOut(final int offset) {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
        animator.setDuration(animDuration);
        animator.setInterpolator(animInterpolator);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (float) animation.getAnimatedValue();
                fragmentContainerNoAnim.setTranslationY((1.0F - animProgress) * offset);
                recyclerView.setTranslationY(animProgress * toolsHeight);
                ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) headLayout.getLayoutParams();
                int i1 = headLayout.getMeasuredHeight();
                lp1.setMargins(lp1.leftMargin, (int) (-1F * i1 * animProgress), lp1.rightMargin, lp1.bottomMargin);
                headLayout.setLayoutParams(lp1);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clickCover.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Wires undo, redo and OK. OK saves only when the texture view can produce a frame, and
     * disables itself until saveEdit fails or onResume re-enables it.
     */
    protected void setupBottomButtons() {

        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });
        redoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                redo();

            }
        });

        okButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (textureView != null && textureView.getBitmap() != null) {
                    okButton.setClickable(false);
                    saveEdit();

                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Back in a crop session, the crop mode is restored at once, and the rect saved in onStop
        // is applied 200 ms later.
        if (currentFragment != null && currentFragment instanceof CropFragment && cropView != null) {
            cropView.setCropMode(cropMode);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cropView.setLastCropRect(lastCropRect);
                }
            }, 200);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the crop rect, including its flip, so onStart can restore it.
        if (currentFragment != null && currentFragment instanceof CropFragment && cropView != null) {
            lastCropRect = cropView.getCroppedRatioRectWithFlip();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a redraw when the screen returns. OK is re-enabled because saveEdit disables it
        // before leaving for the saver screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (render != null) {
                    render.notifyListener();
                }
            }
        });

        okButton.setClickable(true);
        getTracker().logEvent("Dis_Edi_Edi");
        NativeAdPlacements.loadAds(this);
    }

    /**
     * Turns each StickerView2 in the content layout into a render sticker event and removes the
     * view. Stickers without a bitmap are just removed. Then the open tool's changes are kept,
     * according to its fragment type. Crop and rotate write the final rect and angle into the
     * rotate/crop event and derive the new ratio. The tool name is logged, and sticker state is
     * reset last.
     */
    protected void confirmEdit() {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            if (contentLayout.getChildAt(i) instanceof StickerView2) {
                StickerView2 sticker = (StickerView2) contentLayout.getChildAt(i);
                float[] ratioFrame = sticker.getStickerRatioFrame();
                Bitmap bitmap2 = sticker.getImageBitmap();
                if (bitmap2 == null) {
                    // i-- after removal means the child that shifts into slot i is checked next
                    // and not skipped.
                    contentLayout.removeViewAt(i--);
                    continue;
                }
                // The texture id is random in [0, 10^8) and is the key the render uses to find the
                // bitmap in bitmapCache.
                int random_1 = new Random()
                        .nextInt((int) Math.pow(10, 8));
                bitmapCache.cacheTexture(random_1, bitmap2,
                        sticker.getPathPackageName(), sticker.getPath());
                // A filter colour of 0 means no tint, so the colour/alpha mask flag is set only
                // for a nonzero colour.
                boolean hasMaskColor = sticker.getFilterColor() != 0;
                StickerEvent se = render.addSticker(ratioFrame, 0, random_1);
                se.setMaskColorWithoutAlpha(sticker.getFilterColor());
                se.setAlpha(sticker.getStickerAlpha());
                se.setHasColorOrAlphaMask(hasMaskColor);
                render.notifyListener();
                contentLayout.removeViewAt(i--);
            }
        }
        if (currentFragment != null) {
            String action = "";
            if (currentFragment instanceof CropFragment) {
                if (cropView != null && render != null) {
                    cropMode = cropView.getCropMode();
                    cropRect = cropView.getCroppedRatioRectWithFlip();
                    RCToken token = render.peekEvent(RCToken.class);
                    token.setAfterRect(new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.bottom});
                    token.setAfterDegree(currentDegree);
                    render.commitBlur();
                    // Example: a crop rect 0.5 wide and 1.0 tall on a 1.5 base gives |0.5 / 1.0 ×
                    // 1.5| = 0.75. abs keeps a flipped rect, where width is negative, positive.
                    aspectRatio = Math.abs(cropRect.width() / cropRect.height() * baseAspectRatio);
                    setContentRatio(aspectRatio);
                }
                clearCrop();
                hideCurrentPanel();
                action = "Crop";
            } else if (currentFragment instanceof RotateFragment) {
                if (cropRect != null && render != null) {
                    RCToken token = render.peekEvent(RCToken.class);
                    token.setAfterRect(new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.bottom});
                    token.setAfterDegree(currentDegree);
                    render.commitBlur();
                    aspectRatio = Math.abs(cropRect.width() / cropRect.height() * baseAspectRatio);
                    setContentRatio(aspectRatio);
                }
                clearCrop();
                hideCurrentPanel();
                action = "Rotate";
            } else if (currentFragment instanceof FocusFragment) {
                render.commitBlur();
                removeFocusView();
                hideCurrentPanel();
                action = "Focus";
            } else if (currentFragment instanceof MosaicBrushFragment) {
                render.commitBlur();
                removeMosaicView();
                hideCurrentPanel();
                action = "Brush";
            } else if (currentFragment instanceof AdjustFragment) {
                // The confirmed values become the backup that the next cancel restores.
                System.arraycopy(adjustValues, 0, adjustBackup, 0, adjustBackup.length);
                render.commitBlur();
                adjustFragment.clearSelection();
                hideCurrentPanel();
                adjustIndex = -1;
                clickCover.setVisibility(View.INVISIBLE);
                action = "Adjust";
            } else if (currentFragment instanceof FilterFragment2) {
                render.commitBlur();
                hideCurrentPanel();
                action = "Filter";
            } else if (currentFragment instanceof StickerEditFragment3) {
                render.commitBlur();
                hideCurrentPanel();
                action = "Sticker";
            } else if (currentFragment instanceof TextStickerEditFragment2) {
                StickerHandler sticker = StickerFocusHelper.focusedSticker;
                // Saves the text sticker's current state, which a later cancel's restoreState
                // returns to.
                if (sticker instanceof TextSticker_new) {
                    ((TextSticker_new) sticker).saveState();
                }
                hideCurrentPanel();
                action = "Text";
            } else {
                hideCurrentPanel();
            }
            getTracker().logEvent("editorSaveItem", action);
        }
        resetStickerState();
    }

    /**
     * Removes uncommitted image stickers, then rolls the render back with commitPreview according
     * to the open tool. Rotate also restores the saved angle; adjust restores the backed-up values
     * and clears the selection; text restores its saved state without touching the render. Sticker
     * state is reset last.
     */
    protected void cancelEdit() {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            if (contentLayout.getChildAt(i) instanceof StickerView2) {
                contentLayout.removeViewAt(i--);
            }
        }
        if (currentFragment != null) {
            if (currentFragment instanceof CropFragment) {
                if (render != null) {
                    render.commitPreview();
                }
                // After the rollback, the ratio is read from the render's clip state.
                setContentRatio(render.getClipState().getAspectRatio());
                clearCrop();
                hideCurrentPanel();
            } else if (currentFragment instanceof RotateFragment) {
                currentDegree = lastDegree;
                if (cropRect != null && render != null) {
                    render.commitPreview();
                    aspectRatio = cropRect.width() / cropRect.height() * baseAspectRatio;
                    setContentRatio(render.getClipState().getAspectRatio());
                }
                clearCrop();
                hideCurrentPanel();
            } else if (currentFragment instanceof FocusFragment) {
                render.commitPreview();
                removeFocusView();
                hideCurrentPanel();
            } else if (currentFragment instanceof MosaicBrushFragment) {
                render.commitPreview();
                removeMosaicView();
                hideCurrentPanel();
            } else if (currentFragment instanceof AdjustFragment) {
                render.commitPreview();
                System.arraycopy(adjustBackup, 0, adjustValues, 0, adjustValues.length);
                adjustIndex = -1;
                adjustFragment.clearSelection();
                hideCurrentPanel();
            } else if (currentFragment instanceof TextStickerEditFragment2) {
                StickerHandler sticker = StickerFocusHelper.focusedSticker;
                if (sticker instanceof TextSticker_new) {
                    ((TextSticker_new) sticker).restoreState();
                }
                hideCurrentPanel();
            } else {
                render.commitPreview();
                hideCurrentPanel();
            }
        }
        resetStickerState();
    }

    /**
     * The content layout, ratio layout and sticker layer must share the ratio so stickers line up
     * with the photo.
     */
    protected void setContentRatio(float ratio) {
        contentLayout.setContentFrameRatio(ratio);
        ratioLayout.setRatio(ratio);
        stickerParent.setContentFrameRatio(ratio);
    }

    /**
     * Clears busy and sticker focus, and shows the text sticker layer again; crop and rotate hide
     * it.
     */
    protected void resetStickerState() {
        busy = false;
        StickerFocusHelper.clearFocus();
        if (stickerParent.getVisibility() != View.VISIBLE) {
            stickerParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After stepping back one saved state, the angle, ratio and crop rect are read from the clip
     * state, so the next rotate or crop starts from the restored geometry.
     */
    protected void undo() {
        // HistoryBase counts from the other side: canRedo() holds while a save past the base is
        // there to take back, canUndo() while a taken-back save is there to apply again.
        if (render.getSaveEvents().canRedo()) {
            render.pollSaveEvent();
            render.getSaveEvent().restoreGlobal();
            currentDegree = render.getClipState().getRotation();
            aspectRatio = render.getClipState().getAspectRatio();
            cropRect = render.getClipState().getViewRect();
            setContentRatio(aspectRatio);
        }
    }

    /**
     * Applies the next saved state again through duelSave, then re-reads the angle, ratio and crop
     * rect as undo does.
     */
    protected void redo() {
        if (render.getSaveEvents().canUndo()) {
            render.duelSave().restoreGlobal();
            currentDegree = render.getClipState().getRotation();
            aspectRatio = render.getClipState().getAspectRatio();
            cropRect = render.getClipState().getViewRect();
            setContentRatio(aspectRatio);
        }
    }

    /**
     * Copies the current texture frame and draws the text sticker layer over it, centred: offset =
     * (frame size − content size) / 2. Example: a 1080×1500 frame and a 1080×1400 content layout
     * give y = 50. ARGB_4444 uses half the memory of ARGB_8888, at lower colour depth. Returns
     * null while the view has no frame.
     */
    protected Bitmap captureFrame() {
        frameBitmap = textureView.getBitmap();
        if (frameBitmap != null) {
            int targetWidth = contentLayout.getWidth();
            int targetHeight = contentLayout.getHeight();
            int width = frameBitmap.getWidth();
            int height = frameBitmap.getHeight();
            mergedBitmap = Bitmap.createBitmap(width,
                    height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(mergedBitmap);
            canvas.drawBitmap(frameBitmap, 0.0F, 0.0F, null);
            canvas.drawBitmap(MosaicUtils.captureViewBitmap(stickerParent),
                    (width - targetWidth) / 2,
                    (height - targetHeight) / 2, null);
            return mergedBitmap;
        }
        return null;
    }


    protected void setupSaver() {
        // Tracks saving between start and end so saveEdit can refuse overlapping saves. Progress,
        // results and errors are only logged in debug builds; progress 0.426 logs as 43.
        saveReceiver = new WaaaaSavReceiver() {
            @Override
            public void onSaveStart() {
                saving = true;
                if (PotoApplication.isDebugMode()) {
                    Log.d("glsaver", "start");
                }
            }

            @Override
            public void onProgress(float p) {
                if (PotoApplication.isDebugMode()) {
                    Log.d("glsaver", "progress " + Math.round(p * 100));
                }
            }

            @Override
            public void onSaveSuccess(String f) {
                if (PotoApplication.isDebugMode()) {
                    Log.d("glsaver", "result " + f);
                }
            }

            @Override
            public void onSaveError(String s) {
                if (PotoApplication.isDebugMode()) {
                    showToast("glsaver " + s);
                    Log.d("glsaver", "error " + s);
                }
            }

            @Override
            public void onSaveEnd() {
                saving = false;
                if (PotoApplication.isDebugMode()) {
                    Log.d("glsaver", "end");
                }
            }
        };
        saveReceiver.register(this);
    }

    /**
     * Stops early and re-enables OK when there is no render or save event, a save is running, or
     * no saved file exists. Otherwise it clears hasEdits and builds a bundle: a transition
     * snapshot, the text sticker entities, the aspect ratio, the texture coords mapped through the
     * clip state, the adjust parameters, the image entity and the overlay action. The bundle goes
     * to the saver screen through a deep link.
     */
    protected void saveEdit() {
        if (render == null || render.getSaveEvent() == null) {
            okButton.setClickable(true);
            return;
        }
        if (saving) {
            showToast("please wait for 2 sec and try again");
            okButton.setClickable(true);
            return;
        }
        final File outputImage = render.getSaveEvent().getSavedFile();
        if (outputImage == null) {
            showToast("Picture save failed");
            okButton.setClickable(true);
            return;
        }
        hasEdits = false;
        final Bundle bundle = new Bundle();
        ImageScerActivity.putTransitionBundle(bundle, new Point(0, 0),
                new Point(0, 0), captureFrame());
        List<StickerParentEntity> entities = stickerParent.collectEntities();
        List<TextStickerEntity> stickerEntities = new ArrayList<>();
        // Only text sticker entities go into the bundle; image stickers are already in the render
        // as sticker events after confirmEdit.
        for (StickerParentEntity entity : entities) {
            if (entity instanceof TextStickerEntity) {
                stickerEntities.add((TextStickerEntity) entity);
            }
        }

        StickerOverlayExporter.buildArguments(bundle, render.getSaveEvent().getSavedFile(), stickerEntities
                , render.getClipState().getAspectRatio(), render.getClipState().transformPoints(GlUtils
                        .TEXTURE_COORDS), render.getSaveEvent().getAdjustParams());
        bundle.putSerializable("imageentity", imageEntity);
        bundle.putString(
                "saver_action",
                StickerOverlayExporter.SAVE_TEXT_OVERLAY_ACTION
        );
        DeepLinkRouter.route(
                self,
                DeepLinkRouter.buildUri(BaseAdSaverActivity.saverHandler),
                bundle);
        EventTracker.create2(self).logEvent(AnalyticsKeys.EDIT_SAVE, getClass().getSimpleName());
    }

    /**
     * Removes crop views, forgets cropView so the next setupCrop builds a new one, and resets
     * padding and crop mode. 0xFFFFFF has alpha 0, so the background becomes transparent.
     */
    protected void clearCrop() {
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(0xFFFFFF);
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i) instanceof CropView) {
                    contentLayout.removeViewAt(i);
                }
            }
            cropView = null;
            contentLayout.setPadding(0, 0, 0, 0);
            contentLayout.setIsCropMode(false);
        }
    }

    /**
     * Writes the new angle into the rotate/crop event. When the angle enters a different quarter,
     * the content ratio is taken from the event's helper. The crop frame is refitted on a quarter
     * change or a jump of 135 to 180 degrees. currentDegree is updated last so computeRotatedRect
     * still sees the old angle.
     */
    @Override
    public void onRotate(float angle) {
        RCToken token = render.peekEvent(RCToken.class);
        if (token != null) {
            // true when the rotation crosses between portrait and landscape quarters
            boolean orientationChanged = false;
            // The +405 offset makes the quarters [-45, 45), [45, 135) and so on, and keeps the
            // floor input positive for any angle above -405. Example: 0 gives floor(4.5) = 4,
            // even; 90 gives floor(5.5) = 5, odd, so this counts as a change; 30 gives 4, so it
            // does not.
            if ((int) Math.floor((currentDegree + 405F) / 90F) % 2
                    != (int) Math.floor((angle + 405F) / 90F) % 2) {
                orientationChanged = true;
            }
            token.setAfterDegree(angle);
            if (orientationChanged) {
                setContentRatio(token.getXYHelper(render.getRenderWidth(), render.getRenderHeight()).getAspectRatio());
            }
            if ((orientationChanged || Math.abs(angle - currentDegree) <= 180 && Math.abs(angle - currentDegree) >= 135)
                    && currentFragment != null && currentFragment instanceof RotateFragment) {
                setupCrop(false, computeRotatedRect(currentDegree, angle));
            }
            render.notifyListener();
            currentDegree = angle;
        }
    }

    /**
     * Rotates cropRect in place about (0.5, 0.5) and returns that same object, so the field itself
     * changes. A difference beyond ±180 is treated as a wrap and turns the other way. A step of
     * 135 to 180 degrees turns twice (180°), otherwise once. Example: old 0, new 90 gives +90°,
     * and rect (0, 0, 0.5, 1) becomes (0, 0, 1, 0.5).
     */
    protected RectF computeRotatedRect(float oldAngle, float newAngle) {
        boolean isNeg = false;
        int multi = 1;
        if (newAngle - oldAngle < -180) {
            isNeg = true;
        } else if (newAngle - oldAngle > 180) {
            isNeg = false;
        } else if (newAngle > oldAngle) isNeg = true;
        if (Math.abs(newAngle - oldAngle) <= 180 && Math.abs(newAngle - oldAngle) >= 135) {
            multi = 2;
        }
        Matrix matrix = new Matrix();
        if (isNeg) {
            matrix.setRotate(multi * 90, 0.5F, 0.5F);
        } else {
            matrix.setRotate(multi * -90, 0.5F, 0.5F);
        }
        // mapRect replaces the rect with the bounding box of its rotated corners. After quarter
        // turns about the centre this stays inside the unit square.
        matrix.mapRect(cropRect);
        return cropRect;
    }

    @Override
    public void onFlip(boolean isFront) {
        if (render != null) {
            RCToken token = render.peekEvent(RCToken.class);
            if (token != null) {
                if (isFront) {
                    token.setAfterRect(new float[]{1.0F, 0.0F, 0.0F, 1.0F});
                } else {
                    token.setAfterRect(new float[]{0.0F, 0.0F, 1.0F, 1.0F});
                }
                float temp = cropRect.left;
                cropRect.left = cropRect.right;
                cropRect.right = temp;
                render.notifyListener();
            }
        }
    }

    /**
     * Any existing overlay is removed first, so only one focus overlay is ever attached. The
     * overlay fills the content layout.
     */
    protected void addFocusView() {
        if (contentLayout != null) {
            removeFocusView();
            focusView = new FocusView2(this);
            focusView.setOnFocusChangeListener(new FocusChangeListener());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            focusView.setLayoutParams(params);
            contentLayout.addView(focusView);
        }
    }

    /**
     * Removes focus overlays found in the content layout.
     */
    protected void removeFocusView() {
        if (contentLayout != null) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i) instanceof FocusView2) {
                    contentLayout.removeViewAt(i);
                }
            }
        }
    }

    /**
     * Handles drags on the focus overlay. The number of points decides the event: two update or
     * add a centre focus, three a line focus. The strength comes from the fragment's current
     * progress.
     */
    protected class FocusChangeListener implements FocusView2.FocusPositionListener {

        @Override
        public void onFocusChanged(int type, float radius, float[]... positions) {
            if (currentFragment != null && currentFragment instanceof FocusFragment) {
                float progress = ((FocusFragment) currentFragment).getProgress();
                if (positions.length == 2) {
                    // Center.
                    CenterFocusProxy proxy = render.peekEvent(CenterFocusProxy.class);
                    if (proxy != null) {
                        proxy.setProgress(progress);
                        proxy.setCenterPoint(positions[0]);
                        proxy.setRadiusPoint(positions[1]);
                    } else {
                        render.addCenterFocus(progress, positions[0], positions[1]);
                    }
                    render.notifyListener();
                } else if (positions.length == 3) {
                    // Line.
                    LineFocusProxy proxy = render.peekEvent(LineFocusProxy.class);
                    if (proxy != null) {
                        proxy.setProgress(progress);
                        proxy.setFirstPoint(positions[0]);
                        proxy.setSecondPoint(positions[1]);
                        proxy.setRadiusPoint(positions[2]);
                    } else {
                        render.addLineFocus(progress, positions[0], positions[1], positions[2]);
                    }
                    render.notifyListener();
                }
            }
        }
    }

    /**
     * Builds a new mosaic view. Undo/redo availability is forwarded to the brush fragment while it
     * is current. Strokes go into one BrushEvent, which this listener creates on the first stroke.
     */
    protected void createMosaicView() {
        mosaicView = new MosaicView2(this);
        mosaicView.setOnRedoAndUndoStatusChangeListener(new MosaicView2.RedoUndoListener() {
            @Override
            public void onRedoUndoStatusChanged(boolean canUndo, boolean canRedo) {
                if (currentFragment != null && currentFragment instanceof MosaicBrushFragment) {
                    ((MosaicBrushFragment) currentFragment).updateState(canRedo, canUndo);
                }
            }
        });
        mosaicView.setOnPathChangeListener(new MosaicView2.PathChangeListener() {
            protected BrushEvent brushEvent;

            @Override
            public void onPathStarted(int color, float size, PointF initPoint, List<PointF> corners) {
                if (brushEvent == null) {
                    brushEvent = render.addBrush();
                    // Each callback stores its flag and pushes both flags to the fragment, so the
                    // menu sees the full pair, not just the flag that changed.
                    brushEvent.getRedoUndoAnnouncer().setListener(new HistoryBase.Listener() {

                        protected boolean undoState;
                        protected boolean redoState;

                        @Override
                        public void onUndoCountChanged(int count) {

                        }

                        @Override
                        public void onRedoCountChanged(int count) {

                        }

                        @Override
                        public void onUndoStateChanged(boolean enabled) {
                            undoState = enabled;
                            refreshMenu();
                        }

                        @Override
                        public void onRedoStateChanged(boolean enabled) {
                            redoState = enabled;
                            refreshMenu();
                        }

                        protected void refreshMenu() {
                            if (currentFragment != null && currentFragment instanceof MosaicBrushFragment) {
                                ((MosaicBrushFragment) currentFragment).updateState(undoState, redoState);
                            }
                        }
                    });
                }
                // Each stroke begins a new path in the same brush event with its colour, size,
                // start point and corners, and the render redraws.
                brushEvent.newPath(color, size, initPoint, corners);
                render.notifyListener();
            }

            @Override
            public void onPathExtended(PointF start, PointF end) {
                // Extensions arrive only after onPathStarted, which has created brushEvent by
                // then.
                brushEvent.addPoint(start, end);
                render.notifyListener();
            }
        });
    }

    /**
     * Removes any mosaic view already attached, then adds the current one sized to fill the
     * content.
     */
    protected void addMosaicView() {
        if (contentLayout != null) {
            removeMosaicView();
            contentLayout.addView(mosaicView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            mosaicView.setLayoutParams(params);
        }
    }

    /**
     * Removes mosaic views found in the content layout.
     */
    protected void removeMosaicView() {
        if (contentLayout != null) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i) instanceof MosaicView2) {
                    contentLayout.removeViewAt(i);
                }
            }
        }
    }

    /**
     * Hides the expand panel, sets colorPickerShown so the next sticker picker is rebuilt, and
     * sizes the HSV container to its panel height. It then puts in a new picker starting at
     * initialColor and slides the container up.
     */
    protected void openColorPicker(int initialColor) {
        expandPanel.setVisibility(View.INVISIBLE);
        colorPickerShown = true;
        titleText.setText(ResourceUtils.getString2(R.string.colour));
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) hsvContainer
                .getLayoutParams();
        lp.height = hsvPanel.height;
        hsvContainer.setLayoutParams(lp);
        final ColorPickerFragment pickerFragment = ColorPickerFragment
                .newInstance(initialColor);
        hsvFragment = pickerFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_no_anim_hsv, pickerFragment).commitAllowingStateLoss();
        animateHsvIn(hsvPanel.height, pickerFragment, hsvContainer);
    }

    /**
     * Shows the expand panel again and removes the picker fragment. If no picker was ever made,
     * one is created with 0xFFFFFF only so the removal has a target.
     */
    protected void hideColorPicker() {
        expandPanel.setVisibility(View.VISIBLE);
        if (hsvFragment == null) {
            hsvFragment = ColorPickerFragment.newInstance(0xFFFFFF);
        }
        getSupportFragmentManager().beginTransaction().remove(hsvFragment).commitAllowingStateLoss();
    }
}
