/*
 * Hosts the poster editor. A static launcher stores the tapped ImageView in the
 * PostcardListViewModelManager singleton, and initListeners reads it back to copy its drawable and
 * on-screen bounds into a transition view. If the current template already exists, the content
 * area gets a PosterEditorFragment at once; otherwise it gets a PosterDownloadFragment that hands
 * over later through its error listener. On the first window focus the copied image zooms from the
 * thumbnail bounds onto the fragment's canvas or cover. Every exit goes through confirmExit and
 * exitWithTransition, which play the same zoom in reverse before the real finish.
 */
package com.LorreLio.potobase.postcard2.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.LorreLio.potobase.NativeAdPlacements;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.config.AnalyticsKeys;
import com.LorreLio.potobase.postcard2.view.tabui.PosterTabFragment;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModelManager;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.click.SafeClickListener;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PosterEditActivity extends BaseActivity implements PosterTabFragment.ModelProvider {

    /**
     * Shared by every launch and by logTime: it holds the millisecond time of the last mark, so
     * each log line shows the gap since the previous mark; e.g. a start at 1000 and a logTime at
     * 1035 prints 35.
     */
    private static long lastTimestamp;
    /**
     * Set from the key_withoutanim extra in initListeners; when true, exitWithTransition finishes
     * with no animation at all.
     */
    private boolean withoutAnim = false;
    /**
     * Lets onWindowFocusChanged run the entry animation only on the first focus gain, not on later
     * ones such as after a dialog closes.
     */
    private boolean firstFocus = true;
    /**
     * True while runTransitionWithUpdate's animator runs; further transitions and
     * exitWithTransition calls are ignored until its end listener clears it.
     */
    private boolean animating = false;

    /**
     * Supplies PosterTabFragment with the shared view model from the manager singleton, the same
     * one this activity checks in initListeners and showEditor.
     */
    @Override
    public PostcardListViewModel onTemplateShown() {
        return PostcardListViewModelManager.getInstance().getViewModel();
    }

    @Override
    public BaseActivity onTemplateHidden() {
        return this;
    }

    /**
     * Stores the thumbnail view in the manager singleton rather than the Intent, because
     * initListeners reads it from there; onDestroy releases it again.
     */
    public static void startEditor(Context context, ImageView view) {
        lastTimestamp = System.currentTimeMillis();

        Intent intent = new Intent(context, PosterEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PostcardListViewModelManager.getInstance().setImageView(view);

        context.startActivity(intent);

        logTime("startPosterEditorActivity");
    }

    /**
     * Like startEditor, but also passes the scer activity's size and position as Point extras,
     * which exitWithTransition uses to rebuild the return rectangle.
     */
    public static void startEditorFromScer(Context context, ImageView view, ImageScerActivity
            activity) {
        lastTimestamp = System.currentTimeMillis();

        Intent intent = new Intent(context, PosterEditActivity.class);

        intent.putExtra("bbbzzzzz", activity.getSize());
        intent.putExtra("bbbzzzzasdasdfz", activity.getPosition());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PostcardListViewModelManager.getInstance().setImageView(view);

        context.startActivity(intent);

        logTime("startPosterEditorActivity");
    }

    /**
     * Sets key_withoutanim so that leaving the editor skips the return animation.
     */
    public static void startEditorWithoutAnim(Context context, ImageView view) {
        lastTimestamp = System.currentTimeMillis();

        Intent intent = new Intent(context, PosterEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("key_withoutanim", true);

        PostcardListViewModelManager.getInstance().setImageView(view);
        context.startActivity(intent);

        logTime("startPosterEditorActivity");
    }

    /**
     * Combines the scer extras with key_withoutanim; since withoutAnim is checked first in
     * exitWithTransition, the scer extras are never read on exit.
     */
    public static void startEditorFromScerWithoutAnim(Context context, ImageView view, ImageScerActivity
            activity) {
        lastTimestamp = System.currentTimeMillis();

        Intent intent = new Intent(context, PosterEditActivity.class);
        intent.putExtra("bbbzzzzz", activity.getSize());
        intent.putExtra("bbbzzzzasdasdfz", activity.getPosition());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("key_withoutanim", true);

        PostcardListViewModelManager.getInstance().setImageView(view);
        context.startActivity(intent);

        logTime("startPosterEditorActivity");
    }

    /**
     * Logs the milliseconds since the previous mark, then moves the mark to now, so consecutive
     * calls measure separate steps.
     */
    private static void logTime(String message) {
        Log.i("PosterEditActivity", "---time>" + message + "," + (System.currentTimeMillis() -
                lastTimestamp));
        lastTimestamp = System.currentTimeMillis();
    }

    private FrameLayout contentContainer;
    private FragmentManager fragmentManager;
    private PosterDownloadFragment templateFragment;
    private PosterEditorFragment mainFragment;
    private Rect transitionRect;
    private ImageView transitionView;

    private AppBarLayout appBarLayout;
    private Toolbar titleToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_poster_editor);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the launching screen's ImageView held by the singleton, so it does not outlive
        // this editor.
        PostcardListViewModelManager.getInstance().setImageView((ImageView) null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        NativeAdPlacements.loadAds(this);

        // Text editing is re-enabled on every resume once the editor fragment exists.
        if (mainFragment != null) {
            mainFragment.enableTextEditing();
        }
    }

    @Override
    protected void initListeners() {

        if (getIntent() != null) {
            // A missing extra means the animated exit is used.
            withoutAnim = getIntent().getBooleanExtra("key_withoutanim", false);
        }

        logTime("afterViewFound");

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        titleToolbar = (Toolbar) appBarLayout.findViewById(R.id.title_toolbar);
        // This is the view stored by a start method. When it is null, transitionRect stays null,
        // the entry zoom is skipped and the exit uses the slide animation.
        ImageView imageView = PostcardListViewModelManager.getInstance().getImageView();

        fragmentManager = getSupportFragmentManager();
        contentContainer = findViewByRes(R.id.content_fragment);

        logTime("afterViewFound2");

        // With the template present, the editor is shown directly. Otherwise the download fragment
        // is shown first, and the handover happens through the error listener that is installed
        // after the entry animation.
        if (PostcardListViewModelManager.getInstance().getViewModel()
                .currentTemplateIsExists()) {
            showEditor(true);
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            templateFragment = new PosterDownloadFragment();
            transaction.replace(R.id.content_fragment, templateFragment);
            transaction.commit();
        }

        logTime("afterViewFound3");

        transitionView = findViewByRes(R.id.trans_animation_view);
        // Stays hidden until runTransitionWithUpdate positions and shows it.
        transitionView.setVisibility(View.INVISIBLE);

        if (imageView != null) {
            transitionRect = new Rect();
            // Bounds in window coordinates. They are the start of the entry zoom and, unless the
            // scer extras replace them, the end of the exit zoom.
            imageView.getGlobalVisibleRect(transitionRect);

            transitionView.setImageDrawable(imageView.getDrawable());
            // A top-left pivot makes scaling grow from the corner placed at the translation, so
            // the view's top-left stays on the animated rectangle's left and top.
            transitionView.setPivotX(0);
            transitionView.setPivotY(0);
        }

        contentContainer.startLayoutAnimation();

        logTime("afterViewFound4");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.poster_actionbar, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the menu's first item is done and the second is next. Both start hidden and
        // disabled; while the editor fragment exists, done is turned on when the picker is shown,
        // and next otherwise.
        MenuItem done = menu.getItem(0);
        MenuItem next = menu.getItem(1);
        done.setVisible(false);
        done.setEnabled(false);
        next.setVisible(false);
        next.setEnabled(false);

        if (mainFragment != null) {
            if (mainFragment.isPickerShown()) {
                done.setVisible(true);
                done.setEnabled(true);
            } else {
                next.setVisible(true);
                next.setEnabled(true);
            }

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Done saves through the fragment and logs the event only when the editor exists, and
            // next shows the fragment's title bar. Both items are consumed even when there is no
            // editor.
            case R.id.action_done:
                if (mainFragment != null) {
                    mainFragment.saveAndExit();
                    EventTracker.create2(self)
                            .logEvent(AnalyticsKeys.POSTER_DONE, getClass().getSimpleName());
                }
                return true;
            case R.id.action_next:
                if (mainFragment != null) {
                    mainFragment.showTitleBar(true);
                }
                return true;

            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        logTime("onWindowFocusChanged");

        // Runs once, on the first focus gain, when layout is done; by then transitionView's size,
        // which runTransition uses when no bitmap is given, is no longer zero.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            if (mainFragment != null) {
                // The real canvas stays hidden while the copy zooms in, and is shown again only
                // after onEditorReady when the zoom ends.
                mainFragment.setCanvasHidden(true);
                runTransition(transitionRect, mainFragment.getCanvasRect(), null, false, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        mainFragment.onEditorReady();
                        mainFragment.setCanvasHidden(false);
                        transitionView.setVisibility(View.INVISIBLE);

                        mainFragment.refreshPieces();
                    }
                });

                logTime("onWindowFocusChanged2");
            } else if (templateFragment != null) {

                logTime("onWindowFocusChanged3");

                templateFragment.setContentHidden(true);
                runTransition(transitionRect, templateFragment.getCoverRect(), null, false, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        templateFragment.setContentHidden(false);
                        transitionView.setVisibility(View.INVISIBLE);
                        // Installed only after the zoom ends. A throwable shows its cause's
                        // message (or its own if there is no cause) and leaves the screen; a call
                        // without one is treated as a finished download and swaps in the editor
                        // with instant false.
                        templateFragment.setErrorListener(new PosterDownloadFragment.DownloadErrorListener() {
                            @Override
                            public void onDownloadError(Throwable t, String msg) {
                                if (t != null) {
                                    showToast(t.getCause() != null ? t.getCause().getMessage() : t.getMessage());
                                    exitWithTransition();
                                } else {
                                    showEditor(false);
                                }
                            }
                        });
                    }
                });

                logTime("onWindowFocusChanged4");
            }
        }
    }

    /**
     * Leaves by one of three paths: no animation when withoutAnim is set, a reverse zoom when a
     * transition view and start rectangle exist, or a slide animation otherwise. The real close is
     * super.finish, because finish itself is overridden to ask first.
     */
    private void exitWithTransition() {

        if (withoutAnim) {
            super.finish();
            overridePendingTransition(0, 0);
            return;
        }

        // A running transition makes this a no-op, so repeated exit requests during an animation
        // do nothing.
        if (animating) {
            return;
        }
        if (transitionView != null && transitionRect != null) {

            Rect currentRect = null;
            Bitmap currentBitmap = null;
            contentContainer.setLayoutAnimation(null);

            if (mainFragment != null) {
                mainFragment.setCanvasHidden(true);
                currentRect = mainFragment.getCanvasRect();
                // The editor canvas is captured as a bitmap so the shrinking copy shows the edited
                // poster; for the download fragment, the copy keeps the drawable set in
                // initListeners.
                currentBitmap = mainFragment.captureCanvas();
            } else if (templateFragment != null) {
                templateFragment.setContentHidden(true);
                currentRect = templateFragment.getCoverRect();
            }

            try {
                // bbbzzzzz is read as width and height, and bbbzzzzasdasdfz as left and top:
                // position (20, 40) with size (100, 150) gives the rect 20, 40, 120, 190. Without
                // these extras the null Point throws, the exception is caught, and transitionRect
                // keeps the bounds from startup.
                Point bbbzzzzz = getIntent().getParcelableExtra("bbbzzzzz");
                Point bbbzzzzasdasdfz = getIntent().getParcelableExtra("bbbzzzzasdasdfz");

                transitionRect.left = bbbzzzzasdasdfz.x;
                transitionRect.top = bbbzzzzasdasdfz.y;
                transitionRect.right = transitionRect.left + bbbzzzzz.x;
                transitionRect.bottom = transitionRect.top + bbbzzzzz.y;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reverse mode runs the factor from 1 to 0, so the copy starts on the current rect and
            // shrinks back to transitionRect while the update listener slides the content to the
            // right.
            runTransitionWithUpdate(transitionRect, currentRect, currentBitmap, true, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    transitionView.setVisibility(View.INVISIBLE);
                    PosterEditActivity.super.finish();
                    overridePendingTransition(0, 0);
                }
            }, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float factor = (float) animation.getAnimatedValue();
                    factor = factor >= 1 ? 1 : factor;

                    int width = ImageSizes.getScreenWidth();
                    // Moves the content by (1 - factor) screen widths, from 0 at the start to a
                    // full width off screen at the end; e.g. factor 0.25 on a 1080 px screen gives
                    // x 810.
                    contentContainer.setX((1 - factor) * width);
                }
            });

        } else {
            // Without a transition view or start rectangle, the activity simply slides out.
            super.finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void navigateUp() {
        confirmExit();
    }

    /**
     * Every finish request, including navigateUp, goes through confirmExit; the activity only
     * really closes through super.finish inside exitWithTransition.
     */
    @Override
    public void finish() {
        confirmExit();
    }

    protected void confirmExit() {
        // The save dialog appears only when the editor exists and reports it is not editable; in
        // every other case the exit proceeds directly.
        if (mainFragment != null && !mainFragment.isEditable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);

            View view = inflater.inflate(R.layout.dialog_save, null);
            View cancel = findViewIn(view, R.id.dialog_cancel);
            View confrim = findViewIn(view, R.id.dialog_confrim);

            builder.setView(view);
            final AlertDialog dialog = builder.create();

            // Cancel only closes the dialog and stays in the editor, while confirm closes it and
            // runs the exit.
            cancel.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    dialog.dismiss();
                }
            });

            confrim.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    dialog.dismiss();
                    exitWithTransition();
                }
            });

            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
        } else {
            exitWithTransition();
        }
    }

    private void runTransition(Rect fromRect, Rect toRect, Bitmap bitmap, boolean reverse, AnimatorListenerAdapter
            listener) {

        runTransitionWithUpdate(fromRect, toRect, bitmap, reverse, listener, null);
    }

    /**
     * Zooms transitionView from fromRect to toRect. The start scale maps the image size (the
     * bitmap's if one is given, else the view's) onto fromRect; e.g. a 100 px wide rect over a 400
     * px view gives 0.25. A 300 px wide toRect gives extraScaleX = 300/100 - 1 = 2, so at factor 1
     * the scale is (1 + 2) * 0.25 = 0.75, which is 300 px.
     */
    private void runTransitionWithUpdate(final Rect fromRect, Rect toRect, Bitmap bitmap, boolean reverse,
                                         final AnimatorListenerAdapter listener, final ValueAnimator.AnimatorUpdateListener updateListener) {
        // While a transition runs, the call is dropped and its listener never fires.
        if (!animating) {
            // A null start rectangle skips the animation: the listener is called at once with a
            // null animator, and animating is not set.
            if (fromRect == null) {
                listener.onAnimationEnd(null);
            } else {
                animating = true;

                float bitmapHeight;
                float bitmapWidth;
                if (bitmap != null) {
                    transitionView.setImageBitmap(bitmap);
                    bitmapHeight = bitmap.getHeight();
                    bitmapWidth = bitmap.getWidth();
                } else {
                    bitmapHeight = transitionView.getHeight();
                    bitmapWidth = transitionView.getWidth();
                }


                final float scaleX = (float) fromRect.width() / bitmapWidth;
                final float scaleY = (float) fromRect.height() / bitmapHeight;
                transitionView.setScaleX(scaleX);
                transitionView.setScaleY(scaleY);
                transitionView.setTranslationX(fromRect.left);
                transitionView.setTranslationY(fromRect.top);
                transitionView.setVisibility(View.VISIBLE);

                final float deltaX = toRect.left - fromRect.left;
                final float deltaY = toRect.top - fromRect.top;
                final float extraScaleX = (float) toRect.width() / fromRect.width() - 1;
                final float extraScaleY = (float) toRect.height() / fromRect.height() - 1;

                ValueAnimator animator;
                if (reverse) {
                    animator = ValueAnimator.ofFloat(1, 0);
                } else {
                    // Forward runs from 0 to 2 over 500 ms while the update clamps the factor at
                    // 1, so the copy reaches toRect after about 250 ms and holds there; reverse
                    // runs from 1 to 0 over the full 500 ms.
                    animator = ValueAnimator.ofFloat(0, 2);
                }
                animator.setDuration(500);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float factor = (float) animation.getAnimatedValue();
                        factor = factor > 1 ? 1 : factor;

                        transitionView.setScaleX((1 + factor * extraScaleX) * scaleX);
                        transitionView.setScaleY((1 + factor * extraScaleY) * scaleY);

                        // setX and setY place the view's left and top directly, and the 0, 0 pivot
                        // keeps that corner fixed under scaling.
                        transitionView.setX(fromRect.left + deltaX * factor);
                        transitionView.setY(fromRect.top + deltaY * factor);

                        if (updateListener != null) {
                            updateListener.onAnimationUpdate(animation);
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared before the caller's listener runs, so that listener may start
                        // another transition.
                        animating = false;

                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }
                });
                animator.start();
            }
        }
    }

    private void showEditor(boolean instant) {
        // Without a selected bundle there is nothing to edit, so the download-failed message is
        // shown and the screen exits.
        if (PostcardListViewModelManager.getInstance().getViewModel().currentSelectedBundle() == null) {
            showToast(getString(R.string.download_failed));
            exitWithTransition();
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Any existing editor is removed, and a fresh one that is given the toolbar replaces the
        // content.
        if (mainFragment != null) {
            transaction.remove(mainFragment);
        }
        mainFragment = new PosterEditorFragment();
        mainFragment.setToolbar(titleToolbar);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.replace(R.id.content_fragment, mainFragment);
        transaction.commit();

        // After a download, the pieces are refreshed again 2000 ms later on the main thread; the
        // instant path instead refreshes them when the entry zoom ends.
        if (!instant) {
            Observable.just("").delay(2000, TimeUnit
                    .MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            mainFragment.refreshPieces();
                        }
                    });
        }
    }

}
