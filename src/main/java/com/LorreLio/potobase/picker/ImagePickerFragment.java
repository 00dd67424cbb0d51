/*
 * Shows images in a four-column grid and reacts to a tap in one of two ways: it opens a single
 * photo in the editor, or it toggles the image in a selection capped at nine URLs and posts that
 * selection on the event bus. onCreateView reads the mode stored by newInstance, then builds the
 * adapter and the empty-state view. updateImage reloads the images when a gallery update event
 * arrives, and replaceImages swaps in one bucket's images. Both tap listeners share selectedUrls
 * and launching. handleKeyEvent moves a focus index over the grid with D-pad keys, scrolls,
 * highlights the focused item and clicks it on Enter.
 */
package com.LorreLio.potobase.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.editor.activity.NewSinglePhotoEditActivity;
import com.LorreLio.potobase.entity.BucketManager2;
import com.LorreLio.potobase.entity.ImageBucket;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.GalleryUpdatedEvent;
import com.LorreLio.potobase.event.SelectionChangedEvent;
import com.LorreLio.potobase.folder.ImageAdapter;
import com.LorreLio.potobase.utils.Position;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.HashSet;

public final class ImagePickerFragment extends BaseFragment {
	private static final String TAG = ImagePickerFragment.class.getSimpleName();
	private RecyclerView recyclerView;
	private ImageAdapter adapter;
	private View emptyTips;
	/**
	 * Set when an editor launch starts so that a second tap cannot start another one. Cleared in
	 * onResume, or when the tapped file is missing.
	 */
	private boolean launching;
	// 1: single photo for the editor, 2: multiple selection
	private int pickMode;
	/**
	 * URLs picked in multi-selection mode; the tap listeners keep this at nine entries or fewer.
	 */
	private HashSet<String> selectedUrls = new HashSet<>();
	/**
	 * The first non-down key event only puts focus on item 0, without moving it.
	 */
	private boolean firstKeyPress = true;
	int focusIndex = 0;//遥控器按下的key的位置

	/**
	 * The mode is stored under "keyType" and read back in onCreateView.
	 */
	public static ImagePickerFragment newInstance(final int type) {
		final ImagePickerFragment fragment = new ImagePickerFragment();
		final Bundle args = new Bundle();
		args.putInt("keyType", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag on return lets the user open the editor again.
		launching = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Subscribe
	public void updateImage(final GalleryUpdatedEvent event) {
		if (isAdded()) {
			if (adapter != null) {
				// With an adapter present only its data changes; refreshEmptyState below triggers
				// the rebind.
				adapter.setImages(BucketManager2.getImages((String) null));
			} else if (recyclerView != null) {
				// Only reached when the view exists but no adapter does; the listener has the same
				// rules as the one in onCreateView.
				recyclerView.setAdapter(adapter = new ImageAdapter(getActivity(), BucketManager2.getImages((String) null), new ImageAdapter.ImageCheckListener() {
					@Override
					public boolean onImageToggled(final ImageEntity entity, final ImageView view) {
						if (pickMode == 2) {
							if (selectedUrls.size() < 9) {
								if (selectedUrls.contains(entity.getUrl())) {
									selectedUrls.remove(entity.getUrl());
									EventBus.getInstance().post(new SelectionChangedEvent(selectedUrls));
									return false;
								} else {
									selectedUrls.add(entity.getUrl());
									EventBus.getInstance().post(new SelectionChangedEvent(selectedUrls));
								}
								return true;
							} else {
								if (selectedUrls.contains(entity.getUrl())) {
									selectedUrls.remove(entity.getUrl());
								} else {
									Toast.makeText(getContext(), getString(R.string.selected_enough_image), Toast.LENGTH_SHORT).show();
								}
								EventBus.getInstance().post(new SelectionChangedEvent(selectedUrls));
								return false;
							}
						} else {
							if (pickMode == 1) {
								if (launching) {
									return false;
								}
								launching = true;

								// A missing file clears the flag and shows a toast instead of
								// opening the editor.
								final File tmp = new File(entity.getUrl());
								if (!tmp.exists()) {
									showToast(getString(R.string.file_not_exits));
									launching = false;
									return false;
								}
								adapter.clearSelection();

                                final Position position = Position.fromView(view);
								NewSinglePhotoEditActivity.startEditor(getActivity(), position, view, entity);
							}
							return true;
						}
					}
				}));
			}


			refreshEmptyState();
		}
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_image_picker, container, false);
		final Bundle args = getArguments();
		// Falls back to single-photo mode when the key is absent.
		pickMode = args.getInt("keyType", 1);

		emptyTips = findViewIn(root, R.id.noimg_tips);

		recyclerView = (RecyclerView) findViewIn(root, R.id.image_picker_recycler);
		// Four columns; handleKeyEvent's row arithmetic also assumes four items per row.
		recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false));
		adapter = new ImageAdapter(getActivity(), BucketManager2.getImages((String) null), new ImageAdapter.ImageCheckListener() {
			@Override
			public boolean onImageToggled(final ImageEntity entity, final ImageView view) {
				if (pickMode == 2) {
					// The count is checked before the tap is handled. With 8 selected, tapping a
					// new image makes 9 and returns true. With 9 selected, tapping a new image
					// only shows a toast and returns false. Tapping a selected image removes it in
					// either branch and returns false.
					if (selectedUrls.size() < 9) {
						if (selectedUrls.contains(entity.getUrl())) {
							selectedUrls.remove(entity.getUrl());
							EventBus.getInstance().post(new SelectionChangedEvent(selectedUrls));
							return false;
						} else {
							selectedUrls.add(entity.getUrl());
							EventBus.getInstance().post(new SelectionChangedEvent(selectedUrls));
						}
						return true;
					} else {
						if (selectedUrls.contains(entity.getUrl())) {
							selectedUrls.remove(entity.getUrl());
						}else {
							Toast.makeText(getContext(), getString(R.string.selected_enough_image), Toast.LENGTH_SHORT).show();
						}
						EventBus.getInstance().post(new SelectionChangedEvent(selectedUrls));
						return false;
					}
				} else {
					if (pickMode == 1) {
						if (launching) {
							return false;
						}
						launching = true;

						final File tmp = new File(entity.getUrl());
						if (!tmp.exists()) {
							showToast(getString(R.string.file_not_exits));
							launching = false;
							return false;
						}
						// The adapter's selection is cleared before the editor starts, using the
						// tapped view's on-screen position.
						adapter.clearSelection();

                        final Position position = Position.fromView(view);
						NewSinglePhotoEditActivity.startEditor(getActivity(), position, view, entity);
					}
					return true;
				}
			}
		});
		// The adapter receives the same mode value the listener branches on.
		adapter.setSelectionMode(pickMode);
		recyclerView.setAdapter(adapter);

		refreshEmptyState();

		return root;
	}

	/**
	 * A null bucket is ignored; adapter must already exist, so this needs onCreateView to have
	 * run.
	 */
	public void replaceImages(final ImageBucket bucket) {
		if (bucket != null) {
			adapter.setImages(bucket.getImages());
			refreshEmptyState();
		}
	}

	/**
	 * Rebinds all items, then shows the empty tips only when the adapter has no items.
	 */
	private void refreshEmptyState() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();

			if (adapter.getItemCount() > 0) {
				emptyTips.setVisibility(View.GONE);
			} else {
				emptyTips.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Here i is the key action: a down action clears the highlight, and any other action moves
	 * focus. Movement reads event.getKeyCode(), while the Enter click checks keyCode.
	 */
	public void handleKeyEvent(int keyCode, KeyEvent event, int i) {
		Log.e("msc", "i = " + i);
		if (i == KeyEvent.ACTION_DOWN) {
			((ImageAdapter) recyclerView.getAdapter()).setSelectedPosition(-1);
			recyclerView.getAdapter().notifyDataSetChanged();
		} else {
			// Clamps the index after the list shrinks; for an empty list it becomes -1.
			if (focusIndex >= recyclerView.getAdapter().getItemCount())
				focusIndex = recyclerView.getAdapter().getItemCount() - 1;
			if (!firstKeyPress) {
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_LEFT://左
						if (focusIndex > 0)//左键超过一定位置焦点不再左移
							focusIndex--;
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT://右
						if (focusIndex < recyclerView.getAdapter().getItemCount() - 1)//右键超过一定位置焦点不再右移
							focusIndex++;
						break;
					case KeyEvent.KEYCODE_DPAD_UP://向上键
						// Up moves one row, or jumps to item 0 near the top: 6 goes to 2, 3 goes
						// to 0.
						if (focusIndex - 4 > 0)//向上键超过一定位置焦点不再上移
							focusIndex -= 4;
						else
							focusIndex = 0;
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN://向下键
						// Down moves one row, or goes to the last item: with 20 items, 10 goes to
						// 14 and 16 goes to 19.
						if (focusIndex + 4 < recyclerView.getAdapter().getItemCount() - 1)//向下键超过一定位置焦点不再下移
							focusIndex += 4;
						else
							focusIndex = recyclerView.getAdapter().getItemCount() - 1;
						break;
					// Enter keeps focus where it is, and the click further down then acts on the
					// focused item.
					case KeyEvent.KEYCODE_ENTER:
						break;
				}
			} else {
				focusIndex = 0;
				firstKeyPress = false;
			}

			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
			int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
			Log.e("msc", "lastVisibleItemPosition = " + lastVisibleItemPosition + "\n" + "firstVisibleItemPosition = " + firstVisibleItemPosition);
			Log.e("msc", "position = " + focusIndex);
			// Children are indexed from the first visible item, so an off-screen focus yields
			// null, and then nothing is scrolled, highlighted or clicked.
			View view = recyclerView.getChildAt(focusIndex - firstVisibleItemPosition);
			if (view != null) {
				int height = view.getHeight();
				Log.e("msc", "height = " + height);
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_LEFT:
						// When focus is within two rows (8 items) of the first visible item, the
						// list scrolls up by one item height.
						if (focusIndex - firstVisibleItemPosition < 4 * 2) {
							recyclerView.scrollBy(0, -height);
						}
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						// When focus is within two rows of the last visible item, the list scrolls
						// down by one item height.
						if (lastVisibleItemPosition - focusIndex < 4 * 2) {
							recyclerView.scrollBy(0, height);
						}
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						if (focusIndex - firstVisibleItemPosition < 4 * 2) {
							recyclerView.scrollBy(0, -height);
						}
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						if (lastVisibleItemPosition - focusIndex < 4 * 2) {
							recyclerView.scrollBy(0, height);
						}
						break;
				}
				view.setSelected(true);
				view.setFocusable(true);
				view.requestFocus();
				((ImageAdapter) recyclerView.getAdapter()).setSelectedPosition(focusIndex);
				recyclerView.getAdapter().notifyDataSetChanged();
				// Enter runs the focused view's click handling on the item that focus already sits
				// on.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Log.e("msc", "enter");
					view.callOnClick();
				}
			}
		}
	}
}
