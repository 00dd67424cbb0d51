/*
 * Shows the images in a four-column grid with an empty-state view, using an ImageAdapter built on
 * the host that supplies the presenter. The adapter's selection callbacks go through the host's
 * presenter to its listener view: added and removed sizes update the count, and a rejection shows
 * the limit. The parent fragment calls stopScrolling and refreshEmptyState, and refreshEmptyState
 * reloads the adapter and shows or hides the empty view by item count.
 */
package com.LorreLio.potobase.activity.mainpage.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.gallery.adapter.ImageAdapter;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;

public class ImagePickerFragment extends BaseFragment {

    private RecyclerView imageList;
    private View emptyView;

    /**
     * Does nothing before the view exists.
     */
    public void stopScrolling() {
        if (imageList != null) {
            imageList.stopScroll();
        }
    }

    /**
     * Taken from the parent fragment, otherwise from the context, in onAttach, and cleared on
     * detach. The adapter callbacks read it, so they need the fragment attached.
     */
    private GalleryHost host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof GalleryView) {
            host = (GalleryHost) parent;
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
        final View view = inflater.inflate(R.layout.fragment_image_picker, container, false);
        imageList = (RecyclerView) findViewIn(view, R.id.image_picker_recycler);
        emptyView = findViewIn(view, R.id.noimg_tips);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Four images per row, in a vertical, non-reversed grid.
        imageList.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 4, WrapContentGridLayoutManager.VERTICAL, false));

        imageAdapter = new ImageAdapter(host, new ImageSelection.SelectionListener() {
            @Override
            public void onFull() {

            }

            @Override
            public void onRejected() {
                // show tip
                host.getPresenter().getListener().showLimitTips(host.getPresenter().getSelection().getLimit());
            }

            @Override
            public void onAdded(int newSize) {
                Log.e("","neSize = "+newSize);
                // update count
                host.getPresenter().getListener().updateSelectedCount(newSize);
            }

            @Override
            public void onRemoved(int newSize) {
                host.getPresenter().getListener().updateSelectedCount(newSize);
            }
        });
        imageList.setAdapter(imageAdapter);

        // The empty view shows exactly when the adapter has no items.
        if (imageAdapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private ImageAdapter imageAdapter;

    /**
     * Returns early when the fragment is not added. Otherwise it reloads the adapter's images and
     * shows the empty view when none remain, or always when the adapter has not been built yet.
     */
    public void refreshEmptyState() {
        if (!isAdded()) return;
        if (imageAdapter != null) {
            imageAdapter.reloadImages();
            if (imageAdapter.getItemCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
