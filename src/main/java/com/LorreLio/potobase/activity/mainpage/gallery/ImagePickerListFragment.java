/*
 * Shows the gallery's pickable images as a single horizontal strip with 2-unit spacing, backed by
 * an ImagePickerSimpleAdapter. onAttach finds the GalleryHost and onCreateView keeps the
 * RecyclerView from the inflated layout. onViewCreated then wires the linear layout manager,
 * decoration and adapter, and gives the host to the adapter. stopScrolling and reloadAdapter are
 * entry points for the owning screen.
 */
package com.LorreLio.potobase.activity.mainpage.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.gallery.adapter.ImagePickerSimpleAdapter;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.widget.recyclerview.SpaceItemDecoration;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

public class ImagePickerListFragment extends BaseFragment {

    private GalleryHost host;
    private RecyclerView recyclerView;
    private ImagePickerSimpleAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // A GalleryView parent fragment takes priority over the activity context. When neither
        // matches, host stays null and the adapter is created with null.
        if (parentFragment != null && parentFragment instanceof GalleryView) {
            host = (GalleryHost) parentFragment;
        } else if (context instanceof GalleryView) {
            host = (GalleryHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_picker2, container, false);
        recyclerView = (RecyclerView) findViewIn(view, R.id.image_picker_recycler);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), OrientationHelper.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // host is already set here because onAttach precedes view creation in the fragment
        // lifecycle.
        adapter = new ImagePickerSimpleAdapter(host);
        recyclerView.setAdapter(adapter);
    }

    public void stopScrolling() {
        // This is a no-op if the view has not been created yet.
        if (recyclerView != null)
            recyclerView.stopScroll();
    }

    public void reloadAdapter() {
        // This is a no-op until onViewCreated has built the adapter.
        if (adapter != null)
            adapter.rebuildItems();
    }
}
