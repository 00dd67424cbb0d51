/*
 * Keeps one shared PostcardListViewModel for the process and an optional ImageView. getViewModel
 * creates the view model on first use, and setViewModel swaps in another after clearing the old
 * one. releaseViewModel detaches and clears it. The ImageView is held weakly, so the manager does
 * not keep it alive.
 */
package com.LorreLio.potobase.postcard2.viewmodel;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class PostcardListViewModelManager {
    private PostcardListViewModel viewModel;
    private WeakReference<ImageView> imageView;
    /**
     * The holder class loads on the first getInstance call, which creates the instance lazily and
     * once.
     */
    private static class InstanceHolder {
        public static PostcardListViewModelManager instance = new PostcardListViewModelManager();
    }

    public static PostcardListViewModelManager getInstance() {
        return InstanceHolder.instance;
    }
    private PostcardListViewModelManager() {
    }

    public synchronized PostcardListViewModel getViewModel() {
        if (viewModel == null) {
            createViewModel();
        }
        return viewModel;
    }

    /**
     * The field is nulled before clear, so a failing clear still leaves no view model attached;
     * its exception is printed.
     */
    public synchronized void releaseViewModel() {
        if (viewModel != null) {
            PostcardListViewModel vm = viewModel;
            viewModel = null;
            try {
                vm.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void createViewModel() {
        setViewModel(PostcardListViewModel.newInstance());
    }

    public synchronized void setViewModel(PostcardListViewModel viewModel) {
        // Passing the current instance does nothing; any other value first clears and drops the
        // old one.
        if (this.viewModel != viewModel) {
            releaseViewModel();
            this.viewModel = viewModel;
        }
    }

    public ImageView getImageView() {
        return imageView == null ? null : imageView.get();
    }

    public void setImageView(ImageView imageView) {
        // Null clears the reference.
        this.imageView = imageView == null ? null : new WeakReference<ImageView>(imageView);
    }
}
