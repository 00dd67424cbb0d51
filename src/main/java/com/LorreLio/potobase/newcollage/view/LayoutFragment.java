/*
 * Builds a horizontal list of layout previews with LayoutPreviewAdapter, which is given the host's
 * image selection, and forwards the config of a tapped layout to the host. The host must be the
 * activity and implement LayoutCallback by the time onCreateView runs, because it is asked for the
 * image selection there without a null check. refresh reloads the previews and does nothing before
 * the view exists.
 */
package com.LorreLio.potobase.newcollage.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beltevo.serialization.entity.LayoutConfig;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.gallery.ImageSelection;
import com.LorreLio.potobase.activity.mainpage.gallery.adapter.LayoutPreviewAdapter;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.newsvg.SvgLayout;
import com.LorreLio.potobase.widget.recyclerview.SpaceItemDecoration;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.List;

/**
 * The collage editor's layout panel: previews of the layouts that fit the collage's photos, drawn
 * with those photos. Tapping one asks the host to switch to it.
 */
public class LayoutFragment extends BaseFragment {

    /**
     * The host of the layout panel; the border panel also asks it for the layout shown.
     */
    public interface LayoutCallback {
        SvgLayout getCurrentLayout();

        ImageSelection getImageSelection();

        void onLayoutSelected(LayoutConfig config);
    }

    private LayoutCallback callback;
    private LayoutPreviewAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the activity is checked here; the colour strips try the parent fragment first.
        if (context instanceof LayoutCallback) {
            callback = (LayoutCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bravelayout, container, false);
        RecyclerView recyclerView = findViewIn(view, R.id.bc_layout_recycler);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Gap of 8 dp between previews, converted to pixels.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(8.0F)));
        adapter = new LayoutPreviewAdapter(new LayoutPreviewAdapter.LayoutClickListener() {
            @Override
            public void onLayoutSelected(View v, LayoutConfig config, List<ImageEntity> images) {
                // Checked again at tap time because the fragment may have been detached in the
                // meantime. A null config is ignored, and the images passed with the tap are not
                // used.
                if (callback != null && config != null) {
                    callback.onLayoutSelected(config);
                }
            }
        }, callback.getImageSelection());
        recyclerView.setAdapter(adapter);
        // Fills the previews once, when the view is built; later changes to the photos need
        // refresh.
        adapter.reloadLayouts();
        return view;
    }

    /**
     * Loads the layouts again, after the collage's photos changed.
     */
    public void refresh() {
        // The adapter is null until onCreateView, which loads the layouts itself.
        if (adapter != null) {
            adapter.reloadLayouts();
        }
    }
}
