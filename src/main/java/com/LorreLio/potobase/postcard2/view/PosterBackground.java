/*
 * Renders a poster background from a PosterBackgroundState. The scale mode comes from imagemode,
 * and the image file at imagePath can be downsampled, stack-blurred and filtered. When there is no
 * path, a flat color is shown instead. Blur work started on the main thread runs through RxJava
 * and its result is delivered back on the main thread. The pending Subscription is kept so that
 * setState and release can cancel it before a newer state or teardown. Off the main thread the
 * same work runs synchronously.
 */
package com.LorreLio.potobase.postcard2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;

import com.LorreLio.potobase.editor.utils.FilterBitmapUtils;
import com.LorreLio.potobase.postcard2.model.PosterBackgroundState;
import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;
import com.LorreLio.potobase.utils.StackBlur;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PosterBackground extends android.widget.ImageView implements PosterComponent {

    /**
     * The last state applied by setState, returned unchanged by getState.
     */
    private PosterBackgroundState state;

    /**
     * Pending asynchronous blur, or null when none is running.
     */
    private Subscription blurSubscription;

    public PosterBackground(Context context) {
        super(context);
    }

    public PosterBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public PosterBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void release() {
        // Cancelling the blur keeps a late result from setting a bitmap on a view that has been
        // released.
        cancelBlur();
    }

    private void cancelBlur() {
        if (blurSubscription != null) {
            blurSubscription.unsubscribe();
            blurSubscription = null;
        }
    }

    @Override
    public void setState(PosterComponentBaseState state) {
        // Cancelling first keeps a blur from the previous state from overwriting this state's
        // image when it finishes later.
        cancelBlur();
        assert state instanceof PosterBackgroundState;
        this.state = (PosterBackgroundState) state;
        // Center crop is the default and also the "scale" mode; "padding" shows the image unscaled
        // and centered.
        this.setScaleType(ScaleType.CENTER_CROP);
        if ("scale".equals(this.state.imagemode)) {
            this.setScaleType(ScaleType.CENTER_CROP);
        } else if ("padding".equals(this.state.imagemode)) {
            this.setScaleType(ScaleType.CENTER);
        }

        //set background color
        setBackgroundColor(Color.WHITE);

        if (this.state.imagePath != null) {
            String path = this.state.imagePath;
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (this.state.bBlur) {
                // Blurring hides the lost detail, so the file is decoded small. BitmapFactory
                // rounds 10 down to 8, so a 1080x1920 image decodes at about 135x240.
                options.inSampleSize = 10;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // On the main thread the blur is moved to a background thread; the bitmap itself
                // is still decoded here.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    // main ui thread
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    if (this.state.filter != null) {
                        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                            // Blurs, then applies the filter on an io thread, and sets the result
                            // back on the main thread.
                            blurSubscription = StackBlur.stackBlurAsync(bitmap, this.state.blurRadius)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.io())
                                    .map(new Func1<Bitmap, Bitmap>() {
                                        @Override
                                        public Bitmap call(Bitmap result) {
                                            return FilterBitmapUtils.applyFilter(result, PosterBackground.this.state.filter);
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Bitmap>() {
                                        @Override
                                        public void call(Bitmap bitmap) {
                                            setImageBitmap(bitmap);
                                        }
                                    });

                        } else {
                            Bitmap result = FilterBitmapUtils.applyFilter(bitmap, this.state.filter);
                            setImageBitmap(StackBlur.stackBlur(result, this.state.blurRadius));
                        }
                    } else {
                        // Without a filter only the blur runs, on a new thread, with the result
                        // set on the main thread.
                        blurSubscription = StackBlur.stackBlurAsync(bitmap, this.state.blurRadius)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Bitmap>() {
                                    @Override
                                    public void call(Bitmap bitmap) {
                                        setImageBitmap(bitmap);
                                    }
                                });
                    }
                } else {
                    // Off the main thread everything runs in place, and the filter is applied
                    // before the blur rather than after it.
                    if (this.state.filter != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                        Bitmap result = FilterBitmapUtils.applyFilter(bitmap, this.state.filter);
                        setImageBitmap(StackBlur.stackBlur(result, this.state.blurRadius));
                    } else {
                        setImageBitmap(StackBlur.stackBlur(BitmapFactory.decodeFile(path, options), this.state.blurRadius));
                    }
                }

            } else {
                // Without blur the file is decoded at full size with default options.
                setImageBitmap(BitmapFactory.decodeFile(path, options));
            }
        } else {
            // With no image, blurred backgrounds are white and others use the state's color.
            setImageBitmap(null);
            setBackgroundColor(this.state.bBlur ? Color.WHITE : this.state.color);
        }

    }

    @Override
    public PosterComponentBaseState getState() {
        return this.state;
    }
}
