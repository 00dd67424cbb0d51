/*
 * Runs a full-screen live camera whose preview is drawn through a chain of GPU filters: a strength
 * filter, an optional overlay filter built from the chosen template, and a tone filter that
 * carries exposure and HDR. The chain is rebuilt whenever one of these settings changes. A capture
 * runs through startCapture, startCountdownCapture (optionally after a 3 or 6 second countdown)
 * and takePhoto. takePhoto builds a separate still-image chain with the same settings and hands it
 * to CameraController, whose callbacks show the result first unsaved and then saved. From the
 * result screen, fragment callbacks save a watermarked copy and route on, return a path to the
 * caller, or open the editor, while resetCamera goes back to the live preview. The capturing flag
 * is shared by touch dispatch, capture entry points and onResume, and it stays set until the
 * preview has really restarted.
 */
package com.prilalio;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.FloatRange;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.beltevo.glcamera.camera.CameraController;
import cn.beltevo.gpuimageplus.FilterChain;
import cn.beltevo.gpuimageplus.GPUImageView;
import cn.beltevo.gpuimageplus.callback.StartCallback;
import cn.beltevo.gpuimageplus.filter.StillStrengthFilter;
import cn.beltevo.gpuimageplus.filter.StrengthFilter;
import cn.beltevo.gpuimageplus.filter.ToneFilter;
import cn.beltevo.gpuimageplus.util.GPUImageImageView;
import cn.beltevo.gpuimageplus.util.ResourceCache;

import com.alphatech.photable.R;
import com.LorreLio.potobase.NativeAdPlacements;
import com.LorreLio.potobase.activity.BaseAdSaverActivity;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.activity.NewSinglePhotoEditActivity;
import com.LorreLio.potobase.editor.filter.CurveFilter;
import com.LorreLio.potobase.editor.utils.FilterBitmapUtils;
import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.picker.CameraFilterFragment;
import com.LorreLio.potobase.utils.AsyncLoader;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.MediaUtils;
import com.LorreLio.potobase.utils.Position;
import com.LorreLio.potobase.utils.cache.ExifUtils;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.filter.FilterManager;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.filter.FilterImage;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PotoCameraActivity
        extends BaseActivity
        implements CameraFilterFragment.FilterHost,
        SliderFragment.SliderCallback,
        NavigationFragment.NavigationListener,
        ToolbarFragment.ToolbarListener,
        TemplatePickerFragment.BitmapListener {

    /**
     * Holds the ordered filter list shared by the effects picker (via onTemplateShown) and by
     * swipe gestures (nextFilter and previousFilter). Its bundles are loaded once in
     * initListeners.
     */
    private FilterManager filterManager = new FilterManager();

    /**
     * Shows the captured bitmap. onSave uses its laid-out size as a guard and to compute the
     * c_ratio it passes on, and its position is the start of the transition into the editor.
     */
    private cn.beltevo.gpuimageplus.util.GPUImageImageView resultImage;
    private View resultContainer;
    private View previewContainer;
    private SeekBar strengthBar;
    /**
     * The last filter proxy picked, which may be null for no filter. onFilterSelected compares
     * against it to decide whether to reset the intensity, and takePhoto builds the still filter
     * from it.
     */
    private Filter2Proxy selectedFilter;
    /**
     * Comes from the "output" intent extra. When it is set, takePhoto saves into that file's
     * folder under that file's name, and the result screen uses NavigationFragment instead of
     * ToolbarFragment.
     */
    private Uri outputUri;
    /**
     * A single loader that both the preview filter jobs and the capture filter jobs are handed to
     * through setRequest.
     */
    private AsyncLoader asyncLoader = new AsyncLoader();
    private View dimOverlay;
    private TextView countdownText;
    /**
     * Kept so that onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer countdownTimer;
    private SeekBar exposureBar;
    private ImageView snapshotView;

    private GPUImageView cameraView;

    private View bottomPanel;
    private View panelContainer;
    private View topBar;
    private ThemeImageView tabFilter;
    private ThemeImageView captureButton;
    private ThemeImageView tabEffects;
    private ImageView tabSticker;
    private GestureView gestureView;
    private ThemeImageView backButton;
    private ThemeImageView settingsButton;
    private TextView ratioText;
    private View menuPanel;

    private CameraFilterFragment effectFragment;
    private SliderFragment filterFragment;
    private TemplatePickerFragment stickerFragment;
    /**
     * The fragment currently placed in the bottom panel container. hidePanel removes it from the
     * fragment manager and then clears this field.
     */
    private BaseFragment currentFragment;
    private ToolbarFragment resultFragment;
    private NavigationFragment outputFragment;

    private ProgressBar loadingBar;

    /**
     * Intensity of the overlay filter in the range 0 to 1, mirrored by the strength bar's
     * progress. It is read again when a delayed filter load is delivered and when the still chain
     * is built.
     */
    private float effectLevel;
    /**
     * The GPU filter built from selectedFilter, or null. When present it sits between the strength
     * filter and the tone filter in the preview chain.
     */
    private GPUImageFilter overlayFilter;

    /**
     * The current preview ratio, where -1 stands for the mode labelled "--". The sticker panel
     * checks it for 16:9 to decide whether to dim the preview.
     */
    private float aspectRatio = -1;
    /**
     * The index order of this array matches ratioIndex. setAspectRatio finds a ratio by exact
     * float equality, which works because every caller passes the same literal expressions used
     * here.
     */
    private float[] aspectRatios = new float[]{16 / 9f, 4 / 3f, 1, -1};
    private View flashButton;
    private View exposureToggle;
    private View timerButton;
    private View lockButton;
    private View hdrButton;
    private View flashHint;
    private ThemeImageView cameraSwitchButton;
    private View ratioPanel;
    private ImageView homeButton;

    /**
     * Created lazily by baseFilter() and seeded with strength. buildFilterChain reads this field
     * directly, so it relies on rebuildFilter having run once, which initListeners does through
     * setFilterWithLevel.
     */
    private StrengthFilter baseFilter;
    /**
     * The live tone filter. rebuildFilter creates it on first use and reuses it afterwards, and
     * seekLevel and hdrOn are pushed into this same instance.
     */
    private ToneFilter effectFilter;
    /**
     * The file written by the most recent capture. onSave, onClose and onNext2 all read it.
     */
    private File photoFile;
    private CameraController cameraController;

    /**
     * Hands out the shared manager, so the picker fragment and the swipe gestures walk the same
     * list.
     */
    @Override
    public FilterManager onTemplateShown() {
        return filterManager;
    }

    /**
     * onResume checks this so it does not restart the preview while a capture is still in
     * progress.
     */
    public boolean isCapturing() {
        return capturing;
    }

    @Override
    public float getValue() {
        // Reports the base strength to the slider fragment. It starts at 0.7.
        return strength;
    }

    @Override
    public void onReset() {
        // Returns from the result screen to the live camera.
        resetCamera();
    }

    @Override
    public void setValue(float value) {
        // No chain rebuild is needed here, because the StrengthFilter instance that gets updated
        // is the same one rebuildFilter placed in the preview chain.
        this.strength = value;
        baseFilter().setStrength(value);
    }

    @Override
    public void onFilterSelected(final Filter2Proxy f) {
        // The intensity resets to full whenever the choice differs, including a change to or from
        // null, while picking the same filter again keeps the user's level. For example, with a
        // bar max of 100, picking a new filter sets effectLevel to 1 and the progress to 100.
        if (selectedFilter == null || f == null || !selectedFilter.equals(f)) {
            effectLevel = 1f;
            if (strengthBar != null) {
                strengthBar.setProgress((int) (effectLevel * strengthBar.getMax()));
            }
        }
        selectedFilter = f;
        // The GPU filter is built on the loader rather than inline. deliver then applies it with
        // effectLevel as it stands at delivery time, which may differ from its value at selection
        // time.
        AsyncLoader.Job<Filter2Proxy, GPUImageFilter> request = new AsyncLoader.Job<>();
        request.input = selectedFilter;
        request.callback = new AsyncLoader.Loader<Filter2Proxy, GPUImageFilter>() {
            @Override
            public GPUImageFilter load(Filter2Proxy filter2Proxy) {
                return buildFilter(filter2Proxy);
            }

            public GPUImageFilter buildFilter(Filter2Proxy filter2Proxy) {
                return FilterBitmapUtils.createFilter(filter2Proxy);
            }

            @Override
            public void deliver(GPUImageFilter filter2) {
                onFilterLoaded(filter2);
            }

            public void onFilterLoaded(GPUImageFilter filter2) {
                setFilterWithLevel(filter2, effectLevel);
            }
        };
        asyncLoader.setRequest(request);
    }

    @Override
    public void onSelectionChanged(boolean isRoot) {
        if (strengthBar != null) {
            if (isRoot) {
                strengthBar.setVisibility(View.VISIBLE);
            } else {
                strengthBar.setVisibility(View.INVISIBLE);
            }
            strengthBar.setProgress((int) (effectLevel * strengthBar.getMax()));
        }
    }

    @Override
    public void onClose() {
        // Saves a watermarked copy of photoFile on an IO thread and, back on the main thread,
        // returns its path and finishes. photoFile must be non-null, because its path is read
        // before the stream starts. On error only a debug trace is printed and the activity stays
        // open.
        Observable
                .just(photoFile.getPath())
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return saveWatermarked((String) o);
                    }

                    public Uri saveWatermarked(String path) {
                        PhotoFileManager fileManager = PhotoFileManager.getInstance();
                        return fileManager.saveWatermarkedImage(path);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (PotoApplication.isDebug()) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        Uri path = (Uri) o;
                        finishWithResult(path);
                    }

                    public void finishWithResult(Uri path) {
                        // A null path finishes without calling setResult, so the caller receives
                        // the default result with no path.
                        if (path != null) {
                            Intent result = new Intent();
                            result.putExtra("result_path", path.getPath());
                            setResult(RESULT_OK, result);
                        }
                        finish();
                    }
                });
    }

    @Override
    public void onSave() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }
        // Saving needs storage permission, and denial leaves the result screen unchanged.
        getPermissionManager().request(new PermissionCallback(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            @Override
            protected void onGranted() {
                // With no captured file there is nothing to save, so the method falls back to the
                // live camera.
                if (photoFile == null) {
                    resetCamera();
                    return;
                }
                // The size check matters because c_ratio below divides width by height, and an
                // unlaid-out view would give a zero height.
                if (resultImage == null || resultImage.getWidth() == 0 || resultImage.getHeight() == 0) {
                    resetCamera();
                    return;
                }
                // Follows the same pattern as onClose: the watermark is written off the main
                // thread and the result is handled on the main thread.
                Observable
                        .just(photoFile.getPath())
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<String, Uri>() {
                            public Uri saveWatermarked(String path) {
                                PhotoFileManager fileManager = PhotoFileManager.getInstance();
                                return fileManager.saveWatermarkedImage(path);
                            }

                            @Override
                            public Uri call(String s) {
                                return saveWatermarked(s);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Uri>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (PotoApplication.isDebug()) {
                                    e.printStackTrace();
                                }
                                // On failure a toast is shown and the result screen stays, so the
                                // user can try again.
                                showToast("failed");
                            }

                            @Override
                            public void onNext(Uri s) {
                                onSaved(s);
                            }

                            public void onSaved(Uri path) {
                                // The result is set before routing, so a caller that started this
                                // screen for a result receives the path whenever this activity
                                // finishes.
                                if (path != null) {
                                    Intent result = new Intent();
                                    result.putExtra("result_path", path.getPath());
                                    setResult(RESULT_OK, result);
                                }
                                if (path == null || TextUtils.isEmpty(path.getPath())) {
                                    resetCamera();
                                    return;
                                } else {
                                    // Scanning the new file makes the saved image visible to other
                                    // apps through the media store.
                                    MediaUtils.scanMediaFile(PotoCameraActivity.this, new File(path.getPath()));
                                }
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("extra_file", new File(path.getPath()));
                                // c_ratio is the displayed result's width over its height. For
                                // example, a 1080 by 1920 view gives 0.5625.
                                bundle.putFloat("c_ratio", resultImage.getWidth() / (float) resultImage.getHeight());
                                ImageScerActivity.putViewBundle(bundle, resultImage);
                                getTracker().logEvent("save", "Selife");
                                getTracker().logEvent("Dis_Selfie_Save");
                                // Routes to the saver handler's "camera" path with the file, the
                                // ratio and the view geometry for the transition.
                                DeepLinkRouter.route(PotoCameraActivity.this,
                                        Uri.withAppendedPath(DeepLinkRouter.buildUri(BaseAdSaverActivity.saverHandler), "camera"),
                                        bundle);
                            }

                        });
            }

            @Override
            protected void onDenied() {
            }
        });
    }

    @Override
    public void onNext2() {
        // Opens the editor on the captured file and builds the image entity from the file's
        // decoded bounds.
        if (resultImage != null) {
            if (photoFile != null && photoFile.exists()) {
                long createDate = System.currentTimeMillis();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoFile.getPath(), options);
                int with = options.outWidth;
                int height = options.outHeight;
                int width;
                int h;
                // For an EXIF rotation of 90 or 270 degrees, width and height are swapped so the
                // entity matches the upright image. For example, a stored 4000 by 3000 file
                // rotated 90 degrees gives width 3000 and height 4000.
                if ((ExifUtils.getRotationDegree(photoFile.getPath()) % 180) != 0) {
                    width = height;
                    h = with;
                } else {
                    width = with;
                    h = height;
                }
                // The current time is used for both date fields of the entity.
                ImageEntity entity = new ImageEntity(null, photoFile.getPath(), "photo_camera.jpg", createDate, createDate, "", 0, width, h, photoFile.getParent());

                NewSinglePhotoEditActivity.startEditor(this, Position.fromView(resultImage), resultImage, entity);
                getTracker().logEvent("enterEditor");
            }
        }
    }

    /**
     * Animates panelContainer from its current height to the target over animDuration. It makes
     * bottomPanel visible first, because a capture may have hidden it.
     */
    private void animatePanelHeight(final float height) {
        bottomPanel.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(panelContainer.getHeight(), height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = panelContainer.getLayoutParams();
                // The layout params are changed and set again on every frame so the view is laid
                // out again at the new height.
                layoutParams.height = (int) value;
                panelContainer.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(animDuration).start();
    }

    /**
     * show bottom filter item setting panel
     */
    public void showFilterPanel() {
        // panelMode is 0 for none, 1 for the slider, 2 for effects and 3 for stickers. Tapping the
        // tab of the panel that is already open closes it instead.
        if (panelMode != 1) {
            if (filterFragment == null) {
                filterFragment = new SliderFragment();
            }
            setTabSelected(tabFilter, true);
            setTabSelected(tabEffects, false);
            setTabSelected(tabSticker, false);
            // The strength bar is hidden here because it belongs to the effects picker, where
            // onSelectionChanged shows it.
            strengthBar.setVisibility(View.INVISIBLE);
            panelMode = 1;
            currentFragment = filterFragment;
        } else {
            hidePanel();
            return;
        }
        {
            // The slider and effects panels use the fixed panelShowHeight for bottomPanel, while
            // the sticker panel stretches to MATCH_PARENT.
            ViewGroup.LayoutParams lp = bottomPanel.getLayoutParams();
            lp.height = panelShowHeight;
            bottomPanel.setLayoutParams(lp);
        }
        animatePanelHeight(barHeight);
        // commitAllowingStateLoss lets this run even after the activity's state has been saved, at
        // the cost of the change possibly being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.cc, filterFragment).commitAllowingStateLoss();
    }

    public void startCapture() {
        // Taps on the capture button are ignored while a capture or countdown is already under
        // way.
        if (!capturing) {
            startCountdownCapture();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On the result screen, touches pass through once the loading spinner has gone. Otherwise
        // all touches are swallowed while capturing, so the hidden controls and the preview cannot
        // be used during a countdown or a save.
        if (resultContainer.isShown() && !loadingBar.isShown()) {
            return super.dispatchTouchEvent(ev);
        }
        return capturing ? false : super.dispatchTouchEvent(ev);
    }

    /**
     * show bottom effects item setting panel
     */
    public void showEffectPanel() {
        // Opens the effects picker. initData also opens it once at startup through a posted
        // runnable.
        if (panelMode != 2) {
            if (effectFragment == null) {
                effectFragment = CameraFilterFragment.newInstance();
            }
            panelMode = 2;
            setTabSelected(tabEffects, true);
            setTabSelected(tabFilter, false);
            setTabSelected(tabSticker, false);
            currentFragment = effectFragment;
        } else {
            hidePanel();
            return;
        }
        {
            ViewGroup.LayoutParams lp = bottomPanel.getLayoutParams();
            lp.height = panelShowHeight;
            bottomPanel.setLayoutParams(lp);
        }
        animatePanelHeight(barHeight);
        getSupportFragmentManager().beginTransaction().replace(R.id.cc, effectFragment).commitAllowingStateLoss();
    }

    public void showStickerPanel() {
        if (panelMode != 3) {
            if (stickerFragment == null) {
                stickerFragment = TemplatePickerFragment.newInstance();
                // The listener is set only once, when the fragment is first created, and it
                // delivers picked bitmaps to onBitmapReady.
                stickerFragment.setListener(this);
            }
            panelMode = 3;
            setTabSelected(tabSticker, true);
            setTabSelected(tabEffects, false);
            setTabSelected(tabFilter, false);
            currentFragment = stickerFragment;
            // In 16:9 mode the tall sticker panel covers the preview, so the top bar is hidden and
            // the overlay is tinted a semi-transparent black. hidePanel undoes both.
            if (aspectRatio == 16 / 9f) {
                topBar.setVisibility(View.INVISIBLE);
                dimOverlay.setBackgroundColor(Color.parseColor("#9a000000"));
            }
        } else {
            hidePanel();
            return;
        }
        {
            ViewGroup.LayoutParams lp = bottomPanel.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomPanel.setLayoutParams(lp);
        }
        animatePanelHeight(barHeight);
        getSupportFragmentManager().beginTransaction().replace(R.id.cc, stickerFragment).commitAllowingStateLoss();
    }

    /**
     * hide bottom item setting panel
     */
    public void hidePanel() {
        // Resets every tab, restores the top bar, clears the dim and removes the current fragment.
        // It then animates the container to panelHideHeight, which is 160dp, while bottomPanel
        // returns to 104dp.
        panelMode = 0;
        strengthBar.setVisibility(View.INVISIBLE);
        setTabSelected(tabFilter, false);
        setTabSelected(tabEffects, false);
        setTabSelected(tabSticker, false);
        topBar.setVisibility(View.VISIBLE);
        dimOverlay.setBackgroundColor(Color.parseColor("#00000000"));
        ViewGroup.LayoutParams layoutParams = bottomPanel.getLayoutParams();
        layoutParams.height = panelShowHeight;
        bottomPanel.setLayoutParams(layoutParams);
        // currentFragment must be set when this runs, because it is passed straight to remove.
        getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        currentFragment = null;
        ValueAnimator animator = ValueAnimator.ofFloat(panelContainer.getHeight(), panelHideHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = panelContainer.getLayoutParams();
                lp.height = (int) value;
                panelContainer.setLayoutParams(lp);
            }
        });
        animator.setDuration(animDuration).start();
    }

    /**
     * The default base strength given to the slider and to the lazily created StrengthFilter.
     */
    private float strength = 0.7f;
    /**
     * The duration in milliseconds of both the panel open and panel close animations.
     */
    private long animDuration = 250;
    /**
     * The target height when a panel opens, read from a dimension resource.
     */
    final int barHeight = ResourceUtils.getDimensionPixelSize(R.dimen.bz);
    final int panelHideHeight = DensityUtils.dpToPx(160);
    final int panelShowHeight = DensityUtils.dpToPx(104);
    private int panelMode = 0;

    /**
     * Recursively switches a view tree to the dark look. Plain colour backgrounds become
     * transparent, ThemeImageViews use their dark variant, and TextViews turn white with a soft
     * shadow.
     */
    public static void uiThemeDark(View v) {
        if (v.getBackground() != null && v.getBackground() instanceof ColorDrawable) {
            // fully transparent white
            v.setBackgroundColor(0x00FFFFFF);
        }
        // A ViewGroup has its own background cleared above and then recurses into its children.
        // Only leaf views get the image or text treatment.
        if (v instanceof ViewGroup) {
            ViewGroup p = (ViewGroup) v;
            for (int i = 0; i < p.getChildCount(); i++) {
                uiThemeDark(p.getChildAt(i));
            }
        } else if (v instanceof ThemeImageView) {
            ((ThemeImageView) v).setLight(false);
        } else if (v instanceof TextView) {
            TextView tV = (TextView) v;
            tV.setTextColor(Color.WHITE);
            // The shadow radius scales with the text size. For example, 40px text gets an 8px
            // shadow at 0x50 black alpha.
            tV.setShadowLayer(tV.getTextSize() / 5.0f, 0, 0, 0x50000000);
        }

    }

    /**
     * Applies the light look to the leaves of a tree without touching backgrounds. The selection
     * tint is re-applied because setTabSelected picks its colours according to the light flag.
     */
    public static void childUiThemeLight(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup p = (ViewGroup) v;
            for (int i = 0; i < p.getChildCount(); i++) {
                childUiThemeLight(p.getChildAt(i));
            }
        } else if (v instanceof ThemeImageView) {
            ThemeImageView themeImageView = (ThemeImageView) v;
            themeImageView.setLight(true);
            setTabSelected(themeImageView, themeImageView.isSelected());
        } else if (v instanceof TextView) {
            TextView tV = (TextView) v;
            tV.setTextColor(Color.BLACK);
            tV.setShadowLayer(0, 0, 0, Color.BLACK);
        }
    }

    /**
     * Paints the view white unless its parent already has a solid white background, then lightens
     * all of its children. The parent is assumed to be a ViewGroup.
     */
    public static void uiThemeLight(View v) {
        boolean isWhiteBack = true;
        if (v.getParent() != null) {
            ViewGroup p = (ViewGroup) v.getParent();
            Drawable background = p.getBackground();
            if (background instanceof ColorDrawable) {
                int color = ((ColorDrawable) background).getColor();
                if (color == Color.WHITE) {
                    isWhiteBack = false;
                }
            }
        }
        if (isWhiteBack) {
            v.setBackgroundColor(Color.WHITE);
        }
        childUiThemeLight(v);
    }

    /**
     * Light ThemeImageViews are tinted with one colour resource when selected and another when
     * not, while dark ones have the tint cleared. Any other view shows its state through alpha, 1
     * when selected and 0.5 when not.
     */
    private static void setTabSelected(View view, boolean selected) {
        view.setSelected(selected);
        if (view instanceof ThemeImageView) {
            ThemeImageView p = (ThemeImageView) view;
            if (p.isLight()) {
                if (selected) {
                    p.setColorFilter(ResourceUtils.getColor2(R.color.d4));
                } else {
                    p.setColorFilter(ResourceUtils.getColor2(R.color.a4));
                }
            } else {
                p.setColorFilter(null);
            }
        } else {
            if (!selected) {
                view.setAlpha(0.5f);
            } else {
                view.setAlpha(1f);
            }
        }
    }

    private void startCountdownCapture() {
        // Nothing happens until the camera is open, or while a capture is already running.
        if (!cameraController.isOpened()) {
            return;
        }
        if (capturing) {
            return;
        }
        // timerIndex must already be valid here. initListeners calls cycleTimer once, which moves
        // it from -1 to 0, before any capture can start.
        switch (timerSeconds[timerIndex]) {
            case 0:
                takePhoto();
                break;
            case 3:
                prepareCapture();
                // Ticks every second for three seconds. Rounding the remaining milliseconds,
                // rather than truncating them, keeps a tick that lands at 2998 ms displayed as 3.
                countdownTimer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        showCountdownNumber(Math.round(millisUntilFinished / 1000f));
                    }

                    @Override
                    public void onFinish() {
                        takePhoto();
                    }
                };
                countdownTimer.start();
                break;
            case 6:
                prepareCapture();
                countdownTimer = new CountDownTimer(6000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        showCountdownNumber(Math.round(millisUntilFinished / 1000f));
                    }

                    @Override
                    public void onFinish() {
                        takePhoto();
                    }
                };
                countdownTimer.start();
                break;
        }
    }

    /**
     * Sets capturing and flashes the shutter before the permission check. With no timer,
     * prepareCapture has not run, so the controls stay visible during the capture.
     */
    private void takePhoto() {
        capturing = true;
        animateShutter();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }
        getPermissionManager().request(new PermissionCallback(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            @Override
            protected void onGranted() {
                // A separate filter instance is built from selectedFilter for the still chain,
                // which leaves overlayFilter in the live preview chain untouched.
                AsyncLoader.Job<Filter2Proxy, GPUImageFilter> request = new AsyncLoader.Job<>();
                request.input = selectedFilter;
                request.callback = new AsyncLoader.Loader<Filter2Proxy, GPUImageFilter>() {
                    @Override
                    public GPUImageFilter load(Filter2Proxy filter2Proxy) {
                        return buildFilter(filter2Proxy);
                    }

                    public GPUImageFilter buildFilter(Filter2Proxy filter) {
                        return FilterBitmapUtils.createFilter(filter);
                    }

                    @Override
                    public void deliver(GPUImageFilter filtered) {
                        onFilterLoaded(filtered);
                    }

                    public void onFilterLoaded(GPUImageFilter filtered) {
                        String photoDir, photoName;
                        // With an output URI the picture goes to that exact folder and name.
                        // Otherwise it goes to the default album folder as "selfie", the current
                        // milliseconds and "photo.jpg".
                        if (outputUri != null) {
                            photoDir = new File(outputUri.getPath()).getParent();
                            photoName = new File(outputUri.getPath()).getName();
                        } else {
                            photoDir = "Album_Photable";
                            photoName = "selfie" + System.currentTimeMillis() + "photo.jpg";
                        }
                        if (cameraController != null) {
                            cameraController.takePicture(handler, buildFilterChain(filtered), photoDir, photoName, new CameraController.CaptureCallback() {
                                @Override
                                public void onPictureSaved(File file, Bitmap bitmap) {
                                    // Stores the file for the save, close and edit actions,
                                    // registers it with the media scanner, and then shows the
                                    // saved result with the spinner hidden.
                                    photoFile = file;
                                    MediaScannerConnection.scanFile(PotoApplication.getAppContext(), new String[]{file.toString()}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });
                                    showSavedPreview(bitmap);
                                }

                                @Override
                                public void onPictureTaken(final Bitmap bitmap) {
                                    postOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            showResultPreview(bitmap);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    // On failure the user is told and the camera goes back to live
                                    // preview, which also clears capturing.
                                    showToast("failed");
                                    resetCamera();
                                }
                            });
                        }
                    }
                };
                asyncLoader.setRequest(request);
            }

            @Override
            protected void onDenied() {
                // Undoes the capture state when storage access is refused, so the next tap on the
                // capture button can start again.
                capturing = false;
                bottomPanel.setVisibility(View.VISIBLE);
                tabFilter.setVisibility(View.VISIBLE);
                tabEffects.setVisibility(View.VISIBLE);
                tabSticker.setVisibility(View.VISIBLE);
                gestureView.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.VISIBLE);
                captureButton.setClickable(true);
            }
        });
    }

    private void prepareCapture() {
        // Marks the capture as started at the beginning of the countdown, so further taps and
        // touches are blocked. It also hides the controls so they stay out of view while the
        // countdown runs.
        capturing = true;
        tabFilter.setVisibility(View.INVISIBLE);
        ratioPanel.setVisibility(View.INVISIBLE);
        topBar.setVisibility(View.INVISIBLE);
        bottomPanel.setVisibility(View.INVISIBLE);
        tabEffects.setVisibility(View.INVISIBLE);
        tabSticker.setVisibility(View.GONE);
        gestureView.setVisibility(View.GONE);
        captureButton.setClickable(false);
    }

    private void resetCamera() {
        // Does nothing while the activity is finishing, because the views and preview are being
        // torn down.
        if (isFinishing()) {
            return;
        }
        loadingBar.setVisibility(View.GONE);
        cameraView.setVisibility(View.VISIBLE);
        // capturing is cleared only once the preview has really restarted, so touches stay blocked
        // until then.
        cameraController.restartPreview(new StartCallback() {
            @Override
            public void onStarted() {
                capturing = false;
            }
        });
        bottomPanel.setVisibility(View.VISIBLE);
        tabFilter.setVisibility(View.VISIBLE);
        tabEffects.setVisibility(View.VISIBLE);
        tabSticker.setVisibility(View.VISIBLE);
        gestureView.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.GONE);
        // Drops the result view's reference to the captured bitmap.
        resultImage.setImageDrawable(null);

        captureButton.setClickable(true);
        // Starts the preview again under camera permission and leaves the screen if the camera
        // cannot be opened or access is refused.
        getPermissionManager().request(new PermissionCallback(Manifest.permission.CAMERA) {
            @Override
            protected void onGranted() {
                cameraController.startPreview();
                if (!cameraController.isOpened()) {
                    finish();
                }
            }

            @Override
            protected void onDenied() {
                finish();
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the result screen is showing, Back returns to the camera instead of leaving
            // the activity.
            if (resultContainer.isShown()) {
                resetCamera();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first stage of showing a result, when the bitmap exists but has not yet been saved. The
     * spinner stays visible, and the preview container's fragment becomes NavigationFragment when
     * the caller supplied an "output" extra, or ToolbarFragment otherwise.
     */
    private void showResultPreview(Bitmap bitmap) {
        loadingBar.setVisibility(View.VISIBLE);
        cameraController.stopPreview();
        if (getIntent().getParcelableExtra("output") != null) {
            outputFragment = new NavigationFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.sz, outputFragment).commitAllowingStateLoss();
        } else {
            resultFragment = new ToolbarFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.sz, resultFragment).commitAllowingStateLoss();
        }
        resultImage.setImageBitmap(bitmap);
        // The result view takes the preview's ratio, so the still appears at the same size as the
        // live frame.
        resultImage.setRatio(cameraView.getRatio());
        resultContainer.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.GONE);
    }


    private void showSavedPreview(Bitmap bitmap) {
        // The save completes asynchronously, so the method bails out if the activity is finishing
        // or onDestroy has already released the controller.
        if (isFinishing() || cameraController == null) {
            return;
        }
        loadingBar.setVisibility(View.GONE);
        cameraController.stopPreview();
        if (getIntent().getParcelableExtra("output") != null) {
            outputFragment = new NavigationFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.sz, outputFragment).commitAllowingStateLoss();
        } else {
            resultFragment = new ToolbarFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.sz, resultFragment).commitAllowingStateLoss();
        }
        resultImage.setImageBitmap(bitmap);
        resultImage.setRatio(cameraView.getRatio());
        resultContainer.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.GONE);
    }

    private void showCountdownNumber(int n) {
        // Any fade still running for the previous number is cancelled before the new number is
        // shown.
        countdownText.setText("" + n);
        try {
            countdownText.animate().cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setScaleX(1f);
                countdownText.setScaleY(1f);
                countdownText.setAlpha(1f);
                // Each number starts at full size and full opacity, then shrinks to half size and
                // fades to 0.3 over 950 ms, which is just under the 1000 ms tick. It is hidden
                // when the animation ends.
                countdownText.animate()
                        .setInterpolator(new DecelerateInterpolator(2))
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                countdownText.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        })
                        .alpha(0.3f)
                        .setDuration(950)
                        .scaleX(0.5f)
                        .scaleY(0.5f)
                        .start();
            }
        });
    }

    private boolean flashOn = false;
    private boolean seekVisible = false;
    private boolean locked = false;
    private boolean hdrOn = false;

    private void toggleFlash() {
        // The controller returns the resulting flash state, which is kept here so openCamera can
        // re-tint the button after a camera switch.
        flashOn = cameraController.toggleFlash();
        setTabSelected(flashButton, flashOn);
    }

    private void toggleExposureSeek() {
        // initData calls this once, so the exposure bar starts out visible.
        seekVisible = !seekVisible;
        setTabSelected(exposureToggle, seekVisible);

        if (seekVisible) {
            exposureBar.setVisibility(View.VISIBLE);
        } else {
            exposureBar.setVisibility(View.INVISIBLE);
        }
    }

    private void toggleHdr() {
        hdrOn = !hdrOn;
        setTabSelected(hdrButton, hdrOn);
        // The chain is rebuilt so the live tone filter picks up the new HDR strength.
        rebuildFilter();
    }

    @Override
    public float onTemplateHidden() {
        // Returns the ratio at ratioIndex, or 16:9 while no ratio has been set yet. In "--" mode
        // this is -1.
        return ratioIndex < 0 ? aspectRatios[0] : aspectRatios[ratioIndex];
    }

    private void clearRatioOverlay() {
    }

    /**
     * Records the index of the ratio, then lays out and themes the screen for it. Square mode
     * pushes the preview and the result below the top bar and uses light bars. The other modes
     * start at the top of the screen, with a dark top bar.
     */
    private void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        for (int i = 0; i < aspectRatios.length; i++) {
            if (aspectRatios[i] == ratio) {
                ratioIndex = i;
            }
        }
        if (ratio == 1) {
            ratioText.setText("1:1");
            cameraView.setRatio(1f);
            ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) cameraView.getLayoutParams();
            // topBar's height is read from its current layout, so it is 0 if this runs before the
            // first layout pass.
            l.topMargin = topBar.getHeight();
            cameraView.setLayoutParams(l);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) resultImage.getLayoutParams();
            lp.topMargin = topBar.getHeight();
            resultImage.setLayoutParams(lp);
            uiThemeLight(topBar);
            uiThemeLight(panelContainer);
            uiThemeLight(bottomPanel);
            clearRatioOverlay();
        } else if (ratio == 4 / 3f) {
            ratioText.setText("4:3");
            uiThemeDark(topBar);
            uiThemeLight(panelContainer);
            uiThemeLight(bottomPanel);

            ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) cameraView.getLayoutParams();
            l.topMargin = 0;
            cameraView.setLayoutParams(l);

            // 0.75 is 3 over 4, a portrait 4:3 frame.
            cameraView.setRatio(0.75f);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) previewContainer.getLayoutParams();
            // The container fills the space below a full-width 4:3 preview but is at least 160dp
            // tall. For example, with a width of 1080, a topBar top of 0, a bottom of 2340 and
            // 160dp equal to 480px, bottomBound is 1860, topBound is 1440, and the height is 900.
            int bottomBound = previewContainer.getBottom() - DensityUtils.dpToPx(160);
            int topBound = topBar.getTop() + ResourceUtils.getAppResources().getDisplayMetrics().widthPixels * 4 / 3;
            lp.height = previewContainer.getBottom() - Math.min(bottomBound, topBound);
            previewContainer.setLayoutParams(lp);

            lp = (ViewGroup.MarginLayoutParams) resultImage.getLayoutParams();
            lp.topMargin = 0;
            resultImage.setLayoutParams(lp);

            clearRatioOverlay();
        } else if (ratio == 16 / 9f) {
            ratioText.setText("16:9");
            uiThemeDark(topBar);
            uiThemeDark(panelContainer);
            uiThemeDark(bottomPanel);

            ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) cameraView.getLayoutParams();
            l.topMargin = 0;
            cameraView.setLayoutParams(l);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) previewContainer.getLayoutParams();
            lp.height = DensityUtils.dpToPx(160);
            previewContainer.setLayoutParams(lp);

            lp = (ViewGroup.MarginLayoutParams) resultImage.getLayoutParams();
            lp.topMargin = 0;
            resultImage.setLayoutParams(lp);

            cameraView.setRatio(0.5625f);
            clearRatioOverlay();
        } else {
            // The "--" mode uses the same layout as 16:9 and differs only in its label.
            ratioText.setText("--");
            uiThemeDark(topBar);
            uiThemeDark(panelContainer);
            uiThemeDark(bottomPanel);

            ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) cameraView.getLayoutParams();
            l.topMargin = 0;
            cameraView.setLayoutParams(l);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) previewContainer.getLayoutParams();
            lp.height = DensityUtils.dpToPx(160);
            previewContainer.setLayoutParams(lp);

            lp = (ViewGroup.MarginLayoutParams) resultImage.getLayoutParams();
            lp.topMargin = 0;
            resultImage.setLayoutParams(lp);
            cameraView.setRatio(0.5625f);
            clearRatioOverlay();
        }
    }

    /**
     * The countdown delays in seconds, chosen in order by cycleTimer.
     */
    private int[] timerSeconds = new int[]{
            0, 3, 6,
    };

    /**
     * -1 means no timer has been chosen yet. The first call to cycleTimer makes it 0.
     */
    private int timerIndex = -1;
    private int ratioIndex = -1;

    /**
     * Steps to the next delay and wraps around, so index 2 becomes 3 % 3, which is 0. Each delay
     * gets its own icon under the same label.
     */
    private void cycleTimer() {
        timerIndex++;
        timerIndex = timerIndex % timerSeconds.length;

        final int s = timerSeconds[timerIndex];
        switch (s) {
            case 0:
                bindOptionButton(timerButton, R.drawable.p0, getString(R.string.b9));
                break;
            case 3:
                bindOptionButton(timerButton, R.drawable.p2, getString(R.string.b9));
                break;
            case 6:
                bindOptionButton(timerButton, R.drawable.p1, getString(R.string.b9));
                break;
        }
        // Highlight the timer button when a delay is set
        setTabSelected(timerButton, s != 0);
    }

    private void toggleRatioPanel() {
        // The top menu is always closed, so at most one of the menu and the ratio panel is shown.
        // The ratio text listener does the reverse.
        ratioPanelOn = !ratioPanelOn;
        menuPanel.setVisibility(View.GONE);
        if (ratioPanelOn) {
            ratioPanel.setVisibility(View.VISIBLE);
        } else {
            ratioPanel.setVisibility(View.GONE);
        }
    }

    private void toggleLock() {
        // While locked, any tap on the preview starts a capture instead of focusing.
        locked = !locked;
        setTabSelected(lockButton, locked);
    }

    private boolean capturing = false;
    /**
     * Set once the filter bundles have finished loading.
     */
    private boolean filtersLoaded = false;
    /**
     * Keeps the flash hint fade from being restarted on every preview frame while it runs.
     */
    private boolean hintFading = false;
    /**
     * Exposure slider position from 0 to 1, where 0.5 is neutral and maps to an exposure of 1.
     */
    private float seekLevel = 0.5f;
    private boolean ratioPanelOn = false;

    @Override
    protected void initViews() {
        // The fullscreen flag is set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.b2);
    }

    // 0: next filter, 1: previous filter, 2: switch camera
    private void applyFilterMode(int mode) {
        switch (mode) {
            case 0:
                Filter2Proxy next = filterManager.nextFilter();
                onFilterSelected(next);
                if (effectFragment != null && effectFragment.isAdded()) {
                    effectFragment.setSelectedFilter(next);
                    effectFragment.onBackKey();
                }
                break;
            case 1:
                Filter2Proxy prev = filterManager.previousFilter();
                onFilterSelected(prev);
                if (effectFragment != null && effectFragment.isAdded()) {
                    effectFragment.setSelectedFilter(prev);
                    effectFragment.onBackPressed();
                }
                break;
            case 2:
                openCamera();
                break;
        }
    }

    /**
     * The option layout has an icon and a label child. Passing -1 as the icon resource keeps the
     * current icon and changes only the label.
     */
    private void bindOptionButton(View btn, int res, String text) {
        ImageView imageView = (ImageView) btn.findViewById(R.id.m6);
        TextView textView = (TextView) btn.findViewById(R.id.m7);
        if (res != -1) {
            imageView.setImageResource(res);
        }
        textView.setText(text);
    }

    private void openCamera() {
        // Camera access is required, and the screen closes if it is refused or the switch leaves
        // no camera open. On success the flash button is re-tinted from flashOn.
        getPermissionManager().request(new PermissionCallback(Manifest.permission.CAMERA) {
            @Override
            protected void onGranted() {
                cameraController.switchCamera(cameraView);
                if (!cameraController.isOpened()) {
                    finish();
                } else {
                    setTabSelected(flashButton, flashOn);
                }
            }

            @Override
            protected void onDenied() {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        snapshotView = (ImageView) findViewByRes(R.id.lo);
        snapshotView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                snapshotView.setVisibility(View.GONE);
            }
        });
        loadingBar = (ProgressBar) findViewByRes(R.id.a26);
        flashHint = findViewByRes(R.id.qm);
        shutterOverlay = findViewByRes(R.id.b5);

        exposureBar = (SeekBar) findViewByRes(R.id.n5);
        // The exposure bar starts at its midpoint, which matches the neutral seekLevel of 0.5.
        exposureBar.setProgress(exposureBar.getMax() / 2);
        exposureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts the progress to a fraction of the bar's max. For example, 30 out of 100
                // gives 0.3.
                float percentage = (float) progress / seekBar.getMax();
                setSeekLevel(percentage);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        strengthBar = (SeekBar) findViewByRes(R.id.vx);
        // The strength bar starts full, which matches the effectLevel of 1 that initListeners
        // applies.
        strengthBar.setProgress(strengthBar.getMax());
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float percentage = (float) progress / seekBar.getMax();
                applyEffectLevel(percentage);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        topBar = findViewById(R.id.zl);
        dimOverlay = findViewById(R.id.cb);

        bottomPanel = findViewById(R.id.cc);

        panelContainer = findViewByRes(R.id.d5);
        ratioPanel = findViewById(R.id.qc);

        /*-------------- Tab Items --------------*/

        // Tab item: Filter
        {
            tabFilter = (ThemeImageView) findViewIn(panelContainer, R.id.c1);
            tabFilter.setImageResources(R.drawable.ny, R.drawable.n_);
        }
        // Tab item: Capture
        {
            captureButton = (ThemeImageView) findViewIn(panelContainer, R.id.fb);
            captureButton.setImageResources(R.drawable.o3, R.drawable.ne);
            // The capture button is kept selected, which fixes its tint.
            captureButton.setSelected(true);
        }
        // Tab item: Effect
        {
            tabEffects = (ThemeImageView) findViewIn(panelContainer, R.id.gx);
            tabEffects.setImageResources(R.drawable.nz, R.drawable.na);
        }
        // Tab item: Sticker
        {
            tabSticker = (ImageView) findViewIn(panelContainer, R.id.qu);
        }
        // Tab item click listeners
        tabFilter.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showFilterPanel();
            }
        });
        captureButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                startCapture();
            }
        });
        tabEffects.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showEffectPanel();
            }
        });
        tabSticker.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showStickerPanel();
            }
        });
        homeButton = (ImageView) findViewByRes(R.id.ih);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from the home screen, this routes to the selfie URL instead of
                // simply finishing.
                if (getIntent().getBooleanExtra("from_home_activity", false))
                    DeepLinkRouter.route(PotoCameraActivity.this.self, Uri.parse(DeepLinkRouter.getSelfieUrl()), null);
                else
                    finish();
            }
        });

        /*-------------- Options --------------*/

        // Option item: flash
        {
            flashButton = findViewById(R.id.hc);
            bindOptionButton(flashButton, R.drawable.ot, getString(R.string.b6));
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFlash();
                }
            });
        }
        // Option item: Exposure
        {
            exposureToggle = findViewById(R.id.py);
            bindOptionButton(exposureToggle, R.drawable.pk, getString(R.string.b5));
            exposureToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExposureSeek();
                }
            });
            toggleExposureSeek();
        }
        // Option item: Timer
        {
            timerButton = findViewById(R.id.z_);
            bindOptionButton(timerButton, R.drawable.p0, getString(R.string.b9));
            timerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cycleTimer();
                }
            });
        }
        // Option item: Lock
        {
            lockButton = findViewById(R.id.xf);
            bindOptionButton(lockButton, R.drawable.oz, getString(R.string.b7));
            lockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLock();
                }
            });
        }
        // Option item: HDR
        {
            hdrButton = findViewById(R.id.ux);
            bindOptionButton(hdrButton, R.drawable.p3, getString(R.string.b8));
            hdrButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    toggleHdr();
                }
            });
        }

        /*-------------- Timer --------------*/
        countdownText = (TextView) findViewById(R.id.ex);
        countdownText.setVisibility(View.GONE);

        /*-------------- Menu Top Bar --------------*/

        // Back button
        backButton = (ThemeImageView) findViewByRes(R.id.bc);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A different back icon is used when this activity was started for a result.
        if (getCallingActivity() != null) {
            backButton.setImageResources(R.drawable.hn, R.drawable.hm);
        } else {
            backButton.setImageResources(R.drawable.o1, R.drawable.nc);
        }

        // Settings button
        settingsButton = (ThemeImageView) findViewByRes(R.id.qa);
        settingsButton.setImageResources(R.drawable.o2, R.drawable.nd);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRatioPanel();
            }
        });

        // Camera Switch button
        cameraSwitchButton = (ThemeImageView) findViewByRes(R.id.x2);
        cameraSwitchButton.setImageResources(R.drawable.o0, R.drawable.nb);
        cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        /*-------------- Aspect Ratios --------------*/

        // Ratio text
        ratioText = (TextView) findViewById(R.id.s8);
        ratioText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratioPanel.setVisibility(View.GONE);
                if (menuPanel.getVisibility() == View.VISIBLE) {
                    menuPanel.setVisibility(View.GONE);
                } else {
                    menuPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        // Ratio: normal
        {
            View normalBtn = findViewByRes(R.id.normal);
            bindOptionButton(normalBtn, -1, "--");
            normalBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAspectRatio(-1f);
                }
            });
        }

        // Ratio: square
        {
            View squareBtn = findViewByRes(R.id.q8);
            bindOptionButton(squareBtn, -1, "1:1");
            squareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAspectRatio(1);
                }
            });
        }

        // Ratio: 16:9
        {
            View sixteenBtn = findViewByRes(R.id.vc);
            bindOptionButton(sixteenBtn, -1, "16:9");
            sixteenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAspectRatio(16 / 9f);
                }
            });
        }
        // Ratio: 4:3
        {
            View threeFourBtn = findViewByRes(R.id.hm);
            bindOptionButton(threeFourBtn, -1, "4:3");
            threeFourBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAspectRatio(4 / 3f);
                }
            });
        }
        menuPanel = findViewByRes(R.id.vd);

        gestureView = (GestureView) findViewById(R.id.iq);
        // Taps do nothing until the camera is open. A tap that closes the ratio panel or a bottom
        // panel is used up by that and does not focus. Closing the top menu alone still lets the
        // tap focus, and the texture matrix maps the touch into camera coordinates.
        gestureView.setOnActionListener(new GestureView.OnActionListener() {
            @Override
            public void onTap(MotionEvent event) {
                boolean resetRatioPanel = false;
                if (cameraController == null || !cameraController.isOpened()) {
                    return;
                }
                if (locked) {
                    startCountdownCapture();
                    return;
                }
                if (ratioPanelOn) {
                    toggleRatioPanel();
                    resetRatioPanel = true;
                }
                if (panelMode != 0) {
                    hidePanel();
                    resetRatioPanel = true;
                }
                if (menuPanel.getVisibility() == View.VISIBLE) {
                    menuPanel.setVisibility(View.GONE);
                }
                if (!resetRatioPanel) {
                    float[] tm = cameraView.getGPUImage().getTextureMatrix();
                    cameraController.focusAt(event, tm);
                }
            }

            @Override
            public void onGesture(int mode) {
                if (cameraController == null || !cameraController.isOpened()) {
                    return;
                }
                applyFilterMode(mode);
            }
        });

        resultImage = (cn.beltevo.gpuimageplus.util.GPUImageImageView) findViewById(R.id.sx);
        resultContainer = findViewById(R.id.sy);
        // The empty listener makes the result container clickable, so taps on it are consumed
        // instead of reaching the views below.
        resultContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        previewContainer = findViewById(R.id.sz);
        cameraView = (GPUImageView) findViewById(R.id.d6);

        // Deferred to a later UI-thread turn, so the effects panel opens after the current setup
        // call has returned.
        postOnUi(new Runnable() {
            @Override
            public void run() {
                showEffectPanel();
            }
        });
    }

    @Override
    protected void initListeners() {
        if (getIntent() != null) {
            try {
                outputUri = (Uri) getIntent().getParcelableExtra("output");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        filterManager.loadBundles(new FilterManager.FilterLoadListener() {
            @Override
            public void onFiltersLoaded(List<Filter2Bundle> bundles) {
                filtersLoaded = true;
            }
        });
        setFilterWithLevel(null, 1.0f);
        cameraController = new CameraController(this, cameraView.getGPUImage());
        cameraController.setPreviewCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // On preview frames, a visible flash hint fades out over 200 ms. Its alpha is
                // restored to 1 when the fade ends, so the next time it is shown it appears fully
                // opaque.
                if (flashHint.isShown()) {
                    if (!hintFading) {
                        hintFading = true;
                        flashHint.setAlpha(1f);
                        flashHint.animate()
                                .alpha(0f)
                                .setDuration(200)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        flashHint.setVisibility(View.GONE);
                                        flashHint.setAlpha(1f);
                                        hintFading = false;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                })
                                .start();
                    }
                }
                return false;
            }
        });
        openCamera();
        openCamera();
        cycleTimer();
        setAspectRatio(16 / 9f);
    }

    /**
     * Stores the level for the next still capture and, when the overlay filter is a FilterImage or
     * a CurveFilter, sets its intensity directly. Other overlay filters ignore the level.
     */
    private void applyEffectLevel(@FloatRange(from = 0, to = 1) float level) {
        this.effectLevel = level;
        if (overlayFilter != null) {
            if (overlayFilter instanceof FilterImage) {
                FilterImage filterImage = (FilterImage) overlayFilter;
                filterImage.setIntensity(level);
            } else if (overlayFilter instanceof CurveFilter) {
                ((CurveFilter) overlayFilter).setIntensity(level);
            }
        }

    }

    /**
     * Creates the filter on first use with the current strength. Later calls return the same
     * instance, the one that rebuildFilter places in the chain.
     */
    private StrengthFilter baseFilter() {
        if (baseFilter == null) {
            baseFilter = new StrengthFilter();
            baseFilter().setStrength(strength);
        }
        return baseFilter;
    }

    /**
     * Maps a value linearly from the range s0 to s1 onto t0 to t1. For example, mapRange(0.75, 1,
     * 0.5, 0.5, 1) gives 0.5 times 0.5 plus 0.5, which is 0.75.
     */
    private float mapRange(float value, float s0, float s1, float t0, float t1) {
        return ((value - s0) / (s1 - s0)) * (t1 - t0) + t0;
    }

    private void setSeekLevel(float level) {
        this.seekLevel = level;
        applyEffectMix(null);
    }

    /**
     * Turns the slider position into exposure. 1 gives 0.5, 0.5 gives 1 and 0 gives 1.5, and both
     * branches reduce to 1.5 minus seekLevel, so 0.8 gives 0.7. With null it targets the live tone
     * filter, and it does nothing before rebuildFilter has created one.
     */
    private void applyEffectMix(ToneFilter filter) {
        float mix;
        if (seekLevel > 0.5f) {
            mix = mapRange(seekLevel, 1, 0.5f, 0.5f, 1f);
        } else {
            mix = mapRange(seekLevel, 0.5f, 0, 1f, 1.5f);
        }
        if (filter == null) {
            filter = effectFilter;
        }
        if (filter != null) {
            filter.setExposure(mix);
        }
    }

    private void rebuildFilter() {
        // A new chain is built each time, but it reuses the same strength, overlay and tone
        // instances, in that order, so later setters on them affect the preview without another
        // rebuild.
        FilterChain chain = new FilterChain();
        chain.addFilter(baseFilter());
        if (overlayFilter != null) {
            chain.addFilter(overlayFilter);
        }
        if (effectFilter == null) {
            effectFilter = new ToneFilter();
        }
        applyEffectMix(null);
        if (hdrOn) {
            effectFilter.setHdrStrength(1f);
        } else {
            effectFilter.setHdrStrength(0f);
        }
        chain.addFilter(effectFilter);
        cameraView.setFilter(chain);
    }

    /**
     * Builds the chain for the still image with fresh strength and tone filters. It copies the
     * live strength, seekLevel and HDR state, and sets the given overlay's intensity to
     * effectLevel. HDR is set only when it is on, so the new ToneFilter otherwise keeps its
     * default.
     */
    public FilterChain buildFilterChain(GPUImageFilter filter) {
        FilterChain chain = new FilterChain();
        StillStrengthFilter gFilter = new StillStrengthFilter();
        gFilter.setStrength(baseFilter.getStrength());
        chain.addFilter(gFilter);
        if (filter != null) {
            if (filter instanceof FilterImage) {
                FilterImage filterImage = (FilterImage) filter;
                filterImage.setIntensity(effectLevel);
            } else if (filter instanceof CurveFilter) {
                ((CurveFilter) filter).setIntensity(effectLevel);
            }
            chain.addFilter(filter);
        }
        ToneFilter effectFilter = new ToneFilter();
        applyEffectMix(effectFilter);
        if (hdrOn) {
            effectFilter.setHdrStrength(1f);
        }
        chain.addFilter(effectFilter);
        return chain;
    }

    private void setFilterWithLevel(GPUImageFilter filter, float level) {
        this.overlayFilter = filter;
        // Setting the progress also fires the bar's listener when the value actually changes. The
        // explicit applyEffectLevel call covers the case where the progress is already at that
        // value.
        strengthBar.setProgress((int) (strengthBar.getMax() * level));
        applyEffectLevel(level);
        rebuildFilter();
    }

    private boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        NativeAdPlacements.loadAds(this);
        // The preview is restarted on resume, unless a capture is in progress whose result screen
        // must be kept.
        if (!isCapturing()) {
            getPermissionManager().request(new PermissionCallback(Manifest.permission.CAMERA) {
                @Override
                protected void onGranted() {
                    cameraController.startPreview();
                    if (!cameraController.isOpened()) {
                        finish();
                    }
                }

                @Override
                protected void onDenied() {
                    finish();
                }

            });
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        // The preview is stopped before the superclass pause.
        cameraController.stopPreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("distoried", "aaa");
        // Cancelling the countdown keeps takePhoto from firing after the activity is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (resultImage != null) {
            resultImage.setImageBitmap(null);
        }
        if (cameraController != null) {
            cameraController.release();
            // The controller is cleared after release, which is what showSavedPreview checks for
            // when a save finishes late.
            cameraController = null;
        }
        ResourceCache.getInstance().clear(PotoApplication.getAppContext());
        super.onDestroy();
    }

    private View shutterOverlay;

    /**
     * Makes the overlay opaque and fades it to transparent over 500 ms. Both end and cancel force
     * the alpha to 0, so the overlay never stays visible.
     */
    private void animateShutter() {
        shutterOverlay.setAlpha(1f);
        shutterOverlay.animate().alpha(0.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                shutterOverlay.setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                shutterOverlay.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).alpha(0.0f).start();
    }

    @Override
    public void onBitmapReady(Bitmap bmp) {
        hidePanel();
        snapshotView.setVisibility(View.VISIBLE);
        snapshotView.setImageBitmap(bmp);
    }
}
