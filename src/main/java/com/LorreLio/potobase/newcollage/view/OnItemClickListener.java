package com.LorreLio.potobase.newcollage.view;

import android.view.View;

/**
 * Click on one item of a RecyclerView list, with its adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
