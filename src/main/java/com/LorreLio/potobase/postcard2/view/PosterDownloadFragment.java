/*
 * Shows the current poster's cover while the view model downloads its template, and moves a
 * progress indicator across as bytes arrive. onViewCreated loads the cover and records the percent
 * margins that bound the indicator's travel; onStart begins the download and onStop cancels it, so
 * leaving and returning starts the download again. Each progress report becomes a new left margin
 * percent. Completion, with or without an exception, is passed to the DownloadErrorListener.
 */
package com.LorreLio.potobase.postcard2.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.util.AndroidException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModelManager;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PosterDownloadFragment extends BaseFragment {

    private ImageView coverView;

    private View progressView;

    private ProgressBar progressBar;

    /**
     * Fraction of the parent's width that the indicator can travel; set in onViewCreated.
     */
    private float progressRange;

    /**
     * Starting left margin percent, to which the scaled progress is added.
     */
    private float progressBase;

    private DownloadErrorListener errorListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poster_download, container, false);
        coverView = (ImageView) findViewIn(view, R.id.cover);
        progressView = findViewIn(view, R.id.progress_view);
        progressBar = (ProgressBar) findViewIn(view, R.id.progress_bar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getViewModel is used without a null check here, in onStart and in onStop, so the manager
        // must hold a view model for this fragment's whole visible life.
        String uri = PostcardListViewModelManager.getInstance().getViewModel().currentCoverUri();

        // Unlike the list adapter, a null URI is left unchanged and passed to Picasso as is.
        if (uri != null && !uri.startsWith("http")) {
            uri = "file://" + uri;
        }

        coverView.setScaleType(ImageView.ScaleType.CENTER);// 设置为CENTER，在图片下载成功后，再改回ScaleType.CENTER_CROP
        Picasso.with(PotoApplication.getAppContext())
                .load(uri)
                .config(Bitmap.Config.RGB_565)
                .resize(ImageSizes.getScreenWidth() / 2, ImageSizes.getScreenWidth() / 2)
                .noFade()
                .placeholder(R.drawable.placeholder)
                .into(coverView, new Callback() {

                    @Override
                    public void onSuccess() {
                        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onError() {
                        // The load can finish after the fragment is detached; getContext is then
                        // null and no toast can be shown.
                        if (getContext() == null) {
                            return;
                        }
                        Toast.makeText(getContext(), "Loading Failed Please try again", Toast.LENGTH_SHORT).show();

                    }

                });

        // the progress view's left margin moves from its initial value across the remaining width
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) progressView.getLayoutParams();
        // For example, with left and right margins of 0.1 and 0.05 the range is 0.85, so progress
        // 0 keeps the left margin at 0.1 and progress 1 moves it to 0.95.
        progressRange = 1 - layoutParams.getPercentLayoutInfo().leftMarginPercent - layoutParams.getPercentLayoutInfo().rightMarginPercent;
        progressBase = layoutParams.getPercentLayoutInfo().leftMarginPercent;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started in onStart rather than in onCreateView so that it pairs with the cancel in
        // onStop.
        startDownload();
    }

    @Override
    public void onStop() {
        super.onStop();
        PostcardListViewModelManager.getInstance().getViewModel().cancelDownload();
    }

    /**
     * If the view has not been created, the returned rect is all zeros.
     */
    public Rect getCoverRect() {
        Rect rect = new Rect();
        if (coverView != null) {
            coverView.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    public void setContentHidden(boolean hidden) {
        coverView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        progressView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(!hidden ? View.VISIBLE : View.INVISIBLE);
    }

    public void startDownload() {
        PostcardListViewModelManager.getInstance().getViewModel().downloadCurrentTemp(new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(String task, long downloaded, long total) {
                // The long-to-float division gives the downloaded fraction; 250 of 1000 bytes
                // moves the margin a quarter of progressRange past progressBase.
                updateProgress((float) downloaded / total);
            }

            @Override
            public void onComplete(String task, AndroidException exception, String rootPath) {
                // Called when the download ends, so the listener gets the exception argument and
                // the root path and decides from them how to proceed.
                if (errorListener != null) {
                    errorListener.onDownloadError(exception, rootPath);
                }
            }
        });
    }

    private void updateProgress(float percent) {
        Log.d("download", "percent:" + percent);
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) progressView.getLayoutParams();
        // The percent info is changed in place; setLayoutParams is what makes the layout read it
        // again and move the view.
        layoutParams.getPercentLayoutInfo().leftMarginPercent = progressBase + progressRange * percent;
        progressView.setLayoutParams(layoutParams);
    }

    public void setErrorListener(DownloadErrorListener listener) {
        errorListener = listener;
    }

    public interface DownloadErrorListener {
        void onDownloadError(Throwable e, String tempPath);
    }
}
