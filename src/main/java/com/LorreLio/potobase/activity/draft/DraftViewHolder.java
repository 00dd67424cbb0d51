/*
 * Holds the views of one draft cell, looked up once per inflated item so the adapter can set the
 * thumbnail, date, menu and select icons on every bind without searching the view tree again.
 */
package com.LorreLio.potobase.activity.draft;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;

class DraftViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Public fields are read and written directly by DraftAdapter.bindItem.
	 */
	public ImageView itemImage , typeIcon , menuButton , selectButton;
	public TextView dateText;
	public DraftViewHolder(View itemView) {
		super(itemView);
		itemImage = ((ImageView) itemView.findViewById(R.id.draft_item_image));
		typeIcon = ((ImageView) itemView.findViewById(R.id.draft_type_icon));
		menuButton = ((ImageView) itemView.findViewById(R.id.draft_item_menu));
		selectButton = ((ImageView) itemView.findViewById(R.id.img_select));
		dateText = ((TextView) itemView.findViewById(R.id.draft_item_date));

	}
}
