/*
 * Binds saved draft records from a Realm-backed collection into grid cells and keeps a
 * multi-select list of them. bindItem fills each cell's date and thumbnail. It sends image taps to
 * the collage manager to restore that draft, menu taps to the hosting DraftActivity's share
 * action, and select taps to toggleSelection. selectedItems is the shared state: toggleSelection
 * and setSelectionMode change it, and each change reports the new size through countListener.
 * Drafts are matched by getIdentity equality, not object identity. setCountListener must be called
 * before any selection change, because the listener is invoked without a null check.
 */
package com.LorreLio.potobase.activity.draft;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.entity.DraftEntityRealm;
import com.LorreLio.potobase.newcollage.CollageManager;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.squareup.picasso.Picasso;

import io.realm.OrderedRealmCollection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class DraftAdapter extends BaseRealmAdapter {

	private final Activity activity;
	private boolean selectionMode;
	private SelectionCountListener countListener;

	interface SelectionCountListener {

		/**
		 * This is passed number of currently selected entries.
		 */
		void onSelectionCountChanged(int count);
	}
	/**
	 * Live list of selected drafts, searched linearly by identity; never null after construction.
	 */
	private ArrayList<DraftEntityRealm> selectedItems;

	private CollageManager itemClickListener;

	/**
	 * The activity must be a DraftActivity, because menu taps cast it to call shareDraft.
	 */
	public DraftAdapter(@Nullable OrderedRealmCollection data, boolean autoUpdate, Activity activity , CollageManager itemClickListener) {
		super(data, autoUpdate);
		this.activity = activity;
		this.itemClickListener = itemClickListener;
		this.selectedItems = new ArrayList<>();
	}

	public DraftViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_draft, parent, false);

		return new DraftViewHolder(view);
	}

	public void bindItem(final DraftViewHolder holder, int position) {

		final DraftEntityRealm entity  = getItem(position);
		// A missing entity only hides the select button, and binding stops before any listener is
		// attached.
		if (entity == null){

			holder.selectButton.setVisibility(View.INVISIBLE);
			return;
		}



		long l = entity.getTimestamp();

		Date date = new Date(l);

		// Formats as two-digit day, two-digit month and four-digit year, separated by dashes.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");

		String s1 = format.format(date);
		holder.dateText.setText(s1);

		String path = entity.getPath();
		// Target width is half of dpToPx of the screen width in dp, minus dpToPx(16); the height
		// of 0 tells Picasso to keep the image's aspect ratio.
		Picasso.with(activity)
				.load(new File(path))
				.resize(DensityUtils.dpToPx(activity.getResources().getConfiguration().screenWidthDp)/2  - DensityUtils.dpToPx(16.0F)  , 0)
				.into(holder.itemImage);


		holder.itemImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickListener.restoreCollage(activity, holder.itemView, entity);
			}
		});


		holder.menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DraftActivity) activity).shareDraft(entity);
			}
		});

		// The icon is set from toggleSelection's return value, so the cell changes without
		// rebinding the adapter.
		holder.selectButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				boolean selected = toggleSelection(entity);
				if (selected){

					holder.selectButton.setImageResource(R.drawable.elect_pitch_on);
				}else {
					holder.selectButton.setImageResource(R.drawable.elect_pitch_off);

				}
			}
		});
		// The icon is recomputed from the selection list on every bind, so a recycled holder never
		// keeps another draft's checked state.
		if (selectionMode){
			holder.selectButton.setVisibility(View.VISIBLE);
			boolean selected = isSelected(entity);
			if (selected){

				holder.selectButton.setImageResource(R.drawable.elect_pitch_on);
			}else {
				holder.selectButton.setImageResource(R.drawable.elect_pitch_off);

			}
		}else {

			holder.selectButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Adds or removes the item from the selection; returns true if it is selected afterwards.
	 */
	private boolean toggleSelection(DraftEntityRealm item) {
		// A null item leaves the list and listener untouched but still reports true.
		if (item != null) {

			for (DraftEntityRealm entity :selectedItems){

				// Comparing identities lets a different Realm object for the same draft count as
				// already selected.
				if (entity.getIdentity().equals(item.getIdentity())){

					// Removing inside the for-each is safe only because the method returns right
					// after, before the iterator advances.
					selectedItems.remove(entity);

					countListener.onSelectionCountChanged(selectedItems.size());
					return false;
				}
			}

			selectedItems.add(item);

			countListener.onSelectionCountChanged(selectedItems.size());

			return true;
		}
		return true;
	}
	private boolean isSelected(DraftEntityRealm item){

		// A null item is never reported as selected.
		if (item != null){

			for (DraftEntityRealm entity : selectedItems){

				if (entity.getIdentity().equals(item.getIdentity())){

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * switch selection mode on/off, update adapter and report the selected count to the listener
	 */
	public void setSelectionMode(boolean selectionMode ,boolean selectAll) {
		// Selecting all replaces the list with every entry of the collection. A mode change forces
		// a full refresh. Leaving selection mode empties the list, so calling with selectAll true
		// and selectionMode false ends with a count of 0.
		boolean needToNotify = false;
		if (selectAll) {

			selectedItems.clear();
			if (getCollection() != null) {
				for (DraftEntityRealm entry : getCollection()) {
					selectedItems.add(entry);
				}
			}
			needToNotify = true;
		}

		if (this.selectionMode != selectionMode) {
			this.selectionMode = selectionMode;
			needToNotify = true;
		}

		if (!selectionMode) {
			selectedItems.clear();
		}

		if (needToNotify) {
			notifyDataSetChanged();
		}
		// The count is reported even when nothing changed, so listeners can use this call to
		// resync.
		countListener.onSelectionCountChanged(selectedItems.size());
	}

	public boolean isSelectionMode() {

		return selectionMode;
	}


	/**
	 * Returns the adapter's own list, so changes made by a caller alter the selection directly.
	 */
	public ArrayList<DraftEntityRealm> getSelectedItems() {

		return selectedItems;
	}

	/**
	 * The cast holds because onCreateViewHolder only ever creates DraftViewHolder instances.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((DraftViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public void setCountListener(SelectionCountListener countListener) {
		this.countListener = countListener;
	}
}
