/*
 * Holds the LayoutView of one layout preview item; LayoutPreviewAdapter sets the field right after
 * constructing it.
 */
package com.LorreLio.potobase.activity.mainpage.gallery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.LorreLio.potobase.widget.layoutview.LayoutView;

class LayoutViewHolder extends RecyclerView.ViewHolder {
    public LayoutView layoutView;

    public LayoutViewHolder(View itemView) {
        super(itemView);
    }
}
