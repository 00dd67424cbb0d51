/*
 * Runs a poster editing screen: a canvas of photo slots (an EmperorLayout of PrinceView pieces
 * driven by a PosterLayoutController) above a bottom area that switches between a gallery picker,
 * an action bar and content panels for layouts and filters. The host's PostcardListViewModel
 * supplies the current PosterBundle, which the controller loads into the canvas; gallery picks
 * arrive in onSelectionChanged, which binds each image to the focused or first empty slot and
 * flies a thumbnail overlay onto it. Layout downloads and watermark changes arrive through Rx
 * subscriptions that onStart opens and onStop closes. The methods share currentFragment, the
 * editable and lastAction flags, and the per-slot overlay and animator maps. The views come from
 * onCreateView, the controller is built in the first onStart, onEditorReady then installs the
 * crown menu, and saveAndExit packs every state into a Bundle for the saver.
 */
package com.LorreLio.potobase.postcard2.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.BaseAdSaverActivity;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryFragment;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryHost;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryPresenter;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryView;
import com.LorreLio.potobase.activity.mainpage.gallery.ImageSelection;
import com.LorreLio.potobase.activity.mainpage.gallery.MultiImageSelection;
import com.LorreLio.potobase.activity.mainpage.gallery.SelectionFactory;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.MainBaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AnalyticsKeys;
import com.LorreLio.potobase.editor.fragment.FilterFragment;
import com.LorreLio.potobase.editor.utils.BitmapNativeManager;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.poster.PosterBundle;
import com.LorreLio.potobase.entity.poster.Theme;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.GalleryUpdatedEvent;
import com.LorreLio.potobase.event.StickerFocusEvent;
import com.LorreLio.potobase.event.ThemeHolder;
import com.LorreLio.potobase.newcollage.view.widget.emperor.EmperorLayout;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;
import com.LorreLio.potobase.poster.layout.PosterLayoutController;
import com.LorreLio.potobase.poster.layout.ThemeManager;
import com.LorreLio.potobase.poster.list.PosterListFragment;
import com.LorreLio.potobase.postcard2.view.tabui.PosterTabFragment;
import com.LorreLio.potobase.postcard2.viewmodel.PosterExporter;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.utils.MaterialAnalyticUtils;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.widget.RatioLayout;
import com.LorreLio.potobase.widget.SpacingEditText;
import com.LorreLio.potobase.widget.mosaic.MosaicUtils;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public final class PosterEditorFragment extends BaseFragment implements GalleryHost, FilterFragment.EditorCallback, PosterLayoutController.PosterCallback, PosterEditorBarFragment.BarActionListener {

    /**
     * The slot canvas; when it has a crown prince set, gallery picks and crown or filter actions
     * act on that focused slot.
     */
    private EmperorLayout pieceLayout;
    /**
     * One overlay ImageView per slot, added to rootLayout by refreshItemViews and kept at alpha 0
     * except while a picked thumbnail flies onto its slot; rebuilt whenever the layout reloads.
     */
    private HashMap<PrinceView, ImageView> itemViews;
    /**
     * Running fly-in animators keyed by slot; an entry is removed when its flight ends, or when a
     * newer pick or a delete cancels it, so each slot has at most one tracked flight.
     */
    private HashMap<PrinceView, ValueAnimator> itemAnimators;
    private Fragment photoPickFragment;
    private FilterFragment filterFragment;
    private PosterBackground backgroundView;
    private RatioLayout canvasLayout;
    private Toolbar toolbar;
    private FragmentManager fragmentManager;
    private FrameLayout pickPhotoContainer;
    private FrameLayout controlContainer;
    private FrameLayout contentContainer;
    private PosterTabFragment.ModelProvider host;
    private ViewGroup titleBar;
    private TextView titleText;
    private TextView doneButton;
    private PosterLayoutController posterEditor;
    /**
     * Starts true and turns false when the action bar or a content panel is shown; isPickerShown
     * exposes it.
     */
    private boolean photoPickerShown = true;
    View.OnLayoutChangeListener layoutChangeListener;
    private FrameLayout crownLayout;
    private RelativeLayout rootLayout;
    /**
     * Screen density from the application context, used to turn the 144 dp title-bar panel height
     * into pixels, e.g. 144 × 3.0 = 432 px.
     */
    private final float density = PotoApplication.getAppContext().getResources().getDisplayMetrics().density;
    /**
     * Shared duration in milliseconds for the panel, crown, footer and translation animators
     * below.
     */
    private int animDuration = 300;
    private Fragment layoutFragment;
    private CrownSelectFragment crownMenu;
    private Fragment controlFragment;
    private Fragment currentFragment;
    private View downArrow;
    private GalleryPresenter galleryPicker;
    /**
     * Cleared by each edit path (layout, watermark, filter, photo selection, theme) and set back
     * to true only after saveAndExit hands the poster to the saver; isEditable reports it.
     */
    private boolean editable = true;
    private Interpolator interpolator = new DecelerateInterpolator(2);
    private RelativeLayout editLayout;
    private LinearLayout bottomLayout;
    /**
     * True when the current bundle reloads with no slots; it locks bar items and stops
     * onEditorReady and crown focus from opening the picker.
     */
    private boolean isLayoutEmpty = false;
    private int delayMillis = 1000;
    boolean crownVisible = false;
    private boolean layoutChanged = false;
    private boolean filterChanged = false;
    private boolean watermarkChanged = false;
    private boolean themeApplied = false;
    private boolean photoChanged = false;
    private boolean hasFilter;
    private RelativeLayout stickerLayout;
    /**
     * Kind of the last edit, logged once as a designSaveItem event and then cleared by
     * showControlPanel or showTitleBar(false).
     */
    private String lastAction = null;
    /**
     * Set when the user opens the picker from the bar; from then on every selection change also
     * marks photoChanged.
     */
    private boolean photoPicked = false;
    private Subscription crownSubscription;
    private Subscription watermarkSubscription;
    /**
     * Keeps the layout listener in showContentFragment from starting the panel slide-in twice;
     * reset when that slide ends.
     */
    boolean animating = false;
    /**
     * Default bottom panel height, restored by restoreDefaultBottomHeight.
     */
    float menuHeight = ResourceUtils.getDimension2(R.dimen.poster_menu_height);
    /**
     * The selection built together with galleryPicker; showPhotoPicker resets its limit and
     * contents on each opening.
     */
    private ImageSelection galleryPresenter;
    private Fragment styleFragment;
    private Fragment effectFragment;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked after the activity, so when both provide a ModelProvider
        // the parent wins; if neither does, host stays null and getPostcardViewModel throws
        // NullPointerException.
        if (context instanceof PosterTabFragment.ModelProvider) {
            host = (PosterTabFragment.ModelProvider) context;
        }
        if (getParentFragment() instanceof PosterTabFragment.ModelProvider) {
            host = (PosterTabFragment.ModelProvider) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
        // Sets the support Fragment's private child manager field to null through reflection, so
        // getChildFragmentManager builds a new one if this instance is attached again; a missing
        // field or refused access is rethrown as RuntimeException.
        try {
            final Field childFmFiled = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFmFiled.setAccessible(true);
            childFmFiled.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemAnimators = new HashMap<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps held by the shared BitmapNativeManager when the fragment is
        // destroyed.
        BitmapNativeManager.getInstance().releaseAll();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_poster_editor, container, false);
        pieceLayout = (EmperorLayout) findViewIn(root, R.id.bc_pieces);
        // Zero outer and inner padding make the slots fill the canvas edge to edge, matching the
        // zero paddings saveAndExit passes to the saver.
        pieceLayout.setOuterPaddingPercent(0.f);
        pieceLayout.setInnerPaddingPercent(0.f);
        pieceLayout.requestFocus();
        controlContainer = findViewIn(root, R.id.fragment_control);
        pickPhotoContainer = findViewIn(root, R.id.fragment_pick_photo);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pickPhotoContainer.getLayoutParams();
        // The picker container takes half the screen height, e.g. 960 px on a 1920 px screen, the
        // same height showPhotoPicker animates the bottom panel to.
        lp.height = ImageSizes.getScreenHeight() / 2;
        pickPhotoContainer.setLayoutParams(lp);
        fragmentManager = getChildFragmentManager();
        downArrow = findViewIn(root, R.id.img_down_arrow);
        // The down arrow closes any open content panel and returns to the action bar.
        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showControlPanel();
            }
        });
        stickerLayout = findViewIn(root, R.id.sticker_layout);
        // Touching empty sticker space hides the keyboard, pulls focus off any text label and
        // posts a StickerFocusEvent with no sticker; returning false lets the touch continue to
        // other handlers.
        stickerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                stickerLayout.requestFocus();
                EventBus.getInstance().post(new StickerFocusEvent(null));
                return false;
            }
        });
        canvasLayout = (RatioLayout) findViewIn(root, R.id.bc_canvas);
        rootLayout = (RelativeLayout) findViewIn(root, R.id.root_layout);
        backgroundView = (PosterBackground) findViewIn(root, R.id.bg_content);
        editLayout = findViewIn(root, R.id.layout_edit);
        bottomLayout = (LinearLayout) findViewIn(root, R.id.layout_bottom);
        crownLayout = findViewIn(root, R.id.crownlayout);
        titleBar = findViewIn(root, R.id.layout_title_bar);
        // The title bar stays hidden until showTitleBar finishes its height animation.
        titleBar.setVisibility(View.GONE);
        contentContainer = findViewIn(root, R.id.layout_content_ex);
        titleText = findViewIn(root, R.id.text_title);
        doneButton = (TextView) titleBar.findViewById(R.id.text_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text doubles as the mode flag: showPhotoPicker sets it to the next
                // label, so a tap then leaves the picker; any other text, such as the save label,
                // saves and exits.
                if (doneButton.getText().equals(getString(R.string.poster_editor_title_next))) {
                    showTitleBar(false);
                } else {
                    saveAndExit();
                }
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Layout downloads from the list become layout switches: events for the index already
        // shown are dropped, others swap the controller's bundle, rebuild overlays and refresh the
        // bar, and after 500 ms the pieces are refreshed on the main thread.
        crownSubscription = PosterListFragment.observeDownloadEvents()
                .filter(new Func1<PosterListFragment.DownloadEvent, Boolean>() {
                    @Override
                    public Boolean call(PosterListFragment.DownloadEvent downloadEvent) {
                        // The isAdded checks keep a detached fragment from touching views or the
                        // host's view model.
                        if (!isAdded()) return false;
                        return downloadEvent.position != (getPostcardViewModel().getCurentIndex());
                    }
                })
                .map(new Func1<PosterListFragment.DownloadEvent, String>() {
                    @Override
                    public String call(PosterListFragment.DownloadEvent downloadEvent) {
                        if (!isAdded()) return "";
                        // The list position is mapped to a template id first, so the bundle handed
                        // to the controller is the new template's, which refreshItemViews then
                        // reloads from.
                        getPostcardViewModel().setCurentId(getPostcardViewModel().getIdInAll(downloadEvent.position));
                        posterEditor.setBundle(getPostcardViewModel().currentSelectedBundle());
                        lastAction = "Layout";
                        refreshItemViews();
                        // Dropping the presenter makes the next showPhotoPicker build a fresh
                        // selection sized to the new layout's slot count.
                        galleryPicker = null;
                        editable = false;
                        if (controlFragment != null) {
                            ((PosterEditorBarFragment) controlFragment).setBarMode(posterEditor.hasTheme());
                            ((PosterEditorBarFragment) controlFragment).setItemsLocked(isLayoutEmpty);
                            ((PosterEditorBarFragment) controlFragment).refreshBar();
                        }
                        layoutChanged = true;
                        // The string only triggers the delayed refresh; onBlinkDone passes it on
                        // and refreshPieces does not read it.
                        return "blink";
                    }
                })
                .delay(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    // An error ends the stream without any handling, so no further downloads are
                    // processed until the next onStart subscribes again.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        onBlinkDone(s);
                    }

                    public void onBlinkDone(String data) {
                        refreshPieces();
                    }
                });
        // Watermark template and color picks go straight to the controller and count as an edit.
        watermarkSubscription = PosterWatermarkFragment.observeWatermarkChange()
                .subscribe(new Subscriber<PosterWatermarkFragment.WatermarkEvent>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(PosterWatermarkFragment.WatermarkEvent event) {
                        onWatermarkChanged(event);
                    }

                    public void onWatermarkChanged(PosterWatermarkFragment.WatermarkEvent event) {
                        posterEditor.setWatermarkStyle(event.templateIndex, event.colorValue);
                        lastAction = "Watermark";
                        editable = false;
                        watermarkChanged = true;
                    }
                });
        // The controller is built once, on the first start, after onCreateView has inflated the
        // canvas and background it draws into; later starts keep it and only resubscribe.
        if (posterEditor == null) {
            posterEditor = new PosterLayoutController(getPostcardViewModel().currentSelectedBundle(), this.pieceLayout, this.backgroundView);
            posterEditor.setCallback(this);
            refreshItemViews();
            // The bottom stays opaque white until animateEditPanel makes it transparent.
            this.bottomLayout.setBackgroundColor(0xFFFFFFFF);
        }
    }

    public void animateCrown(boolean visible, final boolean secondLevel) {
        if (!isAdded()) {
            return;
        }
        // With visible true the crown menu slides down by the full crown height and crownVisible
        // turns false when the slide ends; with false it jumps there at once.
        if (visible) {
            crownLayout.animate()
                    .translationY(ResourceUtils.getDimension2(R.dimen.bc_crown_height_all))
                    .setInterpolator(interpolator)//
                    .setDuration(animDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            crownVisible = false;
                            // The listener is removed after it runs, so later animate() calls on
                            // the same view do not repeat this end action.
                            crownLayout.animate().setListener(null);
                        }
                    }).start();
            // Crown actions that open another panel (filter, replace) pass secondLevel true, so
            // the bar position and default height are not restored under that panel.
            if (!secondLevel) {
                restoreControlPosition();
                restoreDefaultBottomHeight();
            }
        } else {
            crownLayout.setTranslationY(ResourceUtils.getDimension2(R.dimen.bc_crown_height_all));
            crownVisible = false;
        }
    }

    public void animateEditPanel(boolean visible) {
        if (!isAdded()) {
            return;
        }
        // True slides the crown menu to translation 0 and resizes the bottom so the edit area sits
        // centered, then hides the footer arrow, content panel and bar; false snaps the menu to 0.
        if (visible) {
            crownLayout.animate()
                    .translationY(0)
                    .setInterpolator(interpolator).setDuration(animDuration).start();
            // This local shadows the menuHeight field and centers the edit area in the root: e.g.
            // a 1800 px root and a 1000 px edit area give 900 − 500 = 400 px.
            float menuHeight = rootLayout.getHeight() * 0.5f - editLayout.getHeight() * 0.5f;
            bottomLayout.setBackgroundColor(0x0);
            setBottomPanelHeight(menuHeight, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // crownVisible turns true only once the height animation ends, so crown
                    // changes during it take the not-visible path in the crown listener.
                    crownVisible = true;
                }
            });
            slideFooterDown();
            hideContent();
            hideControls();
        } else {
            crownLayout.setTranslationY(0);
            crownVisible = true;
        }
    }

    /**
     * Opens the multi-photo picker unless the layout has no slots, then installs the crown menu.
     */
    public void onEditorReady() {
        if (!isAdded()) {
            return;
        }
        if (!isLayoutEmpty) {
            showPhotoPicker(false);
        }
        setupCrownMenu();
    }

    /**
     * Builds a new crown menu on each call, places it in crownlayout, hooks focus changes on the
     * canvas and registers five actions: filter, rotate, flip, replace and delete.
     */
    private void setupCrownMenu() {
        crownMenu = new CrownSelectFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.crownlayout, crownMenu);
        // commitAllowingStateLoss lets this run after the activity has saved its state, at the
        // cost of the transaction not being restored.
        transaction.commitAllowingStateLoss();
        pieceLayout.setCrownListener(new EmperorLayout.CrownListener() {
            @Override
            public void onCrownChanged(PrinceView princeView) {
                // While the crown menu is up, focusing an empty slot hides it; otherwise an empty
                // slot drops the controller's duty and the focus and sends the user to the picker,
                // and a filled slot opens the crown panel or, when the filter panel is current,
                // refreshes the filters.
                if (crownVisible) {
                    if (princeView.getBitmap() == null) {
                        animateCrown(true, false);
                    }
                } else {
                    if (princeView.getBitmap() == null) {
                        posterEditor.releaseDuty();
                        pieceLayout.clearCrown();
                        if (currentFragment != photoPickFragment) {
                            if (!isLayoutEmpty) {
                                showPhotoPicker(false);
                            }
                        }
                    } else if (currentFragment == controlFragment) {
                        animateEditPanel(true);
                    } else if (currentFragment == layoutFragment) {
                        animateEditPanel(true);
                    } else if (currentFragment == styleFragment) {
                        animateEditPanel(true);
                    } else if (currentFragment == effectFragment) {
                        animateEditPanel(true);
                    } else if (currentFragment == filterFragment) {
                        showFilterPicker();
                    } else if (currentFragment == photoPickFragment) {
                        // Focus is not kept while the picker is the current panel.
                        pieceLayout.clearCrown();
                    }
                }
            }


            @Override
            public void onCrownCleared() {
                // Losing focus hides the crown menu over the bar and content panels; over the
                // filter panel the filters are refreshed instead.
                if (currentFragment == controlFragment) {
                    animateCrown(true, false);
                } else if (currentFragment == layoutFragment) {
                    animateCrown(true, false);
                } else if (currentFragment == styleFragment) {
                    animateCrown(true, false);
                } else if (currentFragment == effectFragment) {
                    animateCrown(true, false);
                } else if (currentFragment == filterFragment) {
                    showFilterPicker();
                }
            }
        });
        // The crown menu starts off screen, without animation.
        animateCrown(false, false);
        crownMenu.addCrownItem(new CrownSelectFragment.CrownItem(R.drawable.xml_crown_filter, ResourceUtils.getString2(R.string.crown_filter), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // secondLevel true keeps the height the filter panel is about to set.
                animateCrown(true, true);
                showFilterPicker();
            }
        }));
        crownMenu.addCrownItem(new CrownSelectFragment.CrownItem(R.drawable.xml_crown_rotate, ResourceUtils.getString2(R.string.crown_rotate), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotate and flip act on the focused slot, so they need a crown prince to be set.
                pieceLayout.getCrownPrince().rotate();
            }
        }));
        crownMenu.addCrownItem(new CrownSelectFragment.CrownItem(R.drawable.xml_crown_flip, ResourceUtils.getString2(R.string.crown_flip), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pieceLayout.getCrownPrince().flip();
            }
        }));

        crownMenu.addCrownItem(new CrownSelectFragment.CrownItem(R.drawable.xml_crown_change, ResourceUtils.getString2(R.string.crown_replace), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replace opens the picker in single mode, so the next pick goes into the focused
                // slot.
                showPhotoPicker(true);
                animateCrown(true, true);
            }
        }));

        crownMenu.addCrownItem(new CrownSelectFragment.CrownItem(R.drawable.xml_crown_delete, ResourceUtils.getString2(R.string.crown_del), new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // removeView returns null when nothing was removed; otherwise any flight still
                // running to that slot is cancelled and its overlay hidden, so no old image stays
                // over the emptied slot.
                PrinceView princeView = posterEditor.removeView(pieceLayout.getCrownPrince());
                if (princeView != null) {
                    ValueAnimator animator = itemAnimators.get(princeView);
                    if (animator != null && animator.isRunning()) {
                        animator.cancel();
                        itemAnimators.remove(princeView);
                    }
                    itemViews.get(princeView).setAlpha(0);
                }
                animateCrown(true, false);
                pieceLayout.clearCrown();
            }
        }));
        crownMenu.refreshCrownItems();
    }

    @Override
    public void onStop() {
        // Both subscriptions are dropped here and rebuilt in onStart, so no download or watermark
        // event reaches a stopped fragment.
        if (crownSubscription != null && !crownSubscription.isUnsubscribed()) {
            crownSubscription.unsubscribe();
        }
        if (watermarkSubscription != null && !watermarkSubscription.isUnsubscribed()) {
            watermarkSubscription.unsubscribe();
        }
        super.onStop();
    }

    public boolean isEditable() {
        return editable;
    }


    /**
     * Only canvas children that are PosterComponent are refreshed; other children are skipped.
     */
    public void refreshPieces() {
        for (int i = 0; i < pieceLayout.getChildCount(); i++) {
            View view = pieceLayout.getChildAt(i);
            if (view instanceof PosterComponent) {
                ((PosterComponent) view).refresh();
            }
        }
    }

    public Bitmap captureCanvas() {
        // Draws the canvas layout's current state into a bitmap through MosaicUtils.
        return MosaicUtils.captureViewBitmap(canvasLayout);
    }

    public Rect getCanvasRect() {
        Rect rect = new Rect();
        // Screen coordinates of the visible part of the canvas.
        canvasLayout.getGlobalVisibleRect(rect);
        return rect;
    }

    public void setCanvasHidden(boolean hidden) {
        // INVISIBLE keeps the canvas's space in the layout, so the views around it do not move.
        canvasLayout.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * On first entry logs the editor-entry events; otherwise flushes a pending edit event. Then
     * grows the bottom panel to 144 dp and, when that ends, shows the action bar, hides the
     * toolbar's parent and shows the title bar, whose back arrow finishes the activity.
     */
    public void showTitleBar(boolean isFirst) {
        doneButton.setText(getString(R.string.upsave));
        if (isFirst) {
            if (isAdded() && getActivity() instanceof BaseActivity) {
                BaseActivity base = (BaseActivity) getActivity();
                base.getTracker().logEvent("Dis_Pos_Edi");
                base.getTracker().logEvent("enterEditor", "Design");
            }
        } else if (!TextUtils.isEmpty(lastAction)) {
            if (isAdded()) {
                // Copying and clearing happen under one lock on AnalyticsKeys.class, the same lock
                // showControlPanel takes, so each pending action is logged at most once.
                synchronized (AnalyticsKeys.class) {
                    String actionCopy = lastAction;
                    lastAction = null;
                    ((BaseActivity) getActivity()).getTracker().logEvent("designSaveItem", actionCopy);
                }
            }
        }
        // e.g. at density 2.0 the panel animates to 288 px.
        animateBottomHeight((int) (144 * density), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showControlPanel();
                ((View) toolbar.getParent()).setVisibility(View.GONE);
                titleBar.setVisibility(View.VISIBLE);
                doneButton.setText(getString(R.string.upsave));
                ImageView back = (ImageView) titleBar.findViewById(R.id.img_back);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
        });
    }

    public void saveAndExit() {
        // Nothing happens while the controller refuses edits.
        if (!posterEditor.canEdit()) {
            return;
        }
        // Focus markers are cleared and labels made unfocusable before the state is packed;
        // enableTextEditing turns label focus back on.
        pieceLayout.clearCrownAndHandles();
        for (SpacingEditText labelView : posterEditor.getLabelViews()) {
            labelView.setFocusable(false);
            labelView.setFocusableInTouchMode(false);
        }
        MaterialAnalyticUtils.recordCount(MaterialAnalyticUtils.CountType.USE, getPostcardViewModel().getCurrentResourceId());
        // The bundle carries the canvas view info, visible slot entities, zero paddings, saver
        // action and poster path, plus text, calendar, background and mask states and the template
        // id, and is routed to the saver screen by deep link.
        Bundle bundle = new Bundle();
        ImageScerActivity.putViewBundle(bundle, canvasLayout);
        bundle.putSerializable("c_layout", pieceLayout.getVisiblePrinceEntities());
        bundle.putFloat("c_innerp", 0.f);
        bundle.putFloat("c_outerp", 0.f);
        bundle.putString("saver_action", PosterExporter.savePosterAuthority);
        bundle.putString("s_poster_path", getPostcardViewModel().getCurrentPosterPath());
        bundle.putSerializable("e_text_sticker", posterEditor.getLabelStates());
        bundle.putSerializable("e_calendar_sticker", posterEditor.getCalendarStates());
        bundle.putSerializable("e_background", posterEditor.getBackgroundState());
        bundle.putSerializable("e_mask", posterEditor.getMaskState());
        bundle.putInt("e_poster_id", host.onTemplateShown().getCurrentResourceId());
        // has_filter is put only when the last filter call had a non-null filter.
        if (this.hasFilter) {
            bundle.putBoolean("has_filter", true);
        }
        DeepLinkRouter.route(getActivity(), DeepLinkRouter.buildUri(BaseAdSaverActivity.saverHandler), bundle);
        // Marks the poster as unchanged once it has been handed to the saver.
        editable = true;
    }

    public boolean isPickerShown() {
        return photoPickerShown;
    }

    private PostcardListViewModel getPostcardViewModel() {
        return host.onTemplateShown();
    }

    @Override
    public Bitmap onTemplateHidden() {
        if (pieceLayout != null) {
            if (pieceLayout.getCrownPrince() == null && posterEditor != null) {
                PrinceView view = posterEditor.findViewWithImage();
                if (view == null || view.getBitmap() == null) {
                } else {
                    return view.getBitmap();
                }
            }
            PrinceView princeView = pieceLayout.getCrownPrince();
            return princeView == null ? null : princeView.getBitmap();
        }
        return null;
    }

    @Override
    public Uri getImageUri() {
        return null;
    }

    @Override
    public ImageEntity getImageEntity2() {
        return pieceLayout.getCrownPrince() == null ? null : pieceLayout.getCrownPrince().getImageEntity();
    }

    @Override
    public Object getExtraSource() {
        return pieceLayout.getCrownPrince() == null ? null : pieceLayout.getCrownPrince();
    }

    @Override
    public Pair<Filter2Proxy, Float> getSelectedFilter() {
        // Filter and strength come from the focused slot; null means no slot is focused.
        return pieceLayout.getCrownPrince() == null ? null : new Pair(pieceLayout.getCrownPrince().getFilter(), pieceLayout.getCrownPrince().getFilterProgress());
    }

    @Override
    public void onFilterApplied(ImageEntity image, Filter2Proxy filter, float progress) {
        // hasFilter follows the latest filter, so choosing no filter clears it; applied filters
        // take the entity-based path in onFilterPreview.
        lastAction = "Filter";
        hasFilter = filter == null ? false : true;
        onFilterPreview(image, filter, progress);
    }

    @Override
    public void onFilterChanging(Object princeView, Filter2Proxy filter, float progress) {
        lastAction = "Filter";
        hasFilter = filter == null ? false : true;
        // Live changes are applied straight to the given slot view rather than looked up by
        // entity.
        applyPieceFilterImmediately(princeView, filter, progress);
    }

    @Override
    public void onFilterPreview(ImageEntity image, Filter2Proxy filter, float progress) {
        Log.e("msc", "entity");
        posterEditor.applyFilter(image, filter, progress);
        editable = false;
        filterChanged = true;
    }

    public void applyPieceFilterImmediately(Object princeView, Filter2Proxy filter, float progress) {
        Log.e("msc", "princeView");
        posterEditor.applyFilterToView(princeView, filter, progress);
        editable = false;
        filterChanged = true;
    }

    @Override
    public void onTemplateClick() {
        ((BaseActivity) getActivity()).getTracker().logEvent("Dis_Pos_Edi_Tem");
        // Each bar button records its feature flag in prefs before opening its panel.
        PrefsUtils.setPosterSign("key_sign_poster_function_template", true);
        showLayoutPicker();
    }

    @Override
    public void onFilterClick() {
        ((BaseActivity) getActivity()).getTracker().logEvent("Dis_Pos_Edi_Fil");
        PrefsUtils.setPosterSign("key_sign_poster_function_filter", true);
        showFilterPicker();
    }

    @Override
    public void onPhotoClick() {
        PrefsUtils.setPosterSign("key_sign_poster_function_photo", true);
        showPhotoPicker(false);
        // Set after the picker opens, so only later selection changes count as photo changes.
        photoPicked = true;
    }

    /**
     * Switches the bottom area to the action bar: flushes the pending edit event, creates the bar
     * once, syncs its mode and lock state, re-enables canvas touch, hides the content panel and
     * restores default positions and height.
     */
    public void showControlPanel() {
        if (!isAdded()) return;

        if (!TextUtils.isEmpty(lastAction)) {
            if (isAdded()) {
                synchronized (AnalyticsKeys.class) {
                    String actionCopy = lastAction;
                    lastAction = null;
                    ((BaseActivity) getActivity()).getTracker().logEvent("designSaveItem", actionCopy);
                }
            }
        }

        titleText.setText(ResourceUtils.getString2(R.string.poster_editor_title_default));
        pickPhotoContainer.setVisibility(View.GONE);
        controlContainer.setVisibility(View.VISIBLE);
        if (controlFragment == null) {
            controlFragment = new PosterEditorBarFragment();
            ((PosterEditorBarFragment) controlFragment).setActionListener(this);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_control, controlFragment);
            // The bar is created once and reused; setBarMode and setItemsLocked then run on each
            // call, which can be before the asynchronous commit has attached it.
            fragmentTransaction.commitAllowingStateLoss();
        }
        ((PosterEditorBarFragment) controlFragment).setBarMode(posterEditor.hasTheme());
        ((PosterEditorBarFragment) controlFragment).setItemsLocked(isLayoutEmpty);
        photoPickerShown = false;
        getActivity().invalidateOptionsMenu();
        currentFragment = controlFragment;
        // Touch goes back to the slots, undoing the picker's intercept and its tap-to-close
        // listener.
        posterEditor.setTouchEnabled(true);
        ((PosterEmperorLayout) pieceLayout).setTouchIntercept(false);
        pieceLayout.setOnTouchListener(null);
        restoreControlPosition();
        hideContent();
        restoreDefaultBottomHeight();
        slideFooterDown();
        // Returning to the bar drops slot focus.
        pieceLayout.clearCrown();
    }

    @Subscribe
    public void galleryUpdated(GalleryUpdatedEvent event) {
        if (!isAdded()) {
            return;
        }

        // Otto delivers on the posting thread, so the work is moved to the UI thread; buckets
        // reload and the selection logic runs as a deselect with no thumb or entity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getPresenter() != null) {
                    getPresenter().refreshBuckets();
                }
                onSelectionChanged(false, null, null);
            }
        });

    }

    /**
     * Shows the gallery in the bottom area. single true is replace mode: at most one pick and an
     * empty selection; false allows one pick per slot and preloads the entities already on the
     * canvas.
     */
    private void showPhotoPicker(boolean single) {
        if (!isAdded()) {
            return;
        }


        photoPickerShown = true;
        titleText.setText(getString(R.string.title_poster_photo));
        // A missing action bar or non-AppCompat activity is only printed, not thrown.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_poster_photo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean needAnimation = false;
        // The first call creates and slides in the gallery and logs entry events; later calls
        // reuse it and request the height animation.
        if (photoPickFragment == null) {
            photoPickFragment = new GalleryFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            fragmentTransaction.replace(R.id.fragment_pick_photo, photoPickFragment);
            fragmentTransaction.commitAllowingStateLoss();
            if (isAdded() && getActivity() instanceof BaseActivity) {
                BaseActivity base = (BaseActivity) getActivity();
                base.getTracker().logEvent("Dis_Pos_Sel");
                base.getTracker().logEvent("enterSelectPhoto", "Design");
            }
            ((PosterEmperorLayout) pieceLayout).setTouchIntercept(true);
            // While picking, the canvas intercepts touches and any tap on it returns to the action
            // bar, consuming the event.
            pieceLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    doneButton.setText(getString(R.string.upsave));
                    showControlPanel();
                    return true;
                }
            });
        } else {
            ((PosterEmperorLayout) pieceLayout).setTouchIntercept(true);
            pieceLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    doneButton.setText(getString(R.string.upsave));
                    showControlPanel();
                    return true;
                }
            });
            needAnimation = true;
        }
        if (galleryPicker != null) {
            galleryPicker.setListener((GalleryView) photoPickFragment);
        } else {
            // The limit equals the slot count: e.g. a four-slot layout allows four picks, and two
            // slots already filled show as two selected.
            ImageSelection selection = SelectionFactory.createLimited(posterEditor.getPrinceCount(), this);
            galleryPicker = new GalleryPresenter(this.getActivity(), (GalleryView) photoPickFragment, selection);
            List<ImageEntity> currentEntities = posterEditor.getFilledEntities();
            selection.replaceAll(currentEntities);
            ((GalleryView) photoPickFragment).updateSelectedCount(currentEntities.size());
            // The shared native bitmaps are released after each reset of the selection.
            BitmapNativeManager.getInstance().releaseAll();
            galleryPresenter = selection;
        }

        if (single) {
            ((MultiImageSelection) galleryPresenter).setMaxCount(1);
            galleryPresenter.replaceAll((List<ImageEntity>) null);
            BitmapNativeManager.getInstance().releaseAll();
            ((GalleryView) photoPickFragment).updateSelectedCount(0);
        } else {
            ((MultiImageSelection) galleryPresenter).setMaxCount(posterEditor.getPrinceCount());
            List<ImageEntity> entities = posterEditor.getFilledEntities();
            galleryPresenter.replaceAll(entities);
            BitmapNativeManager.getInstance().releaseAll();
            ((GalleryView) photoPickFragment).updateSelectedCount(entities.size());
        }

        pickPhotoContainer.setVisibility(View.VISIBLE);
        controlContainer.setVisibility(View.GONE);
        downArrow.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        getActivity().invalidateOptionsMenu();
        // The panel grows to half the screen only when the gallery was reused or the done button
        // already showed the save label.
        if (needAnimation || doneButton.getText().toString().equals(getString(R.string.upsave))) {
            animateBottomHeight(ImageSizes.getScreenHeight() / 2, null);
        }
        currentFragment = photoPickFragment;
        posterEditor.setTouchEnabled(false);
        // The done button now reads next, so its next tap leaves the picker through
        // showTitleBar(false).
        doneButton.setText(getString(R.string.poster_editor_title_next));
    }

    /**
     * The layout list is created once and bound to the shared view model; its download events come
     * back through crownSubscription in onStart.
     */
    private void showLayoutPicker() {
        titleText.setText(getString(R.string.title_poster_layout));
        if (layoutFragment == null) {
            layoutFragment = new PosterListFragment();
            final PosterListFragment layoutPicker = (PosterListFragment) layoutFragment;
            layoutPicker.setViewModel(getPostcardViewModel());
        }
        showContentFragment(layoutFragment);
    }

    private void showFilterPicker() {
        titleText.setText(getString(R.string.title_poster_filter));
        if (filterFragment == null) {
            // The filter panel is created once; when it is already current it is only refreshed,
            // otherwise it slides in as a content panel.
            filterFragment = FilterFragment.newInstance("Poster");
            filterFragment.refresh(null);
        }
        if (currentFragment == filterFragment) {
            filterFragment.refresh(null);
        } else {
            showContentFragment(filterFragment);
        }
    }

    /**
     * Raises the arrow above the panel, sizes the bottom to the option strip plus the panel, hides
     * the bar and slides the panel back to 0; animating clears when the slide ends, and the filter
     * panel refreshes then.
     */
    private void showContentPanel() {
        slideFooterUp();
        // e.g. a 60 px option strip plus a 400 px panel gives a 460 px bottom.
        setBottomPanelHeight((int) ResourceUtils.getDimension2(R.dimen.edit_expandpanel_option_height) + contentContainer.getHeight(), null);
        hideControls();
        restoreContentPosition(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                if (currentFragment == filterFragment) {
                    filterFragment.refresh(null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
        });
    }

    /**
     * A fragment already in the container just replays the slide-in; a new one is swapped in, then
     * waits for the container to be laid out with a height.
     */
    private void showContentFragment(Fragment fragment) {
        pickPhotoContainer.setVisibility(View.GONE);
        controlContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.VISIBLE);
        downArrow.setVisibility(View.VISIBLE);
        if (fragmentManager.findFragmentById(R.id.layout_content_ex) == fragment) {
            showContentPanel();
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.layout_content_ex, fragment);
            // commit(), unlike the other transactions here, throws IllegalStateException if the
            // activity has already saved its state.
            fragmentTransaction.commit();
            photoPickerShown = false;
            getActivity().invalidateOptionsMenu();
            // The listener is added after a post, so it sees the layout pass that includes the new
            // fragment.
            contentContainer.post(new Runnable() {
                @Override
                public void run() {
                    layoutChangeListener = new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (!animating) {
                                float viewHeight = contentContainer.getHeight();
                                // Passes with zero height are ignored and the listener stays; on
                                // the first sized pass the panel is pushed down by its height,
                                // e.g. 400 px, and slid back to 0.
                                if (viewHeight == 0.f) return;
                                animating = true;
                                contentContainer.removeOnLayoutChangeListener(this);
                                contentContainer.setTranslationY(viewHeight);
                                showContentPanel();
                            }
                        }
                    };
                    contentContainer.addOnLayoutChangeListener(layoutChangeListener);
                }
            });
        }
        currentFragment = fragment;
        // Content panels leave the canvas interactive, unlike the picker.
        posterEditor.setTouchEnabled(true);
        ((PosterEmperorLayout) pieceLayout).setTouchIntercept(false);
        pieceLayout.setOnTouchListener(null);
    }


    /**
     * Null views are ignored; otherwise the keyboard for the view's window is hidden and the view
     * loses focus.
     */
    private void hideKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) PotoApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.clearFocus();
        }
    }

    @Override
    public GalleryPresenter getPresenter() {
        return galleryPicker;
    }

    @Override
    public void onSelectionChanged(boolean selected, View thumb, ImageEntity entity) {
        if (photoPicked) {
            photoChanged = true;
        }

        if (posterEditor != null) {
            if (!selected) {
                PrinceView view = posterEditor.removeByEntity(entity);
                if (view != null) {
                    ValueAnimator oldAnimator = itemAnimators.get(view);
                    if (oldAnimator != null && oldAnimator.isRunning()) {
                        oldAnimator.cancel();
                        itemAnimators.remove(view);
                    }
                    itemViews.get(view).setAlpha(0);
                }
            } else {
                // The focused slot wins, so replace mode refills it.
                PrinceView target = pieceLayout.getCrownPrince() != null ? pieceLayout.getCrownPrince() : posterEditor.findEmptyView();
                if (target == null) {
                    return;
                }
                if (thumb != null) {
                    // A flight still running to this slot is cancelled and its overlay hidden
                    // before the new one starts.
                    ValueAnimator oldAnimator = itemAnimators.get(target);
                    if (oldAnimator != null && oldAnimator.isRunning()) {
                        oldAnimator.cancel();
                        itemAnimators.remove(target);
                        itemViews.get((target)).setAlpha(0);
                    }
                    // Binding happens before the flight, so the slot already belongs to this
                    // entity while the image is in transit.
                    posterEditor.bindEntity(target, entity);
                    final Bitmap bitmap;
                    Rect rect0 = new Rect();
                    thumb.getGlobalVisibleRect(rect0);
                    // Clearing the bitmap leaves the slot empty during the flight.
                    target.setBitmap(null);
                    final Rect srcRect = new Rect();
                    thumb.getGlobalVisibleRect(srcRect);
                    Rect rootRect = new Rect();
                    rootLayout.getGlobalVisibleRect(rootRect);
                    // The thumb rect becomes relative to rootLayout, the overlay's parent: e.g. a
                    // global top of 1275 with the root at 75 gives 1200.
                    srcRect.left -= rootRect.left;
                    srcRect.right -= rootRect.left;
                    srcRect.top -= rootRect.top;
                    srcRect.bottom -= rootRect.top;
                    // The slot's path rect is shifted by the slot view's global origin into screen
                    // coordinates.
                    Rect rect = target.getCurrentPathRect();
                    Rect rect2 = new Rect();
                    target.getGlobalVisibleRect(rect2);
                    rect.left += rect2.left;
                    rect.right += rect2.left;
                    rect.top += rect2.top;
                    rect.bottom += rect2.top;
                    // The bitmap comes from the first child ImageView of the thumb cell, so the
                    // thumb must be a ViewGroup holding a BitmapDrawable there.
                    if (((BitmapDrawable) ((ImageView) ((ViewGroup) thumb).getChildAt(0)).getDrawable()) != null && ((BitmapDrawable) ((ImageView) ((ViewGroup) thumb).getChildAt(0)).getDrawable()).getBitmap() != null) {
                        bitmap = ((BitmapDrawable) ((ImageView) ((ViewGroup) thumb).getChildAt(0)).getDrawable()).getBitmap();
                    } else {
                        bitmap = null;
                    }
                    if (bitmap != null) {
                        final PrinceView finalView = target;
                        ValueAnimator animator = animateItemToCanvas(srcRect, rect, bitmap, itemViews.get(target), new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Loading at the end puts the real image into the slot as the
                                // overlay disappears.
                                posterEditor.loadImage(entity, finalView, bitmap);
                                itemAnimators.remove(finalView);
                            }
                        });
                        itemAnimators.put(target, animator);
                    } else {
                        // Without a bitmap the slot loads directly, with no flight.
                        posterEditor.loadImage(entity, target, null);
                        itemAnimators.remove(target);
                    }
                } else {
                    posterEditor.loadImage(entity, target, null);
                }
            }

            getActivity().invalidateOptionsMenu();
            // Any handled selection change counts as an edit; the early return above skips this
            // when no slot could take the pick.
            editable = false;
        }
    }

    /**
     * Flies the overlay over 450 ms from srcRect (root-relative) to dstRect (screen coordinates),
     * moving position and size linearly; on a normal end it calls l and hides the overlay, on
     * cancel it does neither.
     */
    private ValueAnimator animateItemToCanvas(final Rect srcRect, final Rect dstRect, final Bitmap bitmap,
                                              final ImageView view, final AnimatorListenerAdapter l) {
        Log.d("startUpdate", "dstRect :" + dstRect.toShortString());
        final ImageView target = view;
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) target.getLayoutParams();
        target.setImageBitmap(bitmap);
        // A top-left pivot makes the translation place the overlay's corner, with size changes
        // growing right and down.
        target.setPivotY(0);
        target.setPivotX(0);
        target.setTranslationX(srcRect.left);
        target.setTranslationY(srcRect.top);
        Rect rootRect = new Rect();
        rootLayout.getGlobalVisibleRect(rootRect);
        final float tXChnage = dstRect.left - srcRect.left;
        // Subtracting the root's top turns the destination into root coordinates. E.g. src
        // (100,1200) 200×200, dst (40,300) 500×400, root top 75: at 0.5 the overlay is at (70,
        // 712.5) and 350×300; at 1 it is at (40, 225) and 500×400.
        final float tYChnage = dstRect.top - srcRect.top - rootRect.top;
        final float wFactor = dstRect.height() - srcRect.height();
        final float hFactor = dstRect.width() - srcRect.width();
        target.setAlpha(1);
        ValueAnimator translateAnimator = ValueAnimator.ofFloat(0, 1);
        translateAnimator.setDuration(450);
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float per = (float) animation.getAnimatedValue();
                // Caps the fraction at 1, so an overshooting value cannot push the overlay past
                // its target.
                if (per > 1) {
                    per = 1;
                }
                target.setTranslationX(srcRect.left + tXChnage * per);
                target.setTranslationY(srcRect.top + tYChnage * per);
                lp.width = (int) (srcRect.width() + hFactor * per);
                lp.height = (int) (srcRect.height() + wFactor * per);
                target.setLayoutParams(lp);
            }
        });

        translateAnimator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationCancel before onAnimationEnd, so this flag keeps a
            // cancelled flight from loading its image or hiding an overlay that a newer flight to
            // the same slot is now using.
            private boolean cancelled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    if (l != null) {
                        l.onAnimationEnd(animation);
                    }
                    target.setAlpha(0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }
        });
        translateAnimator.start();
        return translateAnimator;
    }


    @Subscribe
    public void themeChanged(ThemeHolder holder) {
        // ThemeManager receives the theme either way; a theme with no id makes the controller
        // resync its states instead of applying it.
        Theme theme = holder.getTheme();
        ThemeManager.getInstance().applyTheme(theme);
        if (theme.getThemeId() == null) {
            posterEditor.syncStates();
        } else {
            posterEditor.applyTheme(holder.getTheme());
        }
        lastAction = "Theme";
        editable = false;
        themeApplied = true;
    }


    //边框高度变化
    private void animateBottomHeight(final int height, final AnimatorListenerAdapter l) {
        // Animates from the layout params height, not the measured height, to the target, relaying
        // out the canvas each frame; at the end it calls l, installs the edit-area tap handler
        // again and re-sets label params to force a new layout.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        ValueAnimator heightAnimator = ValueAnimator.ofInt(lp.height, height);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int ad = (int) animation.getAnimatedValue();
                lp.height = ad;
                bottomLayout.setLayoutParams(lp);
                pieceLayout.requestLayout();
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (l != null) {
                    l.onAnimationEnd(animation);
                }
                // Tapping the edit area leaves the picker through showTitleBar(false), or
                // otherwise returns to the action bar.
                editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentFragment == photoPickFragment) {
                            showTitleBar(false);
                        } else {
                            showControlPanel();
                        }
                    }
                });
                try {
                    for (SpacingEditText spacingEditText : posterEditor.getLabelViews()) {
                        spacingEditText.setLayoutParams(spacingEditText.getLayoutParams());
                    }
                } catch (Exception e) {
                    // A failure while re-setting label params is only printed; the canvas still
                    // relayouts.
                    e.printStackTrace();
                }
                pieceLayout.requestLayout();
                pieceLayout.invalidate();
            }
        });
        heightAnimator.setInterpolator(interpolator);
        heightAnimator.setDuration(animDuration).start();
    }

    /**
     * Rebuilds the overlay views after the controller reloads the current bundle's slots and
     * updates the canvas ratio.
     */
    private void refreshItemViews() {
        if (!isAdded()) {
            return;
        }

        if (itemViews != null) {
            for (Map.Entry<PrinceView, ImageView> entry : itemViews.entrySet()) {
                // Old overlays leave rootLayout before the map is replaced, so none are left
                // behind.
                rootLayout.removeView(entry.getValue());
            }
        }
        List<PrinceView> shouldShowViews = posterEditor.reload();
        // The canvas keeps the poster's design shape, as the saved poster does. A template whose
        // files are gone has no bundle: reload gives no list, and its layout is treated as empty.
        PosterBundle bundle = getPostcardViewModel().currentSelectedBundle();
        if (bundle != null) {
            // e.g. a width of "1080" and a height of "1920" give 0.5625; a non-numeric value
            // throws NumberFormatException.
            canvasLayout.setRatio(Double.parseDouble(bundle.getWidth()) / Double.parseDouble(bundle.getHeight()));
        }
        // An empty or missing slot list leaves no overlays, flags the layout empty and shows the
        // title bar and action bar at once, since there is nothing to pick.
        if (shouldShowViews == null || shouldShowViews.size() == 0) {
            shouldShowViews = new ArrayList<>();
            isLayoutEmpty = true;
            showTitleBar(false);
        } else {
            isLayoutEmpty = false;
        }
        itemViews = new HashMap<>();
        for (PrinceView to : shouldShowViews) {
            // Each overlay is added to rootLayout hidden and center-cropped.
            ImageView imageView = new ImageView(getContext());
            rootLayout.addView(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAlpha(0);
            itemViews.put(to, imageView);
        }
        // Checked again before the cast below, which needs a MainBaseActivity host.
        if (!isAdded()) {
            return;
        }
        ((MainBaseActivity) getActivity()).postDelayedOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    // 200 ms later the labels re-set their params and the canvas relayouts and
                    // redraws.
                    for (SpacingEditText spacingEditText : posterEditor.getLabelViews()) {
                        spacingEditText.setLayoutParams(spacingEditText.getLayoutParams());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pieceLayout.requestLayout();
                pieceLayout.invalidate();
            }
        }, 200);
    }

// ==============================浮动画==============================

    void restoreControlPosition() {
        // Slides the bar back to 0 only when it is offset; hideControls below only starts from 0,
        // so repeated calls do not restart either animation.
        if (controlContainer.getTranslationY() != 0f) {
            ValueAnimator restoreAnimator = ValueAnimator.ofFloat(controlContainer.getTranslationY(), 0);
            restoreAnimator.setDuration(animDuration);
            restoreAnimator.setInterpolator(interpolator);
            restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float yOffset = (float) animation.getAnimatedValue();
                    controlContainer.setTranslationY(yOffset);
                }
            });
            restoreAnimator.start();
        }
    }

    void hideControls() {
        if (controlContainer.getTranslationY() == 0f) {
            ValueAnimator restoreAnimator = ValueAnimator.ofFloat(0, controlContainer.getHeight());
            restoreAnimator.setDuration(animDuration);
            restoreAnimator.setInterpolator(interpolator);
            restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float yOffset = (float) animation.getAnimatedValue();
                    controlContainer.setTranslationY(yOffset);
                }
            });
            restoreAnimator.start();
        }
    }

    void restoreContentPosition(final AnimatorListenerAdapter l) {
        float oldHeight = contentContainer.getTranslationY();
        // l is only attached to a running animation, so with no offset it is never called and the
        // caller's end work is skipped.
        if (oldHeight != 0f) {
            ValueAnimator animator = ValueAnimator.ofFloat(oldHeight, 0);
            animator.setDuration(animDuration);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float yOffset = (float) animation.getAnimatedValue();
                    contentContainer.setTranslationY(yOffset);
                }
            });
            if (l != null) {
                animator.addListener(l);
            }
            animator.start();
        }
    }

    void hideContent() {
        // Pushes the panel down by its height only from 0, so repeated calls do not restart it.
        if (contentContainer.getTranslationY() == 0f) {
            ValueAnimator restoreAnimator = ValueAnimator.ofFloat(0, contentContainer.getHeight());
            restoreAnimator.setDuration(animDuration);
            restoreAnimator.setInterpolator(interpolator);
            restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float yOffset = (float) animation.getAnimatedValue();
                    contentContainer.setTranslationY(yOffset);
                }
            });
            restoreAnimator.start();
        }
    }

    void setBottomPanelHeight(final float targetHeight, final AnimatorListenerAdapter l) {
        // Starts from the measured height; when it already equals the target nothing animates and
        // l is never called.
        float originHeight = bottomLayout.getHeight();

        if (originHeight != targetHeight) {
            ValueAnimator animator = ValueAnimator.ofFloat(originHeight, targetHeight);
            animator.setDuration(animDuration);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                    lp.height = (int) value;
                    bottomLayout.setLayoutParams(lp);
                    pieceLayout.requestLayout();
                    pieceLayout.invalidate();
                }
            });
            if (l != null) {
                animator.addListener(l);
            }
            animator.start();
        }
    }

    void restoreDefaultBottomHeight() {
        // Returns the bottom panel to the menuHeight dimension.
        setBottomPanelHeight(menuHeight, null);
    }

    void slideFooterUp() {
        // Moves the arrow up by the content panel's height (a negative translation), starting from
        // its current offset value.
        float targetHeight = contentContainer.getHeight();
        ValueAnimator animator = ValueAnimator.ofFloat(downArrow.getTranslationY(), targetHeight);
        animator.setDuration(animDuration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float height = (float) animation.getAnimatedValue();
                downArrow.setTranslationY(-height);
            }
        });
        animator.start();
    }

    void slideFooterDown() {
        // Moves the arrow down by its own height, from its current offset.
        ValueAnimator animator = ValueAnimator.ofFloat(downArrow.getTranslationY(), downArrow.getHeight());
        animator.setDuration(animDuration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float height = (float) animation.getAnimatedValue();
                downArrow.setTranslationY(height);
            }
        });
        animator.start();
    }

    public void enableTextEditing() {
        // Makes the text labels focusable again after saveAndExit made them unfocusable.
        for (SpacingEditText labelView : posterEditor.getLabelViews()) {
            labelView.setFocusable(true);
            labelView.setFocusableInTouchMode(true);
        }
    }
}
