/*
 * Runs a pinboard editor in which the photos passed to start() become ImagePinView children of a
 * StickerParentLayout on a canvas sized to a chosen aspect ratio, next to image stickers and text
 * stickers. Two horizontal tool rows open bottom panels by swapping fragments in one container,
 * and shared ValueAnimators slide the panel, app bar, tool rows and board. Confirm keeps a panel's
 * edits; cancel restores the snapshot taken when the panel opened. StickerChangedEvent on the bus
 * reports focus changes and picks which panel appears. One PinState holds the background (colours,
 * texture, blur) and the nine-slot image list; restoreImagePins creates it and must run before
 * applyTexture2 in initListeners.
 */
package com.LorreLio.potobase.pinboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.BaseAdSaverActivity;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.config.AnalyticsKeys;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.activity.NewTextStickerActivity;
import com.LorreLio.potobase.editor.listener.AdjustListener;
import com.LorreLio.potobase.editor.listener.FontSelectListener;
import com.LorreLio.potobase.editor.listener.StickerInfoListener;
import com.LorreLio.potobase.editor.listener.ToolStateListener;
import com.LorreLio.potobase.editor.fragment.CollageFilterFragment;
import com.LorreLio.potobase.editor.fragment.FilterFragment;
import com.LorreLio.potobase.editor.fragment.SpacingFragment;
import com.LorreLio.potobase.editor.fragment.StickerEditFragment3;
import com.LorreLio.potobase.editor.fragment.StickerPickerFragment;
import com.LorreLio.potobase.editor.fragment.TextStickerEditFragment2;
import com.LorreLio.potobase.editor.fragment.TypefaceFragment;
import com.LorreLio.potobase.editor.utils.BitmapNativeManager;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.FontDir;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.entity.StickerImageInfoBundle;
import com.LorreLio.potobase.entity.StickerParentEntity;
import com.LorreLio.potobase.entity.TextureEntity;
import com.LorreLio.potobase.event.BusProvider;
import com.LorreLio.potobase.event.StickerChangedEvent;
import com.LorreLio.potobase.event.ValueHolder;
import com.LorreLio.potobase.newcollage.CollageSavedEvent;
import com.LorreLio.potobase.newcollage.view.BackgroundFragment;
import com.LorreLio.potobase.newcollage.view.BorderFragment;
import com.LorreLio.potobase.newcollage.view.CollageSlots;
import com.LorreLio.potobase.newcollage.view.CustomColorFragment;
import com.LorreLio.potobase.newcollage.view.FilterBinding;
import com.LorreLio.potobase.newcollage.view.widget.emperor.QueenView;
import com.LorreLio.potobase.newcollage.thumb.ThumbnailLoader;
import com.LorreLio.potobase.pinboard.activity.PinBoardSelectPhotoActivity;
import com.LorreLio.potobase.service.PinImageExporter;
import com.LorreLio.potobase.utils.AsyncLoader;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.blur.BlurUtils;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.utils.newsvg.SvgLayout;
import com.LorreLio.potobase.widget.RatioLayout;
import com.LorreLio.potobase.widget.hsvpicker.ColorPickerFragment;
import com.LorreLio.potobase.widget.hsvpicker.HSVPickerListener;
import com.LorreLio.potobase.widget.pieceview.ImagePinView;
import com.LorreLio.potobase.widget.pieceview.PinInitEntity;
import com.LorreLio.potobase.widget.pieceview.StickerFocusHelper;
import com.LorreLio.potobase.widget.pieceview.StickerHandler;
import com.LorreLio.potobase.widget.pieceview.StickerView;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.LorreLio.potobase.widget.roundedimageview.RoundedImageView;
import com.LorreLio.potobase.widget.stickertext.StickerEditText;
import com.LorreLio.potobase.widget.stickertext.StickerParentLayout;
import com.LorreLio.potobase.widget.stickertext.TextSticker_old;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PinBoardActivity extends BaseActivity implements StickerInfoListener,
        FontSelectListener, ToolStateListener,
        AdjustListener, FilterFragment.EditorCallback, StickerPickerFragment.StickerPickerListener,
        BackgroundFragment.BackgroundCallback, CustomColorFragment.ColorCallback,
        PinLayoutFragment.LayoutListener, HSVPickerListener, TextSticker_old.MenuOpenListener
{
	/**
	 * Read once when the class loads. layoutHeadHeight is how far animatePanelTo lifts the board
	 * while a panel is open.
	 */
	private static final int layoutHeadHeight = ResourceUtils.getDimensionPixelSize(R.dimen.layout_head_height);
	private static final int editToolbarHeight = ResourceUtils.getDimensionPixelSize(R.dimen.edit_toolbar_height);
	/**
	 * Fragments that showFragment2 has added to fragment_container, in the order they were added.
	 * It hides every entry except the one being shown, and it removes an entry before re-adding
	 * it, so no fragment appears twice.
	 */
	private List<Fragment> addedFragments = new ArrayList<>();

	private View confirmButton, cancelButton;

	/**
	 * Each PanelParams pairs the expand panel with a height. showPanel copies that height into the
	 * fragment container, and showColorPicker uses the hsv height for its own container.
	 */
	private PanelParams filterPanelParams;
	private PanelParams hsvPanelParams;
	private PanelParams defaultPanelParams;

	private PanelParams stickerEditParams;
	private PanelParams backgroundPanelParams;
	private PanelParams textStickerEditParams;
	private PanelParams textTypeParams;
	private PanelParams panelWithProgressParams;

	private PanelParams panelNoProgressParams;
	/**
	 * The PanelParams last passed to showPanel.
	 */
	private PanelParams currentPanel;
	/**
	 * Set while the colour picker is open. onStateChanged clears it and builds a fresh sticker
	 * picker whenever it was set.
	 */
	private boolean isHsvPickerShown;
	private FrameLayout hsvContainer;
	private View bcBgContainer;
	private ColorPickerFragment hsvPickerFragment;
	/**
	 * Makes finishEditing's cleanup and finish() run only on the first call.
	 */
	private boolean isSaving;
	/**
	 * Set by showPanel and showEditorAnimated, cleared by hidePanel and hideEditorAnimated.
	 * onBackPressed reads it to send Back to onCancelEdit.
	 */
	private boolean isEditing;
	/**
	 * True after showStickerFrame slides the sticker picker in and false after hideStickerFrame.
	 * onBackPressed closes the frame first while it is true.
	 */
	private boolean isStickerFrameHidden;

	/**
	 * The fragment whose confirm and cancel rules apply. onConfirmEdit and onCancelEdit branch on
	 * its type, and it is null while no panel is open.
	 */
	private Fragment currentFragment;
	private TextStickerEditFragment2 textFragment;

	private StickerEditFragment3 stickerFragment;
	private StickerPickerFragment stickerFragmentAlt;
	private FragmentManager fragmentManager;

	private View fragmentContainer;
	private View rootView;
	private QueenView queenView;

	private View pinboardLayout;
	private View appBarLayout;
	private TextView titleView;

	private View stickerFrame;
	private StickerParentLayout focusParent;
	private RecyclerView editToolsRecycler;
	private int textColor;
	private RecyclerView imageToolsRecycler;
	/**
	 * Spacing values restored by cancelling the spacing panel and overwritten with the live values
	 * on confirm.
	 */
	private int savedWordSpacing;
	private int savedLineSpacing;
	private View expandPanel;
	private int panelBottomHeight;

	/**
	 * Reflects only the most recent filter preview: true when that preview had a non-null filter.
	 * saveEditedImage then adds has_filter to the bundle.
	 */
	private boolean hasFilter = false;
	private boolean isStickerTextMode;
	/**
	 * Initial index for the next StickerPickerFragment; onStateChanged hands it over and resets it
	 * to -1.
	 */
	private int pendingStickerIndex = -1;

	private int wordSpacing;
	private int lineSpacing;
	private int firstMenuOpenUnused;
	/**
	 * Font of the focused text sticker when the typeface panel opened. Cancelling that panel puts
	 * it back.
	 */
	private FontDir fontDir;
	private RatioLayout canvasLayout;
	private int ratioType = SvgLayout.RATIO_4_3;
	/**
	 * Save action behind the menu item: onSafeClick starts saveEditedImage and then logs the save
	 * event with the class's simple name.
	 */
	private SafeClickListener clickListener = new SafeClickListener()
	{
		@Override
		public void onSafeClick(View v)
		{
			saveEditedImage();
			EventTracker.create2(self).logEvent(AnalyticsKeys.SAVE_CLICK, getClass().getSimpleName());
		}
	};
	/**
	 * Duration in milliseconds for every panel, frame and picker animation here.
	 */
	private long animDuration = 300;
	private ValueAnimator showAnimator;
	private ValueAnimator hideAnimator;
	private ValueAnimator moveAnimator;
	private Interpolator animInterpolator = new DecelerateInterpolator(2);
	/**
	 * Shared by all update listeners; it holds the last fraction delivered by whichever animator
	 * ran last.
	 */
	private float animFraction;
	private final int pinboardDelay = 1500;
	private StickerView stickerView;
	private StickerEditText stickerEditText;
	private Filter2Proxy filterProxy;
	private float filterProgress;
	/**
	 * Filled by showFilterPanel when no pin is focused: one filter/progress pair per ImagePinView,
	 * in child order. Cancel walks the children in the same order to restore them, so pins must
	 * not be added or removed while the filter panel is open.
	 */
	private List<Pair<Filter2Proxy, Float>> filterList;
	private CollageFilterFragment filterFragment;
	/**
	 * Picasso keeps Targets only weakly, so each pending Target is held here until its load
	 * succeeds or fails. Otherwise it could be collected before delivery.
	 */
	private List<Target> pendingTargets = new ArrayList<>();
	/**
	 * Runs blur jobs off the UI thread; each new background blur request goes through setRequest
	 * on this one loader.
	 */
	private AsyncLoader blurTaskRunner = new AsyncLoader();
	/**
	 * Background snapshot taken by showBackgroundPanel. savedIsColor holds the blur flag, not a
	 * colour flag. onCancelEdit restores from these three fields and resetFilterState clears them.
	 */
	private boolean savedIsColor = false;
	private int[] savedColors = null;
	private TextureEntity savedTexture = null;
	private CollageSlots imageCollage;
	/**
	 * Fragment that onColorPicked re-shows through the background fragment when the colour picker
	 * closes, and that resetFilterState removes.
	 */
	private Fragment pendingFragment;
	private ThumbnailLoader collageRenderer;
	private HeaderViewHolder headerHolder;
	private PinLayoutFragment pinboardLayoutFragment;
	private PinBackgroundFragment pinboardBackgroundFragment;

	private PinState pinState;
	/**
	 * Set when a panel opens or an edit tool is tapped. confirmExit shows the discard dialog only
	 * while it is true.
	 */
	private boolean hasPendingChanges = false;

	/**
	 * Copies the list into an ArrayList so it can go into the bundle as a Serializable under
	 * "pinboardlist", the key restoreImagePins reads. A Service context has no task of its own, so
	 * Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from it.
	 */
	public static void start(Context context, List<ImageEntity> picList)
	{
		Intent starter = new Intent(context, PinBoardActivity.class);

//        add bundle
		Bundle bundle = new Bundle();
		ArrayList<ImageEntity> selected = new ArrayList<>();
		selected.addAll(picList);
		bundle.putSerializable("pinboardlist", selected);
		starter.putExtras(bundle);

		if (context instanceof Service)
		{
			starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(starter);
	}

	@Override
	protected void initViews()
	{
		setContentView(R.layout.activity_pinboard);
	}

	/**
	 * Binds every view field used later. initListeners dereferences these fields directly, so all
	 * of these ids must exist in activity_pinboard.
	 */
	@Override
	protected void initData()
	{
		titleView = (TextView) findViewByRes(R.id.main_panel_title);
		fragmentContainer = findViewByRes(R.id.fragment_container);
		appBarLayout = findViewByRes(R.id.app_bar_layout);
		pinboardLayout = findViewByRes(R.id.pinboardlayout);

		focusParent = (StickerParentLayout) findViewByRes(R.id.focusparent);
		canvasLayout = (RatioLayout) findViewByRes(R.id.canvaslayout);

		queenView = (QueenView) findViewByRes(R.id.queenview);
		editToolsRecycler = (RecyclerView) findViewByRes(R.id.edit_tools_recycler_view);
		imageToolsRecycler = (RecyclerView) findViewByRes(R.id.image_tools_recycler_view);
		expandPanel = findViewByRes(R.id.expand_panel);
		stickerFrame = findViewByRes(R.id.sticker_frame_layout);
		bcBgContainer = findViewByRes(R.id.bc_bg_container);
		hsvContainer = (FrameLayout) findViewByRes(R.id.fragment_container_no_anim_hsv);
		confirmButton = findViewByRes(R.id.expandPanel_confirm);
		cancelButton = findViewByRes(R.id.expandPanel_cancel);
		rootView = findViewByRes(R.id.root_view);
	}

	@Override
	protected void initListeners()
	{
		// Must be set before any panel opens, because showFragment2 commits through this manager.
		fragmentManager = getSupportFragmentManager();

		pinboardLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StickerFocusHelper.clearFocus();
			}
		});

		// Matches the canvas ratio to the board once the board has a size. If it is already
		// measured, ratio = width / height, e.g. 1080 × 1440 gives 0.75. Otherwise a global layout
		// listener waits for a non-zero size, sets the ratio once and removes itself.
		postOnUi(new Runnable()
		{
			@Override
			public void run()
			{
				if (pinboardLayout.getWidth() > 0 && pinboardLayout.getHeight() > 0)
				{
					canvasLayout.setRatio(1f * pinboardLayout.getWidth() / pinboardLayout.getHeight());
				} else
				{
					ViewTreeObserver observer = pinboardLayout.getViewTreeObserver();
					if (observer.isAlive())
					{
						observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
						{
							@Override
							public void onGlobalLayout()
							{
								if (pinboardLayout.getWidth() > 0 && pinboardLayout.getHeight() > 0)
								{
									canvasLayout.setRatio(1f * pinboardLayout.getWidth() / pinboardLayout.getHeight());


									// removeOnGlobalLayoutListener exists only from API 16; older
									// devices need the deprecated removeGlobalOnLayoutListener to
									// detach the same listener.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
									{
										pinboardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									} else
									{
										pinboardLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									}
								}
							}
						});
					}
				}
			}
		});

		// A tap on empty board space clears sticker focus; invalidate redraws the parent so the
		// cleared focus shows at once.
		focusParent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StickerFocusHelper.clearFocus();
				focusParent.invalidate();
			}
		});

		// Creates pinState and adds the intent's photos. It has to come before applyTexture2
		// below, which writes into pinState.
		restoreImagePins();

		panelNoProgressParams = new PanelParams(expandPanel, ResourceUtils.getDimensionPixelSize(R.dimen.pinboard_panel_without_progress_height));
		hsvPanelParams = new PanelParams(expandPanel, ResourceUtils.getDimensionPixelSize(R.dimen.hsv_picker_layout_height));
		panelWithProgressParams = new PanelParams(expandPanel, ResourceUtils.getDimensionPixelSize(R.dimen.pinboard_panel_with_progress_height));
		filterPanelParams = new PanelParams(expandPanel, ResourceUtils.getDimensionPixelSize(R.dimen.pinboard_panel_with_progress_height));

		// Uses the full screen height.
		defaultPanelParams = new PanelParams(expandPanel, ScreenUtil.getScreenHeight());

		stickerEditParams = new PanelParams(expandPanel, ResourceUtils.getDimensionPixelSize(R.dimen.pinboard_sticker_edit_height));
		backgroundPanelParams = new PanelParams(expandPanel, ResourceUtils.getDimensionPixelSize(R.dimen.pinboard_panel_without_progress_height));
		textTypeParams = new PanelParams(expandPanel, ResourceUtils.getDimensionPixelSize(R.dimen.pinboard_text_type_height));
		textStickerEditParams = new PanelParams(expandPanel, ResourceUtils.getDimensionPixelSize(R.dimen.pinboard_text_sticker_edit_height));


		editToolsRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		editToolsRecycler.setAdapter(new EditToolsAdapter());
		imageToolsRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		imageToolsRecycler.setAdapter(new ImageToolsAdapter());
		// Starting background is a plain fill with the same colour at both ends, recorded in
		// pinState.bgColors. The background panel's snapshot and onTemplateShown start from this
		// value.
		applyTexture2(null, new int[]{Color.rgb(0xeb, 0xd9, 0xe8), Color.rgb(0xeb, 0xd9, 0xe8)});


		// Debounced, so a quick double tap does not confirm twice.
		confirmButton.setOnClickListener(new DebouncedClickListener()
		{
			@Override
			public void onDebouncedClick(View v)
			{
				onConfirmEdit();
			}
		});
		cancelButton.setOnClickListener(new DebouncedClickListener()
		{
			@Override
			public void onDebouncedClick(View v)
			{
				onCancelEdit();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCancelEdit();
			}
		});

		// A tap on the root view closes any open panel and clears focus through hidePanel.
		rootView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeEditor();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bravecollage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The save item goes through the same listener as other save triggers, so it gets the same
		// click filtering and the same analytics event.
		if (id == R.id.action_save)
		{
			clickListener.onClick(null);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clears focus first. The 150 ms delay lets the unfocused canvas redraw before putViewBundle
	 * captures it, and isFinishing is checked again in case the activity closed during the wait.
	 */
	private void saveEditedImage()
	{
		if (isFinishing())
			return;
		StickerFocusHelper.clearFocus();

		postDelayedOnUi(new Runnable()
		{
			public void run()
			{
				if (isFinishing())
					return;
				final Bundle b = new Bundle();
				// putViewBundle puts a picture of the canvas into b: a key under "scer_picid" for
				// ImageScerActivity.bitmapCache when non-empty, or else the bitmap itself under
				// "scer_pic". Both paths are tried so either form can be written to disk.
				ImageScerActivity.putViewBundle(b, canvasLayout);

				String picId = b.getString("scer_picid");
				Bitmap bitmap = null;
				if (!TextUtils.isEmpty(picId))
				{
					bitmap = ImageScerActivity.bitmapCache.get(picId);
				} else
				{
					try
					{
						bitmap = b.getParcelable("scer_pic");
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				if (bitmap != null)
				{
					final Bitmap copy;
					// Bitmap.copy returns a new immutable ARGB_8888 bitmap, or null if it cannot
					// allocate one. The worker thread compresses this copy, not the cached bitmap.
					// A null copy skips the file write, but the bundle is still routed.
					copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
					if (copy != null)
					{
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									// JPEG at quality 100 into a temp file. finally closes the
									// stream even if compress throws. Nothing ties this thread to
									// the deep-link routing below, so the file write and the
									// routing run at the same time.
									File tempFile = PhotoFileManager.getInstance().getTempFile();
									FileOutputStream out = new FileOutputStream(tempFile);
									try
									{
										copy.compress(Bitmap.CompressFormat.JPEG, 100, out);
									} finally
									{
										out.close();
									}
									// Posted only after compress returns. An IOException
									// skips the event.
									BusProvider.getInstance().post(new CollageSavedEvent(copy));
								} catch (IOException e)
								{
									e.printStackTrace();
								}
							}
						}).start();
					}
				}

				// Walks the board's children in z-order and turns each photo pin, image sticker
				// and text sticker into its entity. has_sticker is set only when at least one
				// non-photo sticker exists; other child types are skipped.
				ArrayList<StickerParentEntity> stickers = new ArrayList<>();
				for (int i = 0; i < focusParent.getChildCount(); i++)
				{
					StickerParentEntity entity = null;
					View view = focusParent.getChildAt(i);
					if (view instanceof ImagePinView)
					{
						entity = ((ImagePinView) view).toEntity();
					} else if (view instanceof StickerView)
					{
						entity = ((StickerView) view).toEntity();
						b.putBoolean("has_sticker", true);
					} else if (view instanceof TextSticker_old)
					{
						entity = ((TextSticker_old) view).toEntity();
						b.putBoolean("has_sticker", true);
					}

					if (entity != null)
					{
						stickers.add(entity);
					}
				}

				b.putSerializable("c_stickers", stickers);

				// The background is saved in one of two exclusive forms: the blur flag with its
				// progress, or the optional texture with both gradient colours.
				if (pinState.blurEnabled)
				{
					b.putBoolean("c_isblur", true);
					b.putFloat("c_blurprogress", pinState.blurProgress);
				} else
				{
					if (pinState.texture != null)
					{
						b.putSerializable("c_texture", pinState.texture);
					}
					b.putIntArray("c_bgcolors", pinState.bgColors);
				}

				// RatioLayout keeps the ratio as a double; it is narrowed to float for the bundle.
				b.putFloat("c_ratio", (float) canvasLayout.getRatio());

				// Same bundle object under another name. The saver action and filter flag are
				// added to it before it is routed to the saver handler's deep link.
				final Bundle httpData = b;

				httpData.putString("saver_action", PinImageExporter.savePinPath);

				if (hasFilter)
				{
					httpData.putBoolean("has_filter", true);
				}

				Uri uri = DeepLinkRouter.buildUri(BaseAdSaverActivity.saverHandler);
				DeepLinkRouter.route(self, uri, httpData);
			}
		}, 150);
	}

	/**
	 * Pins fill their parent; position and size come later from setNormalizedPosition. The image
	 * is loaded unfiltered (null proxy, progress 1), and the pin is added above every existing
	 * child.
	 */
	private ImagePinView addImagePinView(ImageEntity ie)
	{
		ImagePinView pinView = new ImagePinView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pinView.setLayoutParams(params);
		applyPinImage(pinView, ie, null, 1);
		focusParent.addView(pinView);
		return pinView;
	}

	/**
	 * Turns a ratio constant into width / height for the canvas; RATIO_4_5 gives 0.8 and
	 * RATIO_16_9 about 1.78. For 0 the canvas copies the board's aspect only when the board is
	 * already measured. An unknown value leaves the canvas ratio alone but is still stored in
	 * ratioType.
	 */
	@Override
	public void onLayoutTypeChanged(int ratioType)
	{
		// 0 fits the canvas to the board
		if (ratioType == 0)
		{
			if (pinboardLayout.getWidth() > 0 && pinboardLayout.getHeight() > 0)
			{
				canvasLayout.setRatio(1f * pinboardLayout.getWidth() / pinboardLayout.getHeight());
			}
		}

		if (ratioType == SvgLayout.RATIO_1_1)
		{
			canvasLayout.setRatio(1.0);
		}
		if (ratioType == SvgLayout.RATIO_4_5)
		{
			canvasLayout.setRatio(0.8);
		}
		if (ratioType == SvgLayout.RATIO_4_3)
		{
			canvasLayout.setRatio(4 / 3.0); /* 4:3*/
		}

		if (ratioType == SvgLayout.RATIO_2_1)
		{
			canvasLayout.setRatio(2.0);  /* 2:1 */
		}

		if (ratioType == SvgLayout.RATIO_2_3)
		{
			canvasLayout.setRatio(2 / 3.0);  /* 2:3 */
		}

		if (ratioType == SvgLayout.RATIO_16_9)
		{
			canvasLayout.setRatio(16 / 9.0);  /* 16:9 */
		}

		if (ratioType == SvgLayout.RATIO_9_16)
		{
			canvasLayout.setRatio(9 / 16.0);  /* 9:16 */
		}

		if (ratioType == SvgLayout.RATIO_3_4)
		{
			canvasLayout.setRatio(3 / 4.0);  /* 3:4 */
		}

		this.ratioType = ratioType;
	}

	/**
	 * Returns the last value passed to onLayoutTypeChanged, or RATIO_4_3 before any change.
	 */
	@Override
	public int getSelectedLayoutType()
	{
		return ratioType;
	}

	/**
	 * On the first call creates PinState and points imageCollage and collageRenderer at its slot
	 * list and thumbnail loader. PinInitEntity supplies n starting positions for n photos; they
	 * are applied only when exactly n come back, otherwise pins keep the default full-size
	 * placement. New photos go after the existing slots: with 2 filled and 3 new, they land in
	 * slots 2, 3 and 4.
	 */
	private void restoreImagePins()
	{
		Bundle bundle = getIntent().getExtras();
		ArrayList<ImageEntity> list = (ArrayList<ImageEntity>) bundle.getSerializable("pinboardlist");

		if (pinState == null)
		{
			pinState = new PinState();
			this.imageCollage = pinState.collageLayout;
			this.collageRenderer = pinState.collageRendererState;

		}

		if (list != null)
		{
			int imageCount = list.size();
			if (list.size() > 0)
			{
				List<PinInitEntity> initEntities = PinInitEntity.getInitEntity(imageCount);
				boolean hasNormPos = initEntities.size() == list.size();
				int initCount = imageCollage.getImages().size();
				for (int i = 0; i < list.size(); i++)
				{
					ImageEntity ie = list.get(i);
					ImagePinView imagePinView = addImagePinView(ie);
					if (hasNormPos)
					{
						PinInitEntity initEntity = initEntities.get(i);
						imagePinView.setNormalizedPosition(initEntity.getCenterX(),
								initEntity.getCenterY(), initEntity.getPwidth(), initEntity.getPheight(), initEntity.getRotate());
					}
					imageCollage.setImageAt(i + initCount, ie);
				}

				// Drops stale thumbnails and starts a fresh load for the new slot contents.
				collageRenderer.clearThumbnails();
				collageRenderer.scheduleLoad();
			}
		}


		focusParent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StickerFocusHelper.clearFocus();
				focusParent.invalidate();
			}
		});
	}

	public void closeEditor()
	{
		hidePanel();
	}

	/**
	 * Keeps the open panel's edits by making the current values the new baseline, then closes the
	 * panel. Sticker edits save colour and alpha as the "pre" values that a later cancel restores.
	 * The typeface panel does not close; it returns to the text panel and refreshes it. The
	 * tracked action is empty except for sticker and text.
	 */
	private void onConfirmEdit()
	{
		if (currentFragment != null)
		{
			String action = "";
			if (currentFragment instanceof StickerEditFragment3)
			{
				action = "Sticker";
				stickerView.savePreColor();
				stickerView.savePreAlpha();
				closeEditor();
			} else if (currentFragment instanceof TextStickerEditFragment2)
			{
				if (StickerFocusHelper.focusedSticker instanceof TextSticker_old)
				{
					((TextSticker_old) StickerFocusHelper.focusedSticker).saveState();
				}

				action = "Text";
				closeEditor();
			} else if (stickerFragment != null && currentFragment == stickerFragment)
			{
				stickerView.savePreColor();
				stickerView.savePreAlpha();
				closeEditor();
			} else if (currentFragment instanceof SpacingFragment)
			{
				savedLineSpacing = lineSpacing;
				savedWordSpacing = wordSpacing;
				closeEditor();
			} else if (currentFragment instanceof TypefaceFragment)
			{
				if (StickerFocusHelper.focusedSticker instanceof TextSticker_old)
				{
					textFragment.refresh();
				}
				showTextPanel();

			} else if (currentFragment instanceof PinLayoutFragment)
			{
				closeEditor();

			} else if (currentFragment instanceof PinBackgroundFragment)
			{
				closeEditor();

			} else
			{
				closeEditor();

			}
			getTracker().logEvent("editorSaveItem", action);
		} else
		{
			// With no fragment open, confirm only hides the editor and logs nothing.
			closeEditor();

		}
	}

	/**
	 * Rolls back the open panel using its snapshot, then closes it. The typeface panel instead
	 * puts the remembered font back and returns to the text panel.
	 */
	private void onCancelEdit()
	{
		if (currentFragment instanceof TextStickerEditFragment2)
		{
			if (StickerFocusHelper.focusedSticker instanceof TextSticker_old)
			{
				((TextSticker_old) StickerFocusHelper.focusedSticker).restoreState();
			}
			closeEditor();
		} else if (currentFragment instanceof StickerEditFragment3)
		{
			stickerView.setStickerColor(stickerView.getPreColor());
			stickerView.setStickerAlpha(stickerView.getPreAlpha());
			closeEditor();
		} else if (currentFragment instanceof SpacingFragment)
		{
			// setSaturation writes line spacing and setHue writes word spacing, so these calls put
			// both spacing values back.
			setSaturation(savedLineSpacing);
			setHue(savedWordSpacing);
			closeEditor();
		} else if (currentFragment instanceof TypefaceFragment)
		{
			if (StickerFocusHelper.focusedSticker instanceof TextSticker_old)
			{
				((TextSticker_old) StickerFocusHelper.focusedSticker).setFontDir(fontDir);

			}
			showTextPanel();

		} else if (currentFragment instanceof CollageFilterFragment)
		{
			// filterList exists only when the panel opened with no pin focused. Each saved pair is
			// then re-applied to the pin at the same position among the ImagePinView children, and
			// a null filter reloads the plain image at progress 1. Otherwise the focused pin gets
			// back its single saved filter.
			if (filterList != null)
			{
				int index = 0;
				for (int i = 0; i < focusParent.getChildCount(); i++)
				{
					View childAt = focusParent.getChildAt(i);
					if (childAt instanceof ImagePinView)
					{
						ImagePinView ipv = (ImagePinView) childAt;
						Filter2Proxy filter2Proxy = filterList.get(index).first;
						float progress = filterList.get(index).second;
						index++;
						ipv.setFilter(filter2Proxy, progress);
						if (filter2Proxy == null)
						{
							applyPinImage(ipv, null, null, 1f);
						} else
						{
							applyPinImage(ipv, null, filter2Proxy, progress);
						}

					}
				}
			} else
			{
				applyPinImage(getCurrentImagePin(), null, filterProxy, filterProgress);
			}

			closeEditor();
			resetFilterState();
		} else if (currentFragment instanceof PinBackgroundFragment)
		{
			// savedIsColor holds the old blur flag: blur is reloaded, a missing texture restores
			// plain gradient colours, and a texture is reloaded with its colours.
			if (savedIsColor)
				loadBlurBackground();
			else if (savedTexture == null)
				applyColors(savedColors);
			else
				applyTexture2(savedTexture, savedColors);
			closeEditor();
		} else
		{
			closeEditor();
		}
	}

	/**
	 * Also clears sticker focus, so closing a panel ends any selection.
	 */
	private void hidePanel()
	{
		isEditing = false;
		StickerFocusHelper.clearFocus();
		hideEditorAnimated();
	}

	/**
	 * Adds the fragment the first time and moves it to the end of addedFragments; if it is already
	 * added it is shown again and a filter fragment is refreshed. Every other tracked fragment is
	 * hidden, so one panel fragment is visible at a time. commitNowAllowingStateLoss commits
	 * synchronously and does not throw after state is saved.
	 */
	private void showFragment2(Fragment fragment)
	{
		if (fragment == null)
			return;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (!fragment.isAdded())
		{
			transaction.add(R.id.fragment_container, fragment);
			if (addedFragments.contains(fragment))
			{
				addedFragments.remove(fragment);
			}
			addedFragments.add(fragment);
		} else
		{
			transaction.show(fragment);
			if (fragment instanceof CollageFilterFragment)
			{
				((CollageFilterFragment) fragment).refresh(null);
			}
		}

		// only the requested fragment stays visible
		for (Fragment added : addedFragments)
		{
			if (!added.equals(fragment))
			{
				transaction.hide(added);
			}
		}
		transaction.commitNowAllowingStateLoss();
	}

	/**
	 * Brings the expand panel back and hides the picker container. If no picker exists yet, one is
	 * created only so that remove() gets a non-null fragment.
	 */
	private void hideHsvPicker()
	{
		expandPanel.setVisibility(View.VISIBLE);
		hsvContainer.setVisibility(View.GONE);
		if (hsvPickerFragment == null)
		{
			hsvPickerFragment = ColorPickerFragment.newInstance(0xFFFFFF);
		}

		getSupportFragmentManager().beginTransaction().remove(hsvPickerFragment).commitAllowingStateLoss();
	}

	/**
	 * Hides the expand panel and background strip, sizes the picker container to the hsv height,
	 * puts a fresh picker seeded with color into it, and slides the container up by that height.
	 */
	private void showColorPicker(int color)
	{
		expandPanel.setVisibility(View.INVISIBLE);
		bcBgContainer.setVisibility(View.INVISIBLE);
		hsvContainer.setVisibility(View.VISIBLE);
		isHsvPickerShown = true;
		titleView.setText(ResourceUtils.getString2(R.string.colour));
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) hsvContainer.getLayoutParams();
		layoutParams.height = hsvPanelParams.height;
		hsvContainer.setLayoutParams(layoutParams);

		final ColorPickerFragment fragment = ColorPickerFragment.newInstance(color);
		hsvPickerFragment = fragment;

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_no_anim_hsv, fragment).commitAllowingStateLoss();

		final int distance = hsvPanelParams.height;
		animateFragmentIn(distance, fragment, hsvContainer);
	}

	/**
	 * Moves view from translation distance up to 0 over animDuration. When the animation ends the
	 * same fragment is committed into the hsv container again.
	 */
	private void animateFragmentIn(final int distance, final Fragment fragment, final View view)
	{
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(animDuration);
		animator.setInterpolator(animInterpolator);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				animFraction = (float) animation.getAnimatedValue();
				view.setTranslationY((1 - animFraction) * distance);
			}
		});

		animator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_no_anim_hsv, fragment)
						.commitAllowingStateLoss();
			}
		});
		animator.start();
	}

	/**
	 * If the sticker editor is not the current fragment, a new one is built from the focused
	 * StickerView's black flag and filter colour, then shown and slid up. Otherwise the existing
	 * editor is reseeded, including opacity, and reset. stickerView must already hold the focused
	 * sticker.
	 */
	private void showStickerPanel()
	{
		titleView.setText(ResourceUtils.getString2(R.string.bc_sticker));
		if (currentFragment != stickerFragment)
		{
			stickerFragment = StickerEditFragment3.newInstance("from_pinboard");
			stickerFragment.setNeedBlack(stickerView.isNeedBlack());
			stickerFragment.setColor(stickerView.getFilterColor());
			showFragment2(stickerFragment);
			showPanel(stickerEditParams);

		} else
		{
			if (stickerFragment != null)
			{
				stickerFragment.setNeedBlack(stickerView.isNeedBlack());
				stickerFragment.setColor(stickerView.getFilterColor());
				stickerFragment.setOpacity(stickerView.getStickerAlpha());
				stickerFragment.resetPanel();
			}
		}

		currentFragment = stickerFragment;
	}

	/**
	 * The panel slides only when the text fragment is first created or was not current, so
	 * repeated calls for the same sticker just push the current text colour and keep the panel in
	 * place.
	 */
	private void showTextPanel()
	{
		titleView.setText(ResourceUtils.getString2(R.string.edit_text));
		if (textFragment == null)
		{
			showPanel(textStickerEditParams);
			textFragment = TextStickerEditFragment2.newInstance("from_pinboard");
		} else
		{
			if (currentFragment != textFragment)
			{
				showPanel(textStickerEditParams);
			}
		}

		textFragment.setColour(textColor);
		currentFragment = textFragment;
		showFragment2(currentFragment);
	}

	/**
	 * Opens the typeface panel with a new TypefaceFragment each time and remembers the focused
	 * text sticker's font for cancel.
	 */
	@Override
	public void setActive(boolean active)
	{
		showPanel(textTypeParams);
		currentFragment = new TypefaceFragment();
		showFragment2(currentFragment);
		if (StickerFocusHelper.focusedSticker instanceof TextSticker_old)
		{
			fontDir = ((TextSticker_old) StickerFocusHelper.focusedSticker).getFontDir();
		}

	}

	/**
	 * Zero is bumped to 1, so the stored value is never 0. The sticker gets value / 100, e.g. 150
	 * becomes line spacing 1.5f.
	 */
	@Override
	public void setSaturation(int saturation)
	{
		lineSpacing = (saturation == 0 ? saturation + 1 : saturation);
		if (StickerFocusHelper.focusedSticker instanceof TextSticker_old)
		{
			((TextSticker_old) StickerFocusHelper.focusedSticker).setLineSpacing(lineSpacing / 100.0f);
		}
	}

	/**
	 * Same mapping for word spacing: 0 becomes 1, then value / 100, e.g. 50 gives 0.5f.
	 */
	@Override
	public void setHue(int hue)
	{
		wordSpacing = (hue == 0 ? hue + 1 : hue);
		if (StickerFocusHelper.focusedSticker instanceof TextSticker_old)
		{
			((TextSticker_old) StickerFocusHelper.focusedSticker).setWordSpacing(wordSpacing / 100.0f);
		}
	}

	/**
	 * The shared adjust callbacks are reused for text: sharpness sets alignment, a non-zero
	 * vignette turns all-caps on, and brightness and contrast set shadow and opacity as value /
	 * 100 (40 gives 0.4f).
	 */
	@Override
	public void setSharpness(int sharpness)
	{
		if (StickerFocusHelper.focusedSticker instanceof TextSticker_old)
		{
			((TextSticker_old) StickerFocusHelper.focusedSticker).setAlign(sharpness);
		}
	}

	@Override
	public void setVignette(int vignette)
	{
		if (StickerFocusHelper.focusedSticker instanceof TextSticker_old)
		{
			((TextSticker_old) StickerFocusHelper.focusedSticker).setAllCap(vignette != 0);
		}
	}

	@Override
	public void setBrightness(int brightness)
	{
		if (StickerFocusHelper.focusedSticker instanceof TextSticker_old)
		{
			((TextSticker_old) StickerFocusHelper.focusedSticker).setShadowProgress(brightness / 100.0f);
		}
	}

	@Override
	public void setContrast(int contrast)
	{
		if (StickerFocusHelper.focusedSticker instanceof TextSticker_old)
		{
			((TextSticker_old) StickerFocusHelper.focusedSticker).setTextOpacity(contrast / 100.0f);
		}
	}

	@Override
	public void onAddColorRequested(int color)
	{
		showColorPicker(color);
	}

	/**
	 * In the background panel the colour becomes a solid fill with both ends equal. Otherwise a
	 * focused text sticker with a component view gets the text colour and the text panel is
	 * updated; failing that, the current image sticker is tinted.
	 */
	@Override
	public void onColorSelected(int color)
	{
		if (currentFragment instanceof PinBackgroundFragment)
		{
			applyTexture2(null, new int[]{color, color});
		} else if (StickerFocusHelper.focusedSticker instanceof TextSticker_old &&
				((TextSticker_old) StickerFocusHelper.focusedSticker).getComponentView() != null)
		{
			((TextSticker_old) StickerFocusHelper.focusedSticker).setTextColor(color);
			textFragment.setColour(color);
		} else
		{
			if (stickerView != null)
			{
				stickerView.setStickerColor(color);
			}
		}
	}


	/**
	 * Returns the colour to preselect in the picker. In the background panel it is the fill colour
	 * when both gradient ends match, otherwise 0xFFFFFF; outside that panel it is 0. Example:
	 * {red, red} returns red and {red, blue} returns 0xFFFFFF. The background strip is made
	 * visible as a side effect.
	 */
	@Override
	public int onTemplateShown()
	{
		int selColor = 0xFFFFFF;
		if (currentFragment instanceof PinBackgroundFragment)
		{
			bcBgContainer.setVisibility(View.VISIBLE);

			// a single solid colour is preselected
			if (pinState.bgColors != null && pinState.bgColors[0] == pinState.bgColors[1])
			{
				selColor = pinState.bgColors[0];
			}
		} else
		{
			selColor = 0;
		}

		return selColor;
	}

	/**
	 * Live preview while dragging in the picker. It recolours the text sticker or image sticker
	 * but never the background.
	 */
	@Override
	public void onColorChanged(int color, boolean fromUser)
	{
		Log.e("msc", "onHSVChanged");
		if (StickerFocusHelper.focusedSticker instanceof TextSticker_old &&
				((TextSticker_old) StickerFocusHelper.focusedSticker).getComponentView() != null)
		{
			((TextSticker_old) StickerFocusHelper.focusedSticker).setTextColor(color);
		} else
		{
			if (stickerView != null)
			{
				stickerView.setStickerColor(color);
			}
		}

	}

	/**
	 * Closes the picker first. In the background panel a colour not yet applied becomes the solid
	 * fill, then the pending fragment is shown again and the panel goes back to the with-progress
	 * height. In other panels the colour goes to the text or image sticker as in onColorChanged.
	 */
	@Override
	public void onColorPicked(boolean isApplied, int color)
	{
		hideHsvPicker();


		if (currentFragment instanceof PinBackgroundFragment)
		{
			if (!isApplied)
			{
				applyTexture2(null, new int[]{color, color});
			}
			showFragment(pendingFragment);
			showPanel(panelWithProgressParams);
		} else
		{
			if (StickerFocusHelper.focusedSticker instanceof TextSticker_old &&
					((TextSticker_old) StickerFocusHelper.focusedSticker).getComponentView() != null)
			{
				((TextSticker_old) StickerFocusHelper.focusedSticker).setTextColor(color);
			} else
			{
				if (stickerView != null)
				{
					stickerView.setStickerColor(color);
				}
			}
		}
	}

	@Override
	public void onFontSelected(Typeface typeface, FontDir fontDir)
	{
		if (StickerFocusHelper.focusedSticker instanceof TextSticker_old)
		{
			((TextSticker_old) StickerFocusHelper.focusedSticker).setFontDir(fontDir);
		}
	}


	/**
	 * The first menu open after a text sticker gains focus only shows the text panel; later opens
	 * launch the text editor with the sticker's current text. stickerChanged resets the flag each
	 * time a text sticker takes focus.
	 */
	@Override
	public void onMenuOpen(View v)
	{
		if (firstMenuOpen)
		{
			firstMenuOpen = false;
			Log.e("msc", "onMenuOpen");
			showTextPanel();
		} else
		{
			openTextStickerEditor(((StickerEditText) v).getText().toString());
		}
	}

	private boolean firstMenuOpen = true;

	/**
	 * Cancel and confirm from the sticker picker behave the same: the frame is moved off screen
	 * and the panel closes.
	 */
	@Override
	public void onCancel()
	{
		hideStickerFrame();
		closeEditor();
	}

	@Override
	public void onConfirm()
	{
		hideStickerFrame();
		closeEditor();
	}


	@Override
	public void onOpacityChanged(int opacity)
	{
		if (stickerView != null)
		{
			stickerView.setStickerAlpha(opacity / 100.0f);
		}
	}

	@Override
	public void onReset()
	{
		stickerView.flip();
	}

	/**
	 * Opens the sticker picker in the sticker frame. A new picker is built when none exists or
	 * when the colour picker was shown since the last one; otherwise the existing instance is
	 * reused. isEditing is set so Back cancels instead of exiting.
	 */
	@Override
	public void onStateChanged(boolean isTextMode, int index)
	{
		isEditing = true;
		isStickerTextMode = isTextMode;
		titleView.setText(ResourceUtils.getString2(R.string.bc_sticker));
		if (stickerFragmentAlt == null || isHsvPickerShown)
		{
			isHsvPickerShown = false;
			stickerFragmentAlt = StickerPickerFragment.newInstance(pendingStickerIndex, false, index);
			pendingStickerIndex = -1;
		}

		currentFragment = stickerFragmentAlt;
		getSupportFragmentManager().beginTransaction().replace(R.id.sticker_frame_layout, stickerFragmentAlt)
				.commitAllowingStateLoss();

		showStickerFrame();
	}

	/**
	 * A picked sticker is added at a random spot near the board centre and asked to activate,
	 * keeping the picker's black flag.
	 */
	@Override
	public void onStickerInfo(StickerImageInfoBundle info)
	{
		if (info != null)
		{
			float[] position = randomStickerPosition();

			addSticker(new StickerEntity(
					info.getId(), info.getPath(),
					info.getPackageName(),
					0, 1, position[0], position[1]), true, info.isNeedBlack());

		}

	}

	/**
	 * Returns a random offset in normalised units, with the board's longer side spanning 1. For a
	 * 1000 × 2000 board the x range is 0.5 and the y range 1, so x falls in [-0.25, 0.25) and y in
	 * [-0.5, 0.5). An unmeasured board gives {0, 0}.
	 */
	private float[] randomStickerPosition()
	{
		float w, h;
		float[] posRect = new float[2];
		w = pinboardLayout.getWidth();
		h = pinboardLayout.getHeight();

		RectF containerRect = new RectF(0, 0, 1, 1);
		if (pinboardLayout != null && w != 0 && h != 0)
		{
			if (w / h < 1)
			{
				posRect[0] = w * containerRect.width() / h;
				posRect[1] = containerRect.height();
			} else
			{
				posRect[0] = containerRect.width();
				posRect[1] = h * containerRect.height() / w;
			}

			posRect[0] = posRect[0] * new Random().nextFloat() - posRect[0] / 2;
			posRect[1] = posRect[1] * new Random().nextFloat() - posRect[1] / 2;
		}

		return posRect;
	}

	/**
	 * Posted through the inherited handler, so the view is built after the current call returns.
	 * Picasso starts loading the image path into the view, fromEntity then applies the saved
	 * state, and the sticker is added above all existing children.
	 */
	private void addSticker(final StickerEntity entity, final boolean requestAct, final boolean needBlack)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				StickerView stickerView = new StickerView(self);
				stickerView.setNeedAct(false);
				stickerView.setNeedBlack(needBlack);
				stickerView.setLayoutParams(
						new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				if (requestAct)
				{
					stickerView.requestAct();
				}
				if (entity != null)
				{
					stickerView.setId(entity.getId());
					stickerView.setPath(entity.getImgPath());
					stickerView.setPathPackageName(entity.getImgPathPackageName());
					Picasso.with(self).load(Uri.parse(entity.getImgPath())).into(stickerView);

					stickerView.fromEntity(entity);
				}
				focusParent.addView(stickerView);
			}
		});
	}

	/**
	 * Stops running opposite animators; end() then cancel() jumps them to their final values
	 * before the new start positions are read. Then the app bar, edit tool row and board return to
	 * 0, and the expand panel and image tool row move down by their own measured height. A view
	 * already at its target is skipped.
	 */
	private void hideEditorAnimated()
	{
		if (hideAnimator != null && hideAnimator.isRunning())
		{
			hideAnimator.end();
			hideAnimator.cancel();
		}
		if (moveAnimator != null && moveAnimator.isRunning())
		{
			moveAnimator.end();
			moveAnimator.cancel();
		}
		currentFragment = null;
		isEditing = false;
		bcBgContainer.setVisibility(View.INVISIBLE);

		final float appbarY = appBarLayout.getTranslationY();
		final float expandPanelY = expandPanel.getTranslationY();
		final float panelHeight = expandPanel.getMeasuredHeight();
		final float bottomPanelY = editToolsRecycler.getTranslationY();
		final float bottomPanelHeight = editToolsRecycler.getMeasuredHeight();
		final float imageToolsRecyclerY = imageToolsRecycler.getTranslationY();
		final float imageToolsRecyclerHeight = imageToolsRecycler.getMeasuredHeight();
		final float pinboardLayoutY = pinboardLayout.getTranslationY();

		showAnimator = ValueAnimator.ofFloat(0, 1);
		showAnimator.setDuration(animDuration);
		showAnimator.setInterpolator(animInterpolator);
		showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				animFraction = (float) animation.getAnimatedValue();

				if (appbarY != 0)
					appBarLayout.setTranslationY((1 - animFraction) * appbarY);
				if (bottomPanelY != 0)
					editToolsRecycler.setTranslationY((1 - animFraction) * bottomPanelY);
				if (expandPanelY != panelHeight)
					expandPanel.setTranslationY(panelHeight + (1 - animFraction) * (expandPanelY - panelHeight));
				if (imageToolsRecyclerY != imageToolsRecyclerHeight)
					imageToolsRecycler.setTranslationY(
							imageToolsRecyclerHeight + (1 - animFraction) * (imageToolsRecyclerY - imageToolsRecyclerHeight));
				if (pinboardLayoutY != 0)
					pinboardLayout.setTranslationY((1 - animFraction) * pinboardLayoutY);
			}
		});

		showAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
			}
		});

		showAnimator.start();
		currentFragment = null;
	}

	/**
	 * The image-tool layout: the edit tool row moves down out of view by its height, the image
	 * tool row and app bar come back to 0, and the expand panel moves down. The stored interrupted
	 * animators are ended before the new one starts, as in hideEditorAnimated.
	 */
	private void showEditorAnimated()
	{
		if (showAnimator != null && showAnimator.isRunning())
		{
			showAnimator.end();
			showAnimator.cancel();
		}
		if (moveAnimator != null && moveAnimator.isRunning())
		{
			moveAnimator.end();
			moveAnimator.cancel();
		}
		currentFragment = null;
		isEditing = true;
		{

			final float appbarY = appBarLayout.getTranslationY();
			final float expandPanelY = expandPanel.getTranslationY();
			final float panelHeight = expandPanel.getMeasuredHeight();
			final float bottomPanelY = editToolsRecycler.getTranslationY();
			final float bottomPanelHeight = editToolsRecycler.getMeasuredHeight();
			final float imageToolsRecyclerY = imageToolsRecycler.getTranslationY();
			final float imageToolsRecyclerHeight = imageToolsRecycler.getMeasuredHeight();
			final float pinboardLayoutY = pinboardLayout.getTranslationY();


			hideAnimator = ValueAnimator.ofFloat(0, 1);
			hideAnimator.setDuration(animDuration);
			hideAnimator.setInterpolator(animInterpolator);
			hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					animFraction = (float) animation.getAnimatedValue();

					if (appbarY != 0)
						appBarLayout.setTranslationY(((1 - animFraction)) * appbarY);
					if (bottomPanelY != bottomPanelHeight)
						editToolsRecycler.setTranslationY(bottomPanelHeight +
								(1 - animFraction) * (bottomPanelY - bottomPanelHeight));
					if (expandPanelY != panelHeight)
						expandPanel.setTranslationY(panelHeight + (1 - animFraction) * (expandPanelY - panelHeight));
					if (imageToolsRecyclerY != 0)
						imageToolsRecycler.setTranslationY(
								(1 - animFraction) * imageToolsRecyclerY);
					if (pinboardLayoutY != 0)
						pinboardLayout.setTranslationY((1 - animFraction) * pinboardLayoutY);
				}
			});

			hideAnimator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
				}
			});

			hideAnimator.start();
		}
	}

	/**
	 * Sizes the fragment container to the panel height. The slide distance is that height plus the
	 * bottom button bar, e.g. 600 + 120 px gives 720. Opening any panel also marks the session as
	 * changed for confirmExit.
	 */
	private void showPanel(PanelParams panelParams)
	{
		isEditing = true;
		hasPendingChanges = true;
		currentPanel = panelParams;

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fragmentContainer.getLayoutParams();
		layoutParams.height = panelParams.height;
		fragmentContainer.setLayoutParams(layoutParams);

		panelBottomHeight = panelParams.height + ResourceUtils.getDimensionPixelSize(R.dimen.newEditor_button_bottom_height);
		animatePanelTo(panelBottomHeight);
	}

	/**
	 * Every value follows target + (1 - f) × (start - target). From 0 with a 150 px app bar it
	 * gives 0, -75 and -150 at f = 0, 0.5 and 1. The panel jumps to distance and slides to 0, both
	 * tool rows slide down by their heights, and the board rises by layoutHeadHeight.
	 */
	private void animatePanelTo(final int distance)
	{
		if (showAnimator != null && showAnimator.isRunning())
		{
			showAnimator.end();
			showAnimator.cancel();
		}

		if (hideAnimator != null && hideAnimator.isRunning())
		{
			hideAnimator.end();
			hideAnimator.cancel();
		}

		expandPanel.setTranslationY(distance);

		final float appbarY = appBarLayout.getTranslationY();
		final float appbarHeight = appBarLayout.getMeasuredHeight();
		final float bottomPanelY = editToolsRecycler.getTranslationY();
		final float bottomPanelHeight = editToolsRecycler.getMeasuredHeight();
		final float imageToolsRecyclerY = imageToolsRecycler.getTranslationY();
		final float imageToolsRecyclerHeight = imageToolsRecycler.getMeasuredHeight();
		final float pinboardLayoutY = pinboardLayout.getTranslationY();

		moveAnimator = ValueAnimator.ofFloat(0, 1);
		moveAnimator.setDuration(animDuration);
		moveAnimator.setInterpolator(animInterpolator);
		moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				animFraction = (float) animation.getAnimatedValue();

				expandPanel.setTranslationY((1 - animFraction) * distance);
				if (appbarY != -appbarHeight)
					appBarLayout.setTranslationY(-appbarHeight + ((1 - animFraction)) * (appbarHeight - appbarY));
				if (bottomPanelY != bottomPanelHeight)
					editToolsRecycler.setTranslationY(bottomPanelHeight +
							(1 - animFraction) * (bottomPanelY - bottomPanelHeight));
				if (imageToolsRecyclerY != imageToolsRecyclerHeight)
					imageToolsRecycler.setTranslationY(imageToolsRecyclerHeight +
							(1 - animFraction) * (imageToolsRecyclerY - imageToolsRecyclerHeight));
				if (pinboardLayoutY != -layoutHeadHeight)
					pinboardLayout.setTranslationY(-layoutHeadHeight + (1 - animFraction) * (pinboardLayoutY + layoutHeadHeight));
			}
		});

		moveAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
			}
		});

		moveAnimator.start();
	}


	/**
	 * Slides the sticker frame from its current offset to 0 and sets the flag that makes Back
	 * close it. The animator is a local, so the cancel code that stops the stored panel animators
	 * does not touch it.
	 */
	private void showStickerFrame()
	{
		isStickerFrameHidden = true;
		final float stickerFrameY = stickerFrame.getTranslationY();
		final float stickerFrameHeight = stickerFrame.getMeasuredHeight();

		ValueAnimator hideAnimator = ValueAnimator.ofFloat(0, 1);
		hideAnimator.setDuration(animDuration);
		hideAnimator.setInterpolator(animInterpolator);
		hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				animFraction = (float) animation.getAnimatedValue();

				if (stickerFrameY != 0)
					stickerFrame.setTranslationY((1 - animFraction) * stickerFrameY);
			}
		});


		hideAnimator.start();
	}

	/**
	 * Moves the frame below view by its measured height at once, without animation.
	 */
	private void hideStickerFrame()
	{
		isStickerFrameHidden = false;
		final float stickerFrameY = stickerFrame.getTranslationY();
		final float stickerFrameHeight = stickerFrame.getMeasuredHeight();
		stickerFrame.setTranslationY(stickerFrameHeight);
	}

	/**
	 * A null message opens the editor for a new text sticker; a text value edits the focused one.
	 * The result returns to onActivityResult.
	 */
	private void openTextStickerEditor(final String prevText)
	{
		Intent intent = new Intent(PinBoardActivity.this, NewTextStickerActivity.class);
		intent.putExtra("message", prevText);
		startActivityForResult(intent, NewTextStickerActivity.requestCode);
	}

	public QueenView getQueenView()
	{
		return queenView;
	}


	@Override
	public int[] getGradientColors()
	{
		return pinState.bgColors;
	}

	@Override
	public boolean isBlurred()
	{
		return pinState.blurEnabled;
	}

	@Override
	public TextureEntity getTexture()
	{
		return pinState.texture;
	}

	/**
	 * Turns on blur at a fixed 0.8 and refreshes the background panel when it is open.
	 */
	@Override
	public void applyBlur()
	{
		pinState.blurProgress = 0.8f;
		loadBlurBackground();
		if (currentFragment instanceof PinBackgroundFragment)
		{
			((PinBackgroundFragment) currentFragment).refresh();
		}
	}

	/**
	 * Starts one load for the first non-null slot; break stops the loop after that image. With no
	 * non-null slot nothing loads, but blurEnabled is still set. The bitmap is sized to fit the
	 * display, then limited with fraction 0.05, halved to 0.025 on low-end devices.
	 */
	public void loadBlurBackground()
	{
		pinState.blurEnabled = true;

		// the first available image is blurred as background
		for (int i = 0; i < pinState.collageLayout.getImages().size(); i++)
		{
			final ImageEntity ie1 = pinState.collageLayout.getImages().get(i);
			if (ie1 == null)
			{
				continue;
			}

			int[] originSize = ImageSizes.fitToDisplay(getWindowManager(), ie1.getWidth(), ie1.getHeight());
			int[] scaledSize = ImageSizes.limitPixels(originSize, PotoApplication.isLowEndDevice() ? 0.05f / 2 : 0.05f);

			Target target = new Target()
			{
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
				{
					pendingTargets.remove(this);

					AsyncLoader.Job task = new AsyncLoader.Job();
					task.input = new Pair<Bitmap, Float>(bitmap, pinState.blurProgress);
					task.callback = new AsyncLoader.Loader()
					{
						@Override
						public Object load(Object input)
						{
							return blur((Pair<Bitmap, Float>) input);
						}

						@Override
						public void deliver(Object result)
						{
							showBlur((Bitmap) result);
						}

						public Bitmap blur(Pair<Bitmap, Float> input)
						{
							Bitmap image = null;
							if (input == null)
								return image;

							if (input.second == 0)
							{
								image = input.first;
							} else
							{
								// Radius grows as 1 + progress × 8: 0.5 gives 5 and 0.8 gives 7.4.
								// A progress of exactly 0 uses the bitmap as is.
								image = BlurUtils.blur(PinBoardActivity.this, input.first, 1 + (input.second * 8));
							}

							return image;
						}

						public void showBlur(Bitmap result)
						{
							getQueenView().setBlur(result);
						}
					};

					blurTaskRunner.setRequest(task);

				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable)
				{
					pendingTargets.remove(this);
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable)
				{

				}
			};
			pendingTargets.add(target);
			RequestCreator creator = PicassoProvider.getInstance(PinBoardActivity.this).load(ie1.getFile());
			// If either scaled dimension is positive, that size is used. Otherwise the width is
			// the queen view's width, or half the screen before layout, with height 0 so the
			// aspect is kept.
			if (scaledSize[0] > 0 || scaledSize[1] > 0)
			{
				creator.resize(scaledSize[0], scaledSize[1]);
			} else
			{
				if (getQueenView() != null && getQueenView().getWidth() > 0)
					creator.resize(getQueenView().getWidth(), 0);
				else
					creator.resize(ScreenUtil.getScreenWidth() / 2, 0);
			}
			creator.into(target);

			break;
		}
	}

	@Override
	public void applyTexture(TextureEntity entity, int[] colors)
	{
		applyTexture2(entity, colors);
		if (currentFragment instanceof PinBackgroundFragment)
		{
			((PinBackgroundFragment) currentFragment).refresh();
		}
	}

	/**
	 * Stores colours and clears blur before the texture arrives, so PinState is current even while
	 * the load is pending. On success the texture is drawn with both colours; on failure, or with
	 * no texture, a plain two-colour fill is used. colors needs at least two entries.
	 */
	public void applyTexture2(TextureEntity entity, final int[] colors)
	{
		pinState.blurEnabled = false;

		pinState.bgColors = colors;

		if (entity != null)
		{
			pinState.texture = entity;

			Target target = new Target()
			{
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
				{
					pendingTargets.remove(this);

					getQueenView().setTextureBackground(bitmap, colors[0], colors[1]);
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable)
				{
					pendingTargets.remove(this);

					getQueenView().setPlainBackground(colors[0], colors[1]);
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable)
				{

				}
			};
			pendingTargets.add(target);
			PicassoProvider.getInstance(PinBoardActivity.this).load(entity.getPicassoTextureUri())
					.into(target);

		} else
		{
			getQueenView().setPlainBackground(colors[0], colors[1]);
		}
	}

	@Override
	public void applyGradient(int[] gradientColors)
	{
		applyColors(gradientColors);
		if (currentFragment instanceof PinBackgroundFragment)
		{
			((PinBackgroundFragment) currentFragment).refresh();
		}
	}

	/**
	 * Gradient mode: texture and blur are cleared, and the first two colours become the gradient
	 * ends.
	 */
	public void applyColors(int[] colors)
	{
		pinState.texture = null;
		pinState.blurEnabled = false;
		pinState.bgColors = colors;
		getQueenView().setGradientBackground(colors[0], colors[1]);
	}

	@Override
	public void setBlurAmount(float textureBlurAmount)
	{
		setBlurProgress(textureBlurAmount);
	}

	/**
	 * Each change starts a new image load and blur job for the new strength.
	 */
	public void setBlurProgress(float blurProgress)
	{
		pinState.blurProgress = blurProgress;
		loadBlurBackground();
	}


	/**
	 * Delegates to the background fragment with the colour onTemplateShown picks; nothing happens
	 * before that panel has been created.
	 */
	@Override
	public void showFragment(Fragment fragment)
	{
		if (pinboardBackgroundFragment != null)
			pinboardBackgroundFragment.showFragment(fragment, onTemplateShown());
	}

	private void pickPhoto()
	{
		if (getCurrentImagePin() != null)
			PinBoardSelectPhotoActivity.startForReplace(self, getCurrentImagePin().getImageEntity());
	}

	/**
	 * Remaining room is the collage maximum minus the current image count; a maximum of 9 with 7
	 * images leaves 2, and the picker is limited to that.
	 */
	private void pickMorePhotos()
	{
		ArrayList<ImageEntity> allImages = (ArrayList<ImageEntity>) imageCollage.getImages();
		int imageRemaining = imageCollage.getMaxCount() - (allImages == null ? 0 : allImages.size());
		if (imageRemaining <= 0)
		{
			showToast("already 9 pictures");
		} else
		{
			PinBoardSelectPhotoActivity.startForPicCount(self, imageRemaining);
		}
	}

	/**
	 * Creates the layout fragment once and reuses it afterwards, so its selection persists between
	 * openings.
	 */
	private void showLayoutPanel()
	{
		titleView.setText(ResourceUtils.getString2(R.string.bc_layout));
		if (pinboardLayoutFragment == null)
			pinboardLayoutFragment = new PinLayoutFragment();
		currentFragment = pinboardLayoutFragment;
		showFragment2(currentFragment);
	}

	/**
	 * Null when no sticker is focused or the focused view is not a photo pin.
	 */
	private ImagePinView getCurrentImagePin()
	{
		ImagePinView pinView = null;
		if (StickerFocusHelper.focusedSticker != null && StickerFocusHelper.focusedSticker.getStickerView() instanceof ImagePinView)
		{
			pinView = (ImagePinView) StickerFocusHelper.focusedSticker.getStickerView();
		}
		return pinView;
	}

	/**
	 * Snapshots blur flag, colours and texture before any change so cancel can restore them. A
	 * reused fragment is reset first.
	 */
	private void showBackgroundPanel()
	{
		titleView.setText(ResourceUtils.getString2(R.string.bc_frame));
		if (pinboardBackgroundFragment == null)
		{
			pinboardBackgroundFragment = new PinBackgroundFragment();
		} else
		{
			pinboardBackgroundFragment.reset();
		}

		savedIsColor = pinState.blurEnabled;
		savedColors = pinState.bgColors;
		savedTexture = pinState.texture;

		currentFragment = pinboardBackgroundFragment;
		showFragment2(currentFragment);
	}

	/**
	 * Request 324 replaces the focused pin's image only if that pin still shows the original
	 * (compared by native id), and keeps its filter. Request 3435 appends pins the same way
	 * restoreImagePins does. The text editor result adds a focused text sticker for code 10010, or
	 * edits or deletes one for 10011. Crop results set the pin's clip zone.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 324)
		{
			if (resultCode == RESULT_OK)
			{
				Bundle extras = data.getExtras();
				ImageEntity originalEntity = (ImageEntity) extras.getSerializable("ie_nativeid");
				ImageEntity resultEntity = (ImageEntity) extras.getSerializable("result_entity");

				if (getCurrentImagePin() != null &&
						ImageEntity.getIdForNative(getCurrentImagePin().getImageEntity()).equals(ImageEntity.getIdForNative(originalEntity)))
				{
					applyPinImage(getCurrentImagePin(), resultEntity, getCurrentImagePin().getFilterProxy(), getCurrentImagePin().getFilterProgress());
				}
			}
		} else if (requestCode == 3435)
		{
			if (resultCode == RESULT_OK)
			{
				Bundle extras = data.getExtras();
				List<ImageEntity> imageEntities = (List<ImageEntity>) extras.getSerializable("result_list");
				// An empty selection is an error: debug builds throw so it shows up, release
				// builds ignore the result.
				if (imageEntities == null || imageEntities.size() <= 0)
				{
					if (PotoApplication.isDebug())
						throw new RuntimeException("error result for image picker");
					else
						return;
				}

				List<PinInitEntity> initEntities = PinInitEntity.getInitEntity(imageEntities.size());
				boolean hasNormPos = initEntities.size() == imageEntities.size();
				int initCount = imageCollage.getImages().size();
				for (int i = 0; i < imageEntities.size(); i++)
				{
					ImageEntity ie = imageEntities.get(i);
					ImagePinView imagePinView = addImagePinView(ie);
					if (hasNormPos)
					{
						PinInitEntity initEntity = initEntities.get(i);
						imagePinView.setNormalizedPosition(initEntity.getCenterX(),
								initEntity.getCenterY(), initEntity.getPwidth(), initEntity.getPheight(), initEntity.getRotate());
					}
					imageCollage.setImageAt(i + initCount, ie);
				}
			}
		} else if (requestCode == NewTextStickerActivity.requestCode)
		{
			if (resultCode == 10010 && data != null)
			{
				String message = data.getStringExtra("text");

				if (message != null && !"".equals(message))
				{
					final TextSticker_old sticker = TextSticker_old.createWithText(self, message);
					sticker.setFocus(true);
					sticker.getComponentView().setEnabled(false);

					sticker.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (StickerFocusHelper.focusedSticker == sticker)
							{
								Log.e("msc", "onClick");
							}
						}
					});

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

					focusParent.addView(sticker);
					showPanel(textStickerEditParams);
					showTextPanel();
				}
			}
			if (resultCode == 10011)
			{
				String newString = data.getStringExtra("text");
				// Empty text deletes the focused sticker, posts a ValueHolder(1) on the bus once
				// it is removed, and then closes the panel through onConfirmEdit.
				if (TextUtils.isEmpty(newString))
				{
					// empty text removes the sticker
					View v = (View) StickerFocusHelper.focusedSticker;
					StickerFocusHelper.clearFocus();
					if (v != null && v.getParent() != null)
					{
						((ViewGroup) v.getParent()).removeView(v);
						BusProvider.getInstance().post(new ValueHolder(1));
					}
					onConfirmEdit();
				} else
				{
					if (StickerFocusHelper.focusedSticker instanceof TextSticker_old)
					{
						((TextSticker_old) StickerFocusHelper.focusedSticker).getComponentView().setText(newString);
					}
				}
			}
		} else if (requestCode == CropActivity.cropRequestCode && resultCode == CropActivity.cropResultCode && data != null)
		{
			float[] crop = data.getFloatArrayExtra("key_current_crop");
			if (StickerFocusHelper.focusedSticker != null && StickerFocusHelper.focusedSticker.getStickerView() instanceof ImagePinView)
			{
				((ImagePinView) StickerFocusHelper.focusedSticker.getStickerView()).setClipZone(crop);
			}
		}

		// If the typeface panel is open after any result, setActive rebuilds it and re-reads the
		// focused sticker's font.
		if (currentFragment instanceof TypefaceFragment)
		{
			setActive(false);
		}
	}

	/**
	 * Runs once per activity. Focus is cleared and redrawn, native bitmaps are released with any
	 * exception only logged, and finish() runs on the UI thread.
	 */
	protected void finishEditing()
	{
		if (!isSaving)
		{
			isSaving = true;

			StickerHandler instance = StickerFocusHelper.focusedSticker;
			if (instance != null)
			{
				StickerFocusHelper.clearFocus();
				((View) instance).invalidate();
			}
			try
			{
				BitmapNativeManager.getInstance().releaseAll();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					finish();
				}
			});
		}
	}

	/**
	 * With pending changes a dialog asks first: cancel just dismisses, confirm leaves. Without
	 * changes it leaves at once.
	 */
	protected void confirmExit()
	{
		if (hasPendingChanges)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_save, null);
			final View cancelView = findViewIn(dialogView, R.id.dialog_cancel);
			final View confirmView = findViewIn(dialogView, R.id.dialog_confrim);
			builder.setView(dialogView);
			final AlertDialog dialog = builder.create();

			cancelView.setOnClickListener(new SafeClickListener()
			{
				@Override
				public void onSafeClick(View v)
				{
					dialog.dismiss();
				}
			});
			confirmView.setOnClickListener(new SafeClickListener()
			{
				@Override
				public void onSafeClick(View v)
				{
					dialog.dismiss();

					finishEditing();

				}
			});

			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
		} else
		{
			finishEditing();
		}
	}

	/**
	 * Back order: close the sticker frame, else cancel the open panel, else try to leave.
	 */
	@Override
	public void onBackPressed()
	{
		if (isStickerFrameHidden)
		{
			hideStickerFrame();
			return;
		}
		if (isEditing)
		{
			onCancelEdit();
			return;
		}

		confirmExit();
	}

	/**
	 * Finds the focused pin's slot by reference and returns that slot's thumbnail, e.g. slot 2
	 * gives thumbnail 2. Null slots are skipped. With no focused pin nothing matches and thumbnail
	 * 0 is returned.
	 */
	@Override
	public Bitmap onTemplateHidden()
	{
		int index = 0;
		for (; index < imageCollage.getImages().size(); index++)
		{
			ImageEntity imageEntity = imageCollage.getImages().get(index);
			if (imageEntity == null)
				continue;
			if (imageEntity == getImageEntity2())
			{
				break;
			}
		}
		if (index >= imageCollage.getImages().size())
		{
			// Didn't find it
			return collageRenderer.getThumbnail(0);
		}
		return collageRenderer.getThumbnail(index);
	}

	@Override
	public Uri getImageUri()
	{
		return null;
	}

	@Override
	public ImageEntity getImageEntity2()
	{
		return getCurrentImagePin() == null ? null : getCurrentImagePin().getImageEntity();
	}


	@Override
	public Object getExtraSource()
	{
		return getCurrentImagePin();
	}

	@Override
	public Pair<Filter2Proxy, Float> getSelectedFilter()
	{
		return imageCollage.getFilterFor(getImageEntity2());
	}

	@Override
	public void onFilterApplied(ImageEntity imageEntity, Filter2Proxy filterProxy, float filterProgress)
	{
		onFilterPreview(imageEntity, filterProxy, filterProgress);
	}

	@Override
	public void onFilterChanging(Object extra, Filter2Proxy filterProxy, float filterProgress)
	{
		applyFilterToView(extra, filterProxy, filterProgress);

	}


	/**
	 * A null entity keeps the pin's current image. With a filter, rendering is queued on the
	 * image's own loader; without one, Picasso loads the file scaled down to fit 1000 × 1000, and
	 * smaller images are never enlarged.
	 */
	public void applyPinImage(ImagePinView imagePinView, @Nullable ImageEntity imageEntity, Filter2Proxy proxy, final float progress)
	{
		if (imagePinView == null)
			return;
		if (imageEntity != null)
		{
			imagePinView.setImageEntity(imageEntity);
		} else
		{
			imageEntity = imagePinView.getImageEntity();
		}
		imagePinView.setFilter(proxy, progress);
		if (proxy != null)
		{
			getFilterCache(imageEntity).setRequest(new ThumbnailTask(PinBoardActivity.this, new FilterBinding(imageEntity, proxy, progress)));
		} else
		{
			PicassoProvider.getInstance(self)
					.load(imageEntity.getFile())
					.resize(1000, 1000)
					.onlyScaleDown()
					.centerInside()
					.into(imagePinView);
		}

	}

	/**
	 * One AsyncLoader per image, created on first use and kept for later filter requests on the
	 * same image.
	 */
	public Map<ImageEntity, AsyncLoader> filterCache = new HashMap<>();

	public AsyncLoader getFilterCache(ImageEntity imageEntity)
	{
		AsyncLoader holder = filterCache.get(imageEntity);
		if (holder == null)
		{
			holder = new AsyncLoader();
			filterCache.put(imageEntity, holder);
		}
		return holder;
	}

	/**
	 * A null entity means "all photos": the pair becomes the collage default and is rendered on
	 * every pin. Otherwise it is recorded for that image and only the focused pin is redrawn.
	 * hasFilter follows the latest call.
	 */
	@Override
	public void onFilterPreview(ImageEntity imageEntity, Filter2Proxy filterProxy, float filterProgress)
	{
		Pair<Filter2Proxy, Float> pair = new Pair<Filter2Proxy, Float>(filterProxy, filterProgress);
		if (filterProxy == null)
			hasFilter = false;
		else
			hasFilter = true;
		if (imageEntity == null)
		{
			imageCollage.setDefaultFilter(pair);
			for (int i = 0; i < focusParent.getChildCount(); i++)
			{
				View childAt = focusParent.getChildAt(i);
				if (childAt instanceof ImagePinView)
				{
					ImagePinView imagePinView = (ImagePinView) childAt;
					applyPinImage(imagePinView, null, filterProxy, filterProgress);
				}
			}
		} else
		{
			imageCollage.applyFilter(imageEntity, pair, false);
			// Refresh the focused pin
			ImagePinView pin = getCurrentImagePin();
			if (pin != null)
			{
				applyPinImage(pin, imageEntity, filterProxy, filterProgress);
			}
		}
	}

	/**
	 * A pin with an image previews on that image alone; a pin without one does nothing; any other
	 * extra previews on every pin.
	 */
	public void applyFilterToView(Object extra, Filter2Proxy filterProxy, float filterProgress)
	{

		if (extra instanceof ImagePinView)
		{
			ImagePinView imagePinView = (ImagePinView) extra;
			if (imagePinView.getImageEntity() != null)
				onFilterPreview(imagePinView.getImageEntity(), filterProxy, filterProgress);

		} else
		{
			onFilterPreview(null, filterProxy, filterProgress);
		}

	}

	/**
	 * With a pin focused, only its filter and progress are saved, and the per-pin list is dropped
	 * unless the filter panel was already open. With no pin focused, every pin's pair is saved in
	 * child order. An open filter panel is refreshed on the UI thread instead of being shown
	 * again.
	 */
	private void showFilterPanel()
	{
		if (filterFragment == null)
			filterFragment = CollageFilterFragment.newInstance();

		if (getCurrentImagePin() != null)
		{
			if (!(currentFragment instanceof CollageFilterFragment))
				filterList = null;
			filterProxy = getCurrentImagePin().getFilterProxy();
			filterProgress = getCurrentImagePin().getFilterProgress();
		} else
		{
			filterList = new ArrayList<>();
			for (int i = 0; i < focusParent.getChildCount(); i++)
			{
				View childAt = focusParent.getChildAt(i);
				if (childAt instanceof ImagePinView)
				{
					ImagePinView ipv = (ImagePinView) childAt;
					filterList.add(new Pair<Filter2Proxy, Float>(ipv.getFilterProxy(), ipv.getFilterProgress()));
				}
			}
		}

		if (currentFragment instanceof CollageFilterFragment)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					filterFragment.refresh(null);
				}
			});
		} else
		{
			currentFragment = filterFragment;
			showFragment2(currentFragment);
		}
	}

	/**
	 * Clears the filter snapshots and the background ones too, then removes the pending fragment
	 * if there is one.
	 */
	private void resetFilterState()
	{
		this.savedTexture = null;
		this.savedColors = null;
		this.savedIsColor = false;
		this.filterProxy = null;
		this.filterList = null;
		if (pendingFragment != null)
			getSupportFragmentManager().beginTransaction().remove(pendingFragment).commitAllowingStateLoss();
		if (currentFragment instanceof BorderFragment)
		{
			((BorderFragment) currentFragment).selectType(-1);
		}
	}

	/**
	 * Reacts to focus changes. A text sticker resets the first-open flag, takes its default text
	 * colour and opens the text panel. An image sticker becomes stickerView and opens the sticker
	 * panel. A photo pin refreshes the image tool header, stays in the filter panel if open, or
	 * else shows the image tools when its bitmap is usable. Losing focus shows the edit tools and
	 * closes the editor.
	 */
	@Subscribe
	public void stickerChanged(StickerChangedEvent event)
	{
		if (StickerFocusHelper.focusedSticker != null)
		{
			if (StickerFocusHelper.focusedSticker.getStickerView() instanceof TextSticker_old)
			{
				firstMenuOpen = true;
				stickerEditText = ((TextSticker_old) StickerFocusHelper.focusedSticker).getComponentView();
				textColor = stickerEditText.getTextColors().getDefaultColor();
				showTextPanel();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (textFragment != null)
							textFragment.refresh();
					}
				});
			} else if (StickerFocusHelper.focusedSticker.getStickerView() instanceof StickerView)
			{
				stickerView = (StickerView) StickerFocusHelper.focusedSticker.getStickerView();
				showStickerPanel();
			} else if (StickerFocusHelper.focusedSticker.getStickerView() instanceof ImagePinView)
			{
				if (imageToolsRecycler != null)
					imageToolsRecycler.getAdapter().notifyDataSetChanged();
				final ImagePinView imagePinView = (ImagePinView) StickerFocusHelper.focusedSticker.getStickerView();
				if (currentFragment instanceof CollageFilterFragment)
				{
					showFilterPanel();
				} else if (imagePinView.getBitmap() != null && !imagePinView.getBitmap().isRecycled())
				{
					if (headerHolder != null)
						headerHolder.replaceImage.setImageBitmap(imagePinView.getBitmap());
					showEditorAnimated();
				}

			}
		} else
		{
			editToolsRecycler.setVisibility(View.VISIBLE);
			hideEditorAnimated();
		}


		// A focus change while the sticker picker is open swaps the picker for the sticker editor.
		if (currentFragment instanceof StickerPickerFragment)
		{
			hideStickerFrame();
			showStickerPanel();
		}

		if (StickerFocusHelper.focusedSticker instanceof StickerView)
		{
			hideStickerFrame();
			showStickerPanel();
		}
	}

	/**
	 * Matches pins by entity reference, so only pins holding this exact instance receive the
	 * bitmap; a null bitmap or a finishing activity is ignored.
	 */
	public void updateImageBitmap(ImageEntity imageEntity, Bitmap bitmap)
	{
		if (bitmap == null || isFinishing())
			return;
		for (int i = 0; i < focusParent.getChildCount(); i++)
		{
			View childAt = focusParent.getChildAt(i);
			if (childAt instanceof ImagePinView)
			{
				ImagePinView imagePinView = (ImagePinView) childAt;
				if (imagePinView.getImageEntity() == imageEntity)
				{
					imagePinView.setBitmapScaled(false, bitmap);
				}
			}
		}
	}


	/**
	 * icon and label are filled in by the adapters after inflation; the header holder leaves them
	 * null.
	 */
	private class ToolViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView icon;
		public TextView label;

		public ToolViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	/**
	 * Header of the image tool row: a thumbnail of the focused pin and a button that replaces its
	 * photo.
	 */
	private class HeaderViewHolder extends ToolViewHolder
	{
		public View replaceButton;
		public RoundedImageView replaceImage;

		public HeaderViewHolder(View itemView)
		{
			super(itemView);
			replaceButton = findViewIn(itemView, R.id.bc_crown_replace);
			replaceImage = (RoundedImageView) findViewIn(itemView, R.id.bc_crown_replace_image);

			replaceButton.setOnClickListener(new SafeClickListener()
			{
				@Override
				public void onSafeClick(View v)
				{
					pickPhoto();
				}
			});
		}
	}

	/**
	 * Position 0 is the header (view type 1), so tool items sit at position - 1 and the count is
	 * items + 1.
	 */
	private class ImageToolsAdapter extends RecyclerView.Adapter<ToolViewHolder>
	{
		private final List<ToolItem> items = new ArrayList<>();

		public ImageToolsAdapter()
		{
			items.add(new ToolItem(R.drawable.main_filter, ResourceUtils.getString2(R.string.bc_filter), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showFilterPanel();
					showPanel(filterPanelParams);
				}
			}, "key_sign_collage_editor_function_filter", "Filter", "Dis_Col_Fit"));

			items.add(new ToolItem(R.drawable.main_crop, ResourceUtils.getString2(R.string.nrav_crop),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (StickerFocusHelper.focusedSticker != null && StickerFocusHelper.focusedSticker.getStickerView() instanceof ImagePinView)
							{
								ImagePinView imagePinView = (ImagePinView) StickerFocusHelper.focusedSticker.getStickerView();
								CropActivity.start(self, imagePinView.getBitmap(), imagePinView.getClipZone());
							}
						}
					},
					"key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));

			items.add(new ToolItem(R.drawable.xml_crown_flip, ResourceUtils.getString2(R.string.crown_flip),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (getCurrentImagePin() != null)
								getCurrentImagePin().flipClipZone();
						}
					},
					"key_sign_collage_editor_function_sticker", "Sticker", "Dis_Col_Sti"));

			items.add(new ToolItem(R.drawable.xml_crown_delete, ResourceUtils.getString2(R.string.crown_del),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (getCurrentImagePin() != null)
							{
								focusParent.removeView(getCurrentImagePin());
								imageCollage.removeImage(getCurrentImagePin().getImageEntity());
								StickerFocusHelper.clearFocus();
							}
						}
					},
					"key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));

		}

		@Override
		public int getItemViewType(int position)
		{
			if (position == 0)
			{
				return 1;
			}
			return super.getItemViewType(position);
		}

		@Override
		public int getItemCount()
		{
//            +1 for header
			return items.size() + 1;
		}

		@Override
		public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			if (viewType == 1)
			{
				View view = ResourceUtils.inflateLayout(self, R.layout.item_cr_header, parent, false);
				headerHolder = new HeaderViewHolder(view);
				return headerHolder;
			}

			View view = ResourceUtils.inflateLayout(self, R.layout.item_bottom_panel_tab_collage, parent, false);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Tile width is (screen width - padding) / 4.5, so four and a half tiles show and the
			// row looks scrollable; 1080 - 40 px gives about 231 px.
			params.width = Math.round((ScreenUtil.getScreenWidth() - ResourceUtils.getDimension2(R.dimen.bp_padding)) / 4.5f);
			view.setLayoutParams(params);

			final ToolViewHolder toolViewHolder = new ToolViewHolder(view);

			view.setOnClickListener(new DebouncedClickListener()
			{
				@Override
				public void onDebouncedClick(View v)
				{
					// Position 0 is the header and is excluded; a detached holder reports -1,
					// which the check also rejects.
					if (toolViewHolder.getAdapterPosition() > 0 && toolViewHolder.getAdapterPosition() < getItemCount())
					{
						items.get(toolViewHolder.getAdapterPosition() - 1).action.onClick(v);

						notifyDataSetChanged();
					}
				}
			});

			toolViewHolder.icon = (ImageView) findViewIn(view, R.id.bp_icon);
			toolViewHolder.label = (TextView) findViewIn(view, R.id.bp_text);

			return toolViewHolder;
		}

		@Override
		public void onBindViewHolder(ToolViewHolder holder, int position)
		{
			if (holder instanceof HeaderViewHolder)
			{
				if (StickerFocusHelper.focusedSticker != null && StickerFocusHelper.focusedSticker.getStickerView() instanceof ImagePinView)
					((HeaderViewHolder) holder).replaceImage
							.setImageBitmap(((ImagePinView) StickerFocusHelper.focusedSticker.getStickerView()).getBitmap());
			} else
			{
				ToolItem item = items.get(position - 1);
				holder.icon.setImageResource(item.iconRes);
				holder.label.setText(item.title);
			}

		}
	}

	/**
	 * One tool button: icon, title and click action, plus three event strings kept with it.
	 */
	private class ToolItem
	{
		@DrawableRes
		private int iconRes;
		private String title;
		private String category;
		private String tag;
		private View.OnClickListener action;
		private String eventKey;

		public ToolItem(int iconRes, String title, View.OnClickListener action, String eventKey, String category, String tag)
		{
			this.iconRes = iconRes;
			this.title = title;
			this.action = action;
			this.eventKey = eventKey;
			this.category = category;
			this.tag = tag;
		}
	}

	/**
	 * Row of six tools with no header. Tapping any tool marks the session as changed before
	 * running its action.
	 */
	private class EditToolsAdapter extends RecyclerView.Adapter<ToolViewHolder>
	{
		private final List<ToolItem> items = new ArrayList<>();

		public EditToolsAdapter()
		{
			items.add(new ToolItem(R.drawable.main_layout, ResourceUtils.getString2(R.string.pinboard_layout), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showLayoutPanel();
					showPanel(panelNoProgressParams);
				}
			}, "key_sign_collage_editor_function_border", "Adjust", "Dis_Col_Adj"));

			items.add(new ToolItem(R.drawable.main_background, ResourceUtils.getString2(R.string.pinboard_background),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showBackgroundPanel();
							showPanel(panelWithProgressParams);
						}
					}, "key_sign_collage_editor_function_border", "Adjust", "Dis_Col_Adj"));

			items.add(new ToolItem(R.drawable.main_filter, ResourceUtils.getString2(R.string.bc_filter), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showFilterPanel();
					showPanel(filterPanelParams);
				}
			}, "key_sign_collage_editor_function_filter", "Filter", "Dis_Col_Fit"));

			items.add(new ToolItem(R.drawable.main_text, ResourceUtils.getString2(R.string.collage_title_text_sticker),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							openTextStickerEditor(null);
						}
					}, "key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));

			items.add(new ToolItem(R.drawable.main_element, ResourceUtils.getString2(R.string.bc_sticker),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							onStateChanged(false, -1);

						}
					}, "key_sign_collage_editor_function_sticker", "Sticker",
					"Dis_Col_Sti"));

			items.add(new ToolItem(R.drawable.pin_add, ResourceUtils.getString2(R.string.pinboard_add_potos),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							pickMorePhotos();
						}
					}, "key_sign_collage_editor_function_text", "Text", "Dis_Col_Tex"));
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}

		@Override
		public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = ResourceUtils.inflateLayout(self, R.layout.item_bottom_panel_tab_collage, parent, false);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = Math.round((ScreenUtil.getScreenWidth() - ResourceUtils.getDimension2(R.dimen.bp_padding)) / 4.5f);
			view.setLayoutParams(params);

			final ToolViewHolder toolViewHolder = new ToolViewHolder(view);

			view.setOnClickListener(new DebouncedClickListener()
			{
				@Override
				public void onDebouncedClick(View v)
				{
					// getAdapterPosition is -1 while the holder is detached, so the range check
					// prevents an out-of-range lookup.
					if (toolViewHolder.getAdapterPosition() >= 0 && toolViewHolder.getAdapterPosition() < getItemCount())
					{
						hasPendingChanges = true;
						items.get(toolViewHolder.getAdapterPosition()).action.onClick(v);

						notifyDataSetChanged();
					}
				}
			});

			toolViewHolder.icon = (ImageView) findViewIn(view, R.id.bp_icon);
			toolViewHolder.label = (TextView) findViewIn(view, R.id.bp_text);

			return toolViewHolder;
		}

		@Override
		public void onBindViewHolder(ToolViewHolder holder, int position)
		{
			ToolItem item = items.get(position);
			holder.icon.setImageResource(item.iconRes);
			holder.label.setText(item.title);
		}
	}

	/**
	 * Background and image state for one session: white-to-white fill, blur strength 0.5, a
	 * nine-slot image list and a thumbnail loader bound to that list whose ready callback does
	 * nothing.
	 */
	private class PinState
	{
		TextureEntity texture;
		boolean blurEnabled;
		int[] bgColors = new int[]{Color.WHITE, Color.WHITE};
		float blurProgress = 0.5f;
		public float blurProgressValue = 0;
		private CollageSlots collageLayout = new CollageSlots(9);
		private ThumbnailLoader collageRendererState = new ThumbnailLoader(collageLayout, new ThumbnailLoader.LoadListener()
		{
			@Override
			public void onThumbnailsReady()
			{

			}
		});

	}


	/**
	 * Pairs the expand panel with a target height; showPanel and showColorPicker use only the
	 * height.
	 */
	private class PanelParams
	{
		private View view;
		private int height;

		public PanelParams(View panelView, int height)
		{
			this.view = panelView;
			this.height = height;
		}
	}


}
