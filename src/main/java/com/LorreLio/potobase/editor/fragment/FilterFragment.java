/*
 * Shows a two-row filter picker: a horizontal index of filter bundles above a flat strip of every
 * filter, with a strength bar that slides in where the index was. Bundles are built on a
 * background thread into a FilterModel. The model owns both adapters, the selected filter and its
 * strength, and a FilterHelper that renders thumbnails from the host's preview bitmap or image
 * URI. A main-looper Handler then attaches the adapters. The two lists stay in step through
 * position arithmetic, because strip position 0 is a no-filter entry and index position 0 is a
 * store entry. Choices and strength changes go to the host through EditorCallback and to EventBus,
 * and finished downloads of known bundle ids trigger a reload.
 */
package com.LorreLio.potobase.editor.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.activity.IdProvider;
import com.LorreLio.potobase.editor.utils.FilterHelper;
import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.FilterItem;
import com.LorreLio.potobase.event.FilterStrengthEvent;
import com.LorreLio.potobase.event.RefreshEvent;
import com.LorreLio.potobase.guide.GuidePopupWindow;
import com.LorreLio.potobase.newcollage.view.OnItemClickListener;
import com.LorreLio.potobase.shop.NewStoreActivity;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.AppLogger;
import com.LorreLio.potobase.utils.BundleHelper;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.FilterLoader;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.imagecache.ImageLoaderProvider;
import com.LorreLio.potobase.utils.network.MaterialDataManager;
import com.LorreLio.potobase.widget.recyclerview.SpaceItemDecoration;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.LorreLio.potobase.widget.trackseekbar.TrackSeekBar;
import com.LorreLio.potobase.widget.zoomlayout.CycleRingProgressBar;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public final class FilterFragment extends BaseFragment implements FilterCallback {
	private static final int[] COLOR_PALETTE = {-4579527, -892107, -10240, -10573755, -16734078, -16732702,
		-16745275, -13737298};

	private RecyclerView indexList;
	private RecyclerView filterPanel;
	private LinearLayout progressLayout;
	private TrackSeekBar progressBar;
	private TextView progressText;
	private ImageView okImage;
	private View bottomFrame;
	private FilterModel model;
	private String source;

	/**
	 * Implemented by the hosting activity or parent fragment: it supplies the image and current
	 * filter, and receives every change the picker makes.
	 */
	public interface EditorCallback {
		Object getExtraSource();

		Uri getImageUri();

		/**
		 * A null pair means no filter is applied; bindSource then treats the strength as 1.
		 */
		Pair<Filter2Proxy, Float> getSelectedFilter();

		ImageEntity getImageEntity2();

		/**
		 * Called when a filter cell is chosen, passing through the host's own extra object
		 * unchanged.
		 */
		void onFilterChanging(Object extra, Filter2Proxy selectedFilter, float selectedStrength);

		void onFilterPreview(ImageEntity imageEntity, Filter2Proxy selectedFilter, float selectedStrength);

		/**
		 * Called on every user drag of the strength bar, with the strength as a fraction from 0 to
		 * 1.
		 */
		void onFilterApplied(ImageEntity imageEntity, Filter2Proxy selectedFilter, float selectedStrength);

		/**
		 * Its return value becomes the thumbnail source; when it is null, previews fall back to
		 * the image URI.
		 */
		Bitmap onTemplateHidden();
	}

	/**
	 * Slides the index list down by the index-bar height, then slides the strength layout up into
	 * place. Nothing happens if the strength layout already sits at translation 0.
	 */
	@Override
	public void onConfirm() {
		this.animateSwap(this.progressLayout, this.indexList);
	}

	/**
	 * Reverse of onConfirm: the strength layout moves down and the index list returns to its
	 * resting place.
	 */
	@Override
	public void onDismiss2() {
		this.animateSwap(this.indexList, this.progressLayout);
	}

	@Override
	public void onFilterAdjusted(Object extra, Filter2Proxy filter, float strength) {
		if (listener != null) {
			listener.onFilterChanging(extra, filter, strength);
		}
	}

	@Override
	public WrapContentLinearLayoutManager getLayoutManager2() {
		return layoutManager;
	}

	/**
	 * Mirrors a 0 to 1 strength onto the 0 to 100 bar and its label, so 0.75 shows as 75. Setting
	 * progress in code does not re-trigger the bar listener's apply path, because that path
	 * requires fromUser.
	 */
	@Override
	public void onValueChanged2(float value) {
		progressBar.setProgress(Math.round(value * 100));
		progressText.setText("" + Math.round(value * 100));
	}

	/**
	 * Host callback; null until onActivityCreated finds an implementer.
	 */
	private EditorCallback listener;

	/**
	 * The parent fragment is checked second, so it wins when both it and the activity implement
	 * EditorCallback. Data loading starts only here, after the listener is known, because
	 * bindSource needs the host's image.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof EditorCallback) {
			listener = (EditorCallback) getActivity();
		}
		if (getParentFragment() instanceof EditorCallback) {
			listener = (EditorCallback) getParentFragment();
		}
		loadDataAsync();
	}

	/**
	 * Cleared while reload swaps the bundle list; the touch listeners consume touches on both
	 * lists while it is false.
	 */
	private boolean interactive = true;
	private Subscription subscription;
	/**
	 * Ids of the bundles now listed, rebuilt on each load; download completions are matched
	 * against this set.
	 */
	private Set<Integer> filterIds = new HashSet<Integer>();

	/**
	 * Listens to the global download progress stream on the main thread for the whole time the
	 * fragment is attached.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		subscription = DownloadManager.observeProgress().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(Object o) {
				onProgress((DownloadManager.DownloadProgress) o);
			}

			// A completed download is one with a positive total where downloaded equals total;
			// only then, and only for a listed bundle, is the model reloaded.
			public void onProgress(DownloadManager.DownloadProgress progress) {
				if (filterIds.contains(progress.id) && progress.total > 0 && progress.downloaded == progress.total
					&& model != null) {
					model.reload();
				}
			}
		});
	}

	/**
	 * Drops the renderer's cache and stops the download subscription before detaching, so that
	 * progress events no longer reach a detached fragment.
	 */
	@Override
	public void onDetach() {
		if (model != null) {
			model.release();
		}
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
		super.onDetach();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The host name passed to newInstance; it selects the analytics event id when a store
		// bundle is opened.
		this.source = getArguments().getString("from");
		View view = inflater.inflate(R.layout.fragment_filter, container, false);
		initViews(view);
		initListeners();
		return view;
	}

	/**
	 * Only acts once the model exists. A result code of 14333 rebuilds the bundle list, and any
	 * other result just rebinds the index row.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (isAdded() && model != null) {
			if (resultCode == 14333) {
				model.reload();
			} else {
				model.indexAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The source string is stored under "from" and read back in onCreateView.
	 */
	public static FilterFragment newInstance(String source) {
		Bundle args = new Bundle();
		args.putString("from", source);
		FilterFragment fragment = new FilterFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * EventBus refresh; it is ignored until the first load has created the model, and later loads
	 * reuse that model.
	 */
	@Subscribe
	public void refresh(RefreshEvent event) {
		if (this.isAdded() && this.model != null) {
			loadDataAsync();
		}
	}

	/**
	 * Builds the model and binds the host image off the main thread, since loading bundles and
	 * scaling the preview bitmap can be slow. It then hands control to the main-looper handler:
	 * message 2 for a new model, message 1 for an existing one.
	 */
	private void loadDataAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppLogger.error("getDataAsynchronous");
				if (FilterFragment.this.isAdded()) {
					boolean init = false;
					if (FilterFragment.this.model == null) {
						FilterFragment.this.model = new FilterModel(FilterFragment.this);
						init = true;
					}
					if (FilterFragment.this.listener != null) {
						FilterFragment.this.model.bindSource(FilterFragment.this.listener);
					}
					if (init) {
						FilterFragment.this.handler.sendEmptyMessage(2);
					} else {
						FilterFragment.this.handler.sendEmptyMessage(1);
					}
				}

			}
		}).start();
	}

	/**
	 * Main-thread side of loading. Message 2 attaches adapters for the first time, message 1
	 * reloads an existing model, and message 3 centres the selected filter.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Smooth-scrolls the filter panel so the selected filter comes to rest near its
			// centre. Any exception thrown while scrolling is printed and ignored.
			if (msg.what == 3) {
				WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) FilterFragment.this.filterPanel.getLayoutManager();
				try {
					layoutManager.startSmoothScroll(model.filterAdapter.scrollToSelected());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 1) {
				// Reload path: rebuilds the bundle list, attaches adapters only if they are
				// missing, then rebinds both lists and pushes the current strength to the bar.
				model.reload();
				if (filterPanel.getAdapter() == null) {
					filterPanel.setAdapter(model.filterAdapter);
				}
				if (indexList.getAdapter() == null) {
					indexList.setAdapter(model.indexAdapter);
				}
				model.refreshViews();
			} else if (msg.what == 2) {
				// First load: attach both adapters right away, then scroll to the category the
				// activity asks for.
				filterPanel.setAdapter(model.filterAdapter);
				indexList.setAdapter(model.indexAdapter);
				// The 500 ms delay lets the freshly attached lists lay out before they are
				// scrolled.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isAdded() && getActivity() instanceof IdProvider) {
							// Maps the activity's id to an index position. A negative id gives 0,
							// and an id that is not found gives the last bundle's position.
							int categoryId = model.indexAdapter.findIndexPosition(((IdProvider) getActivity()).getId());
							indexList.getLayoutManager().startSmoothScroll(model.indexAdapter.smoothScrollerFor(categoryId));
							// Jumps the filter strip to the first filter of that bundle, keeping
							// the two rows in step.
							model.callback.getLayoutManager2().scrollToPositionWithOffset(model.indexAdapter.toFilterPosition(categoryId), 0);
						}
					}
				}, 500);
			}
		}
	};

	/**
	 * Finds the views inside the inflated layout; the layout managers and listeners are set later
	 * in initListeners.
	 */
	private void initViews(View view) {
		filterPanel = (RecyclerView) view.findViewById(R.id.filter_panel);
		indexList = (RecyclerView) view.findViewById(R.id.filter_index);
		// With no item animator, the frequent notifyDataSetChanged calls rebind cells without fade
		// animations.
		this.filterPanel.setItemAnimator(null);

		progressLayout = (LinearLayout) findViewIn(view, R.id.layout_progress);
		progressLayout.setClickable(false);

		progressBar = (TrackSeekBar) findViewIn(view, R.id.seekBar_progress);
		// With a maximum of 100, the bar position equals the strength percentage, so 100 means
		// full strength.
		progressBar.setMax(100);
		progressBar.setProgress(100);

		progressText = (TextView) findViewIn(view, R.id.tv_progress);
		progressText.setClickable(false);

		okImage = (ImageView) findViewIn(view, R.id.img_ok);
		bottomFrame = findViewIn(view, R.id.frame_bottom);
	}

	private WrapContentLinearLayoutManager layoutManager;
	private boolean autoScroll = true;

	/**
	 * Wires up the dismiss button, both lists and the strength bar. It must run after initViews,
	 * because it uses the views that initViews finds.
	 */
	private void initListeners() {
		okImage.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// Collapses the strength bar and marks the selected cell as not expanded, so the
				// next tap on it opens the bar again.
				FilterFragment.this.model.expanded = false;
				FilterFragment.this.model.callback.onDismiss2();
			}
		});

		layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		filterPanel.setLayoutManager(layoutManager);
		// Returning true consumes the touch, which blocks scrolling while a reload is in progress.
		filterPanel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !interactive;
			}
		});
		filterPanel.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private int lastPosition = -1;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Works out which bundle owns the first visible filter. The index row is updated
				// only when that bundle changes, not on every scrolled pixel.
				int position = ((WrapContentLinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				if (lastPosition != position) {
					lastPosition = position;
					int categoryId = model.toBundleIndex(position);
					if (model.getSelectedPosition() != categoryId) {
						model.setSelectedPosition(categoryId);
						// Removing the pending runnable before posting merges many scroll frames
						// into a single rebind of the index row.
						indexList.removeCallbacks(refreshRunnable);
						indexList.post(refreshRunnable);
					}
				}
			}
		});

		indexList.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		indexList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(4.0F)));
		indexList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !interactive;
			}
		});

		// Strength bar listener; only a drag by the user, with a filter selected, changes the
		// strength or re-applies the filter.
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: progress 40 with a maximum of 100 gives a factor of 0.4 and the label
				// "40".
				float factor = 1.0f * progress / seekBar.getMax();
				int percentage = Math.round(factor * 100);
				if (model != null && model.selectedFilter != null && fromUser) {
					progressText.setText(Integer.toString(percentage) + "");
					model.selectedStrength = factor;
					EventBus.getInstance().post(new FilterStrengthEvent(model.selectedStrength));
					if (fromUser) {
						listener.onFilterApplied(model.imageEntity, model.selectedFilter, model.selectedStrength);
					} else {
						listener.onFilterPreview(model.imageEntity, model.selectedFilter, model.selectedStrength);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	/**
	 * Rebinds the index row so the bundle marker follows the filter strip.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			model.indexAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Holds the bundle list and the current selection for the two adapters. It is created once per
	 * fragment on the loader thread and reused by reloads.
	 */
	public class FilterModel {
		private GuidePopupWindow guidePopup;
		private int category = 0;
		private FilterCallback callback;
		/**
		 * Data index of the bundle that owns the first visible filter, as computed by
		 * toBundleIndex; -1 before the first scroll.
		 */
		private int selectedPosition = -1;
		/**
		 * True while the strength bar is open for the selected filter; tapping the selected cell
		 * toggles it.
		 */
		public boolean expanded = false;
		private final List<Filter2Bundle> bundles;
		/**
		 * Thumbnail renderer tied to one image key. bindSource replaces it when the key changes,
		 * and release clears it.
		 */
		private FilterHelper renderer;
		private Uri imageUri;
		private Filter2Proxy selectedFilter;
		private float selectedStrength;
		private IndexAdapter indexAdapter;
		private FilterAdapter filterAdapter;
		/**
		 * Scaled copy of the host's template bitmap, used both to render thumbnails and as a
		 * fallback thumbnail.
		 */
		private Bitmap previewBitmap = null;
		private Object extraSource;
		private ImageEntity imageEntity;

		/**
		 * Frees the preview and the renderer cache; a later bindSource builds a new renderer.
		 */
		public void release() {
			previewBitmap = null;
			if (renderer != null) {
				renderer.clearCache();
				renderer = null;
			}
		}

		/**
		 * Pulls the image and current filter from the host and prepares the renderer. When the
		 * image key matches the existing renderer's key it returns early, keeping the cached
		 * thumbnails.
		 */
		public void bindSource(EditorCallback listener) {
			String key = "";
			if (listener != null) {
				previewBitmap = listener.onTemplateHidden();
				if (previewBitmap != null) {
					int[] range = new int[]{
						(int) ResourceUtils.getDimension2(R.dimen.layout_item_height_collage),
						(int) ResourceUtils.getDimension2(R.dimen.layout_item_height_collage)
					};

					// Low-end devices halve the target box; for example, an item height of 120 px
					// becomes a 60 by 60 px box.
					if (PotoApplication.isLowEndDevice()) {
						range[0] = (int) (1.0f * range[0] / 2);
						range[1] = (int) (1.0f * range[1] / 2);
					}

					int[] factors = ImageSizes.fitInside(range, previewBitmap.getWidth(), previewBitmap.getHeight());
					// The scaled copy is used only when the fit gives positive sizes; otherwise
					// the bitmap is kept at its original size.
					if (factors[0] > 0 && factors[1] > 0) {
						previewBitmap = Bitmap.createScaledBitmap(previewBitmap, factors[0], factors[1], false);
					}
				}

				this.imageUri = listener.getImageUri();
				this.imageEntity = listener.getImageEntity2();
				this.extraSource = listener.getExtraSource();
				Pair<Filter2Proxy, Float> selectedFilter = listener.getSelectedFilter();
				// With no current filter, the strength defaults to 1, which is full strength.
				if (selectedFilter != null) {
					this.selectedFilter = selectedFilter.first;
					this.selectedStrength = selectedFilter.second;
				} else {
					this.selectedFilter = null;
					this.selectedStrength = 1;
				}
				key = ImageEntity.getIdForNative(imageEntity);
			}

			// A renderer for a different image has its cache cleared, and a new renderer is built
			// below.
			if (renderer != null) {
				if (!renderer.getCacheKey().equals(key)) {
					renderer.clearCache();
				} else {
					return;
				}
			}

			// The source is chosen in order: the preview bitmap first, then the image URI, then a
			// renderer with no image.
			if (previewBitmap != null) {
				renderer = new FilterHelper(previewBitmap, key);
			} else if (imageUri != null) {
				renderer = new FilterHelper(imageUri, key);
			} else {
				renderer = new FilterHelper();
			}
		}

		/**
		 * Must run on the main thread after the adapters are attached, because it touches both
		 * lists and the strength bar.
		 */
		public void refreshViews() {
			filterAdapter.notifyDataSetChanged();
			indexAdapter.notifyDataSetChanged();
			callback.onValueChanged2(selectedStrength);
		}

		/**
		 * Creates the tip popup on first use. It is shown only until a dismissal has set the
		 * preference flag.
		 */
		public void showGuide(View anchorView, Rect bounds) {
			if (guidePopup == null) {
				guidePopup = new GuidePopupWindow(getActivity());
				guidePopup.setOkClickListener(new SafeClickListener() {
					@Override
					public void onSafeClick(View v) {
						guidePopup.dismiss();
					}
				});
				// Any dismissal, whether from the OK button or not, stores the flag, so the tip is
				// not shown again.
				guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						PrefsUtils.openPrefs(PrefsUtils.photoPrefName);
						PrefsUtils.putSharedBoolean(PrefsUtils.filterKey, true);
					}
				});
				guidePopup.setArrowPosition(2);
				guidePopup.setBodyText(getResources().getString(R.string.guide_pop_edit_filter));
			}
			if (!PrefsUtils.openPrefs(PrefsUtils.photoPrefName)
				.getBoolean(PrefsUtils.filterKey, false)) {
				guidePopup.showAnchored(anchorView, bounds);
			}
		}

		/**
		 * Loads the bundles at construction time, so the model must be created off the main
		 * thread, as loadDataAsync does. Each adapter's click listener centres the tapped cell in
		 * its list.
		 */
		public FilterModel(FilterCallback callback) {
			super();
			AppLogger.error("new filterModel");
			this.callback = callback;
			this.bundles = new ArrayList<>();
			this.bundles.addAll(loadFilterBundles());
			this.filterAdapter = new FilterAdapter();
			this.filterAdapter.setItemListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Example: a cell spanning 700 to 900 px in a 1080 px list has its centre at
					// 800, so 150 ms later the list scrolls by 800 - 540 = 260 px.
					final int centerX = (view.getLeft() + view.getRight()) / 2;
					final int baseX = filterPanel.getWidth() / 2;
					filterPanel.postDelayed(new Runnable() {
						@Override
						public void run() {
							filterPanel.smoothScrollBy(centerX - baseX, 0);
						}
					}, 150);
				}
			});
			this.indexAdapter = new IndexAdapter();
			this.indexAdapter.setItemListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					final int centerX = (view.getLeft() + view.getRight()) / 2;
					final int baseX = indexList.getWidth() / 2;
					indexList.postDelayed(new Runnable() {
						@Override
						public void run() {
							indexList.smoothScrollBy(centerX - baseX, 0);
						}
					}, 150);
				}
			});
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public void setSelectedPosition(int pos) {
			this.selectedPosition = pos;
		}

		/**
		 * Turns a strip position into the data index of the bundle that holds it, skipping null
		 * bundles. With bundle sizes 5, 3 and 4, position 6 leaves 5, which reaches 0 after the
		 * first bundle and -3 after the second, so it returns 1. Position 0 maps to the first
		 * non-null bundle.
		 */
		private int toBundleIndex(int position) {
			int remainedIndex = position - 1;
			int i = 0;
			for (i = 0; i < this.bundles.size(); i++) {
				final Filter2Bundle category = this.bundles.get(i);
				if (category == null || category.getFilters() == null) {
					continue;
				}
				remainedIndex -= category.getFilters().size();
				if (remainedIndex < 0) {
					return i;
				}
			}
			// A position past the last filter returns bundles.size().
			return i;
		}

		/**
		 * The interactive flag also stops nested calls, so a reload triggered during another
		 * reload is dropped.
		 */
		public void reload() {
			if (interactive) {
				interactive = false;
				// Both lists stop scrolling before their data is swapped, so neither scrolls over
				// an emptied list.
				indexList.stopScroll();
				filterPanel.stopScroll();
				this.bundles.clear();
				this.bundles.addAll(loadFilterBundles());
				this.indexAdapter.notifyDataSetChanged();
				this.filterAdapter.notifyDataSetChanged();
				interactive = true;
			}
		}

		/**
		 * Position 0 is the store entry, and each later position p shows bundles[p - 1].
		 */
		private class IndexAdapter extends RecyclerView.Adapter<IndexAdapter.IndexViewHolder> {
			private OnItemClickListener itemListener;
			/**
			 * Widens the target's bounds by base on each side so the item comes to rest near the
			 * panel's centre. For a 1080 px panel and 200 px items, base = 540 - 100 = 440. Panel
			 * width is used for the offset, and the index list's layout manager gives the scroll
			 * direction.
			 */
			LinearSmoothScroller scroller = new LinearSmoothScroller(filterPanel.getContext()) {
				@Override
				public int calculateDxToMakeVisible(View view, int snapPreference) {
					RecyclerView.LayoutManager layoutManager = getLayoutManager();
					if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
						return 0;
					}
					final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
						.getLayoutParams();
					final int left = layoutManager.getDecoratedLeft(view) - params.leftMargin;
					final int right = layoutManager.getDecoratedRight(view) + params.rightMargin;
					int base = (int) (filterPanel.getWidth() / 2 - ResourceUtils.getDimension2(R.dimen.filter_item_width) / 2f);
					final int start = left - base;
					final int end = right + base;
					final int childStart = layoutManager.getPaddingLeft();
					final int childEnd = layoutManager.getWidth() -
						layoutManager.getPaddingRight();

					return calculateDtToFit(start, end, childStart, childEnd, snapPreference);
				}

				@Override
				public PointF computeScrollVectorForPosition(int targetPosition) {
					return ((WrapContentLinearLayoutManager) getLayoutManager())
						.computeScrollVectorForPosition(targetPosition);
				}
			};

			@Override
			public IndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// View type 0, used only at position 0, inflates the store cell, which handles its
				// own click.
				if (viewType == 0) {
					return new SaleIndexViewHolder(ResourceUtils.inflateLayoutCompat(R.layout.item_sale_index, parent, false));
				} else {
					return new IndexViewHolder(ResourceUtils.inflateLayoutCompat(R.layout.item_filter_index, parent, false));
				}
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? 0 : 1;
			}

			/**
			 * A recycled cell stops following download progress, so old events cannot update a
			 * cell that now shows another bundle.
			 */
			@Override
			public void onViewRecycled(IndexViewHolder holder) {
				super.onViewRecycled(holder);
				if (holder.subscription != null && !holder.subscription.isUnsubscribed()) {
					holder.subscription.unsubscribe();
				}
			}

			@Override
			public int getItemCount() {
				// One extra cell for the store entry at position 0.
				return bundles == null ? 1 : 1 + bundles.size();
			}

			public void setItemListener(OnItemClickListener listener) {
				this.itemListener = listener;
			}

			/**
			 * Returns 1 + index of the bundle with this id. Example: with three bundles and no
			 * match, last ends at 2 and the result is 3, the last bundle. A negative id returns 0.
			 */
			public int findIndexPosition(int filterId) {
				int last = -1;
				if (filterId >= 0) {
					for (int i = 0; i < bundles.size(); i++) {
						Filter2Bundle category = bundles.get(i);
						if (category.getId() == filterId) {
							return 1 + i;
						}
						last = i;
					}
				}
				return 1 + last;
			}

			/**
			 * Out-of-range positions target position 0. The same scroller object is reused on each
			 * call.
			 */
			public LinearSmoothScroller smoothScrollerFor(int position) {
				if (position >= 0 && position < getItemCount()) {
					scroller.setTargetPosition(position);
				} else {
					scroller.setTargetPosition(0);
				}
				return scroller;
			}

			private int toDataIndex(int position) {
				return position - 1;
			}

			private Filter2Bundle getBundle(int position) {
				int index = toDataIndex(position);
				Filter2Bundle bundle = bundles.get(index);
				return bundle;
			}

			/**
			 * Strip position of a bundle's first filter: 1, for the no-filter entry, plus the
			 * sizes of all earlier bundles. With sizes 5, 3 and 4, index position 3 gives 1 + 5 +
			 * 3 = 9.
			 */
			private int toFilterPosition(int position) {
				int filterPosition = 0;
				if (bundles != null) {
					int index = position - 1;
					filterPosition++;
					for (int i = 0; i < Math.min(bundles.size(), index); i++) {
						if (bundles.get(i).getFilters() != null) {
							filterPosition += bundles.get(i).getFilters().size();
						}
					}
				}
				return filterPosition;
			}

			/**
			 * Store cells need no data. Bundle cells differ by origin: server bundles show an
			 * icon, a letter and download progress and open the store detail screen; other bundles
			 * show a sample image and scroll the strip to their filters.
			 */
			@Override
			public void onBindViewHolder(final IndexViewHolder holder, final int pos) {
				if (bundles == null) {
					return;
				}

				if (holder instanceof SaleIndexViewHolder) {
					return;
				}

				// Resets the state a reused holder may carry over from its previous bundle.
				holder.subscription = null;
				holder.progressRing.setVisibility(View.INVISIBLE);

				final Filter2Bundle category = getBundle(pos);
				holder.needBuyImage.setVisibility(View.GONE);
				// The chosen marker goes on the bundle that owns the strip's first visible filter.
				if (toDataIndex(pos) == FilterModel.this.toBundleIndex(FilterModel.this.callback.getLayoutManager2().findFirstVisibleItemPosition())) {
					holder.chosenImage.setVisibility(View.VISIBLE);
				} else {
					holder.chosenImage.setVisibility(View.GONE);
				}
				if (bundles.get(toDataIndex(pos)).getOriginType() == MaterialOriginType.OriginType.ORIGIN_SERVER) {
					if (bundles.get(toDataIndex(pos)).getIcon() == null
						|| bundles.get(toDataIndex(pos)).getIcon().trim().length() == 0) {
						holder.imageView.setImageResource(R.drawable.placeholder);
					} else {
						ImageLoaderProvider.PicassoProvider.getInstance(getContext())
							.load(bundles.get(toDataIndex(pos)).getIcon())
							.placeholder(R.drawable.placeholder)
							.fit()
							.into(holder.imageView);
					}
					String title = category.getName();
					if (title != null && title.length() > 0) {
						// Server bundles show only the upper-cased first letter of the name, or
						// nothing when the name is null or empty.
						holder.titleText.setText(title.substring(0, 1).toUpperCase());
					} else {
						holder.titleText.setText("");
					}

					// add progress indicator
					final int finalCategoryId = bundles.get(toDataIndex(pos)).getId();
					DownloadManager.DownloadProgress progress = DownloadManager.getInstance().getProgress(finalCategoryId);
					// A known progress entry means a download has started. The ring is shown at
					// half opacity, and the cell follows further events for this bundle id.
					if (progress != null) {
						holder.needBuyImage.setVisibility(View.INVISIBLE);
						holder.progressRing.setVisibility(View.VISIBLE);
						holder.progressRing.setAlpha(0.5f);
						holder.progressRing.setProgress(1.0f * progress.downloaded / progress.total);
						holder.subscription = DownloadManager.observeProgress().subscribe(new Subscriber() {
							@Override
							public void onCompleted() {
							}

							@Override
							public void onError(Throwable e) {
							}

							@Override
							public void onNext(Object o) {
								onProgress((DownloadManager.DownloadProgress) o);
							}

							public void onProgress(DownloadManager.DownloadProgress _progress) {
								if (_progress.id == finalCategoryId) {
									// A negative downloaded count marks a failed download; the
									// cell then shows the lock icon for VIP bundles or the
									// download icon for the rest.
									if (_progress.downloaded < 0) {
										// Download failed
										if (bundles.get(toDataIndex(holder.getAdapterPosition())).getIsVip() > 0) {
											// Pro
											holder.needBuyImage.setImageResource(R.drawable.store_locked);
										} else {
											// Download
											holder.needBuyImage.setImageResource(R.drawable.store_download);
										}
										holder.progressRing.setVisibility(View.INVISIBLE);
									} else {
										// Downloading
										float factor = 1.0f * _progress.downloaded / _progress.total;
										holder.progressRing.setProgress(factor);
										// When the download finishes, the bundle list is rebuilt
										// so the downloaded filters appear.
										if (factor == 1) {
											reload();
										}
									}
								}
							}
						});
					}

					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (FilterFragment.this.isAdded()) {
								String eventId = null;
								// Only the three known sources have an event id; any other source
								// passes null.
								if ("Collage".equals(FilterFragment.this.source)) {
									eventId = "CollageFilter";
								} else if ("Editor".equals(FilterFragment.this.source)) {
									eventId = "EditorFilter";
								} else if ("Poster".equals(FilterFragment.this.source)) {
									eventId = "PosterFilter";
								}
								// Opened for a result with request code 100; onActivityResult
								// reloads or rebinds when the screen returns.
								StoreMaterialDetailActivity.startForResult(
									getActivity(),
									FilterFragment.this,
									category.getId(),
									100,
									FilterFragment.this.source,
									eventId);
							}

							if (itemListener != null) {
								itemListener.onItemClick(holder.itemView, holder.getAdapterPosition());
							}
						}
					});
				} else {
					Filter2Bundle bundle = getBundle(pos);
					holder.titleText.setText(bundle.getName());

					// Uses the sample image when there is one, and the cover otherwise.
					Uri uri = bundle.getSampleUri();
					if (uri == null) {
						uri = bundle.getCoverUri();
					}
					ImageLoaderProvider.PicassoProvider
						.getForPackage(bundle.getPackageName())
						.load(uri)
						.fit()
						.into(holder.imageView);

					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Ignores clicks that arrive while the holder is not bound to a valid
							// position.
							if (holder.getAdapterPosition() < 0 || holder.getAdapterPosition() >= getItemCount()) {
								return;
							}
							if (holder.getAdapterPosition() != 0 && bundles != null) {
								// Aligns the strip so this bundle's first filter sits at the left
								// edge.
								FilterModel.this.callback.getLayoutManager2().scrollToPositionWithOffset(toFilterPosition(holder.getAdapterPosition()), 0);
							}
							notifyDataSetChanged();
							if (itemListener != null) {
								itemListener.onItemClick(holder.itemView, holder.getAdapterPosition());
							}
						}
					});
				}
			}

			private class IndexViewHolder extends RecyclerView.ViewHolder {
				public ImageView imageView;
				public TextView titleText;
				public ImageView chosenImage;
				public ImageView needBuyImage;
				CycleRingProgressBar progressRing;

				Subscription subscription;

				public IndexViewHolder(View itemView) {
					super(itemView);
					titleText = (TextView) itemView.findViewById(R.id.filter_title);
					imageView = (ImageView) itemView.findViewById(R.id.filter_img_gallery);
					chosenImage = (ImageView) itemView.findViewById(R.id.filter_img_chosen);
					needBuyImage = (ImageView) itemView.findViewById(R.id.filter_img_needBuy);
					progressRing = (CycleRingProgressBar) itemView.findViewById(R.id.progress_bar);
				}
			}

			/**
			 * Store entry: a tap logs a store event tagged "filter" and opens the store screen.
			 */
			private class SaleIndexViewHolder extends IndexViewHolder {
				public SaleIndexViewHolder(View itemView) {
					super(itemView);
					itemView.setOnClickListener(new SafeClickListener() {
						@Override
						public void onSafeClick(View view) {
							if (FilterFragment.this.isAdded()) {
								Bundle bundle = new Bundle();
								bundle.putString("pos", "filter");
								EventTracker.create2(getContext()).logEvent("IAP_STROE", bundle);
								NewStoreActivity.start(getActivity());
							}
						}
					});
				}
			}

		}

		/**
		 * Flat strip of every filter across all bundles, in bundle order, after a leading
		 * no-filter entry at position 0.
		 */
		private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
			private OnItemClickListener itemListener;
			/**
			 * Uses the same centring calculation as the index scroller, but takes the scroll
			 * direction from the filter panel's layout manager.
			 */
			LinearSmoothScroller scroller = new LinearSmoothScroller(filterPanel.getContext()) {
				@Override
				public int calculateDxToMakeVisible(View view, int snapPreference) {
					RecyclerView.LayoutManager layoutManager = getLayoutManager();
					if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
						return 0;
					}
					final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
						.getLayoutParams();
					final int left = layoutManager.getDecoratedLeft(view) - params.leftMargin;
					final int right = layoutManager.getDecoratedRight(view) + params.rightMargin;
					int base = (int) (filterPanel.getWidth() / 2 - ResourceUtils.getDimension2(R.dimen.filter_item_width) / 2f);
					final int start = left - base;
					final int end = right + base;
					final int childStart = layoutManager.getPaddingLeft();
					final int childEnd = layoutManager.getWidth() -
						layoutManager.getPaddingRight();

					return calculateDtToFit(start, end, childStart, childEnd, snapPreference);
				}

				@Override
				public PointF computeScrollVectorForPosition(int targetPosition) {
					return ((WrapContentLinearLayoutManager) filterPanel.getLayoutManager())
						.computeScrollVectorForPosition(targetPosition);
				}
			};

			public void setItemListener(OnItemClickListener listener) {
				this.itemListener = listener;
			}

			@Override
			public FilterViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
				View view = ResourceUtils.inflateLayoutCompat(R.layout.item_filter, parent, false);
				final FilterViewHolder holder = new FilterViewHolder(view);
				holder.previewImage = (ImageView) view.findViewById(R.id.item_filter_preview);
				holder.titleText = (TextView) view.findViewById(R.id.filter_id);
				holder.coverView = view.findViewById(R.id.layout_cover);

				// A tap on the selected cell toggles the strength bar. A tap on any other cell
				// selects its filter at full strength, shows the tip and informs the host.
				holder.itemView.setOnClickListener(new DebouncedClickListener() {
					@Override
					@TargetApi(Build.VERSION_CODES.KITKAT)
					public void onDebouncedClick(View v) {
						if (FilterFragment.this.isAdded()) {
							final int position = holder.getAdapterPosition();
							if (position >= 0) {
								if (findSelectedPosition() == holder.getAdapterPosition()) {
									FilterModel.this.expanded = !FilterModel.this.expanded;
								} else {
									// Position 0 gives a pair with a null filter, so tapping it
									// clears the selection.
									Pair<Filter2Proxy, Integer> pair = findFilterAt(holder.getAdapterPosition());
									if (pair != null) {
										selectedFilter = pair.first;
										selectedStrength = 1;
										EventBus.getInstance().post(new FilterItem(category, selectedFilter));
										int[] loc = new int[2];
										holder.itemView.getLocationOnScreen(loc);
										int x = loc[0];
										// Arrow x for the tip: the screen centre when the cell
										// starts past the middle, or is left of it at position 2
										// or higher; otherwise the cell's centre. Example: on a
										// 1080 px screen, a 200 px cell at x = 100 in position 1
										// gives 200.
										final int w = ScreenUtil.getScreenWidth() / 2;
										Log.e("msc", loc[0] + " " + loc[1] + "  " + holder.itemView.getWidth() / 2);
										if (loc[0] > w || (x < w && position > 1)) {
											x = w;
										} else {
											x = x + holder.itemView.getWidth() / 2;
										}
										Rect rect1 = new Rect();
										v.getGlobalVisibleRect(rect1);
										new BoundsHolder(x).setBounds(rect1);
										showGuide(holder.itemView, rect1);
										// The host previews the new filter, and the bar is reset
										// to 100 to match the strength of 1.
										callback.onFilterAdjusted(extraSource, selectedFilter, selectedStrength);
										callback.onValueChanged2(1);
									}
								}
								// Position 0 never opens the strength bar, since there is no
								// filter to adjust.
								if (FilterModel.this.expanded && position != 0) {
									FilterModel.this.callback.onConfirm();
								} else {
									FilterModel.this.callback.onDismiss2();
								}
								notifyDataSetChanged();
								if (itemListener != null) {
									itemListener.onItemClick(holder.itemView, holder.getAdapterPosition());
								}
							}
						}
					}
				});
				return holder;
			}

			/**
			 * Flat 1-based position of the selected filter, matching adapter positions because
			 * position 0 is the no-filter entry.
			 */
			public int findSelectedPosition() {
				int pos = 0;
				if (selectedFilter != null && bundles != null) {
					for (Filter2Bundle bundle : bundles) {
						if (bundle == null || bundle.getFilters() == null) {
							continue;
						}
						for (Filter2Proxy filter : bundle.getFilters()) {
							pos++;
							if (selectedFilter.equals(filter)) {
								return pos;
							} else {
								continue;
							}
						}
					}
				}
				// Returned when no filter is selected or it is not in the current bundles.
				return -1;
			}

			/**
			 * Targets position 0 when nothing is selected; the same scroller object is reused.
			 */
			public LinearSmoothScroller scrollToSelected() {
				int pos = findSelectedPosition();
				if (pos >= 0 && pos < getItemCount()) {
					scroller.setTargetPosition(pos);
				} else {
					scroller.setTargetPosition(0);
				}
				return scroller;
			}

			/**
			 * Every cell except the selected filter shows a rendered thumbnail; the selected one
			 * shows its cover overlay instead.
			 */
			@Override
			public void onBindViewHolder(final FilterViewHolder holder, final int position) {
				if (bundles == null) {
					return;
				}

				Pair<Filter2Proxy, Integer> pair = findFilterAt(position);
				Filter2Proxy filter = null;
				if (pair == null) {
					holder.titleText.setText("-");
				} else {
					filter = pair.first;
					if (filter == null) {
						holder.titleText.setText("-");
					} else {
						// Label is the bundle name followed by the filter's 1-based number within
						// that bundle.
						holder.titleText.setText(filter.getParent().getName() + pair.second);
					}
				}

				// Position 0 always gets a thumbnail, even though findSelectedPosition never
				// returns 0.
				if (findSelectedPosition() != position || position == 0) {
					holder.coverView.setVisibility(View.INVISIBLE);
					Bitmap bitmap = renderer.loadPreview(filter, new FilterHelper.PreviewCallback() {
						@Override
						public void onSuccess(final Bitmap bitmap) {
							// The callback may arrive off the main thread and after the holder has
							// been reused, so the image is set only if the holder still sits at
							// this position.
							if (FilterFragment.this.isAdded() && position == holder.getAdapterPosition() && bitmap != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.previewImage.setImageBitmap(bitmap);
									}
								});
							}
						}

						@Override
						public void onFailure() {
							// When no preview can be rendered, the cell falls back to the preview
							// bitmap, else the host image URI, else the first bundle's cover.
							if (FilterFragment.this.isAdded() && position == holder.getAdapterPosition()) {
								// generate preview image
								if (previewBitmap == null) {
									if (imageUri != null) {
										ImageLoaderProvider.PicassoProvider.getInstance(holder.previewImage.getContext())
											.load(imageUri)
											.centerCrop()
											.fit()
											.placeholder(R.drawable.placeholder)
											.into(holder.previewImage);
									} else if (bundles != null && bundles.size() > 0 && bundles.get(0) != null) {
										ImageLoaderProvider.PicassoProvider.getInstance(holder.previewImage.getContext())
											.load(bundles.get(0).getCoverUri())
											.centerCrop()
											.fit()
											.placeholder(R.drawable.placeholder)
											.into(holder.previewImage);
									}
								} else {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											holder.previewImage.setImageBitmap(previewBitmap);
										}
									});
								}
							}
						}
					});
					// Sets whatever the renderer returns right away; the callbacks may replace it
					// later.
					holder.previewImage.setImageBitmap(bitmap);
				} else {
					holder.coverView.setVisibility(View.VISIBLE);
				}
			}

			/**
			 * Maps a strip position to its filter and the filter's 1-based number within its
			 * bundle. With sizes 5 and 3, position 6 leaves 5, which passes the first bundle and
			 * gives the pair of that second bundle's first filter and 1.
			 */
			private Pair<Filter2Proxy, Integer> findFilterAt(int position) {
				int remainedIndex = position - 1;
				if (bundles != null) {
					for (Filter2Bundle bundle : bundles) {
						if (bundle == null || bundle.getFilters() == null) {
							continue;
						}
						if (remainedIndex < 0) {
							// Position 0 gives a null filter numbered 0, the no-filter entry.
							return new Pair<>(null, 0);
						}
						if (remainedIndex >= bundle.getFilters().size()) {
							remainedIndex -= bundle.getFilters().size();
						} else {
							return new Pair<>(bundle.getFilters().get(remainedIndex), ++remainedIndex);
						}
					}
				}
				// Null when the position lies past the last filter or no bundle has filters.
				return null;
			}

			/**
			 * Total filters plus one for the no-filter entry; null bundles and null filter lists
			 * count as zero.
			 */
			@Override
			public int getItemCount() {
				int len = 0;
				for (Filter2Bundle bundle : bundles) {
					if (bundle != null && bundle.getFilters() != null) {
						len += bundle.getFilters().size();
					}
				}
				return len + 1;
			}

			public class FilterViewHolder extends RecyclerView.ViewHolder {
				public ImageView previewImage;
				public TextView titleText;
				public View coverView;

				public FilterViewHolder(View itemView) {
					super(itemView);
				}
			}
		}
	}

	/**
	 * Builds the bundle list in order: downloaded file bundles sorted by id, then built-in bundles
	 * whose identity matches no file bundle. The list filterUnavailable returns for the combined
	 * bundles and material data is then appended.
	 */
	private List<Filter2Bundle> loadFilterBundles() {
		List material = MaterialDataManager.getInstance().getFilterBundles();
		List<Filter2Bundle> apk = FilterLoader.getInstance().loadFileFilters(material);
		BundleHelper.getInstance().sortById(apk);

		List<Filter2Bundle> bundles = new ArrayList<>();
		bundles.addAll(apk);

		// Built-in bundles are compared to file bundles by identity. An exception during a
		// comparison is printed and that pair is treated as not matching.
		List<Filter2Bundle> asset = FilterLoader.getInstance().loadAllFilters();
		List<Filter2Bundle> common = new ArrayList<>();
		for (Filter2Bundle c : asset) {
			for (Filter2Bundle d : apk) {
				try {
					if (d.getIdentity().equals(c.getIdentity())) {
						common.add(c);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Dropping the matched built-in bundles keeps each identity once, with the file version in
		// front.
		asset.removeAll(common);
		bundles.addAll(asset);

		List<Filter2Bundle> filters = BundleHelper.getInstance().filterUnavailable(bundles, material);
		bundles.addAll(filters);
		// Refreshes the id set that the download listener checks before reloading.
		cacheFilterIds(bundles);
		return bundles;
	}

	/**
	 * Replaces the whole id set; a null list leaves the previous ids in place.
	 */
	private void cacheFilterIds(List<Filter2Bundle> bundles) {
		if (bundles != null) {
			this.filterIds.clear();
			for (int i = 0; i < bundles.size(); i++) {
				this.filterIds.add(bundles.get(i).getId());
			}
		}
	}

	/**
	 * Two-stage swap over 100 ms each: target moves down from 0 to the index-bar height, then view
	 * moves from that height back to 0. With a 48 px bar, target goes 0 to 48, then view goes 48
	 * to 0.
	 */
	private void animateSwap(final View view, final View target) {
		if (!isAdded()) {
			return;
		}
		// A view already at rest is treated as already visible, so the swap is skipped.
		if (view.getTranslationY() == 0f) {
			return;
		}
		final float distance = getResources().getDimension(R.dimen.index_bar_height);
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(100);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float factor = (float) animation.getAnimatedValue();
				target.setTranslationY(distance * factor);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The second stage starts only after the first ends, so the two rows never move at
				// the same time.
				ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
				animator.setDuration(100);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float factor = (float) animation.getAnimatedValue();
						view.setTranslationY(distance * factor);
					}
				});
				animator.start();
			}
		});
		animator.start();
	}
}
