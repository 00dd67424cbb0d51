/*
 * Shows a rating prompt. It sizes and centers its window, picks a message from the rate type and
 * starts two looping animations: stars that fade in one after another and a shaking thumb image.
 * Each star that finishes nudges the bubble view. Once all stars are done they are hidden and the
 * cycle restarts through delayed Handler posts. onStop cancels every animator and pending post and
 * sets stopped, and onStart rebuilds the cycle only after such a stop. The close button counts
 * refusals in the "setting" preferences. The go button opens the app's store page, but only
 * through the com.android.vending package.
 */
package com.LorreLio.potobase.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.density.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class RateDialog2 extends Dialog {

    /**
     * The chosen type only selects the message in updateText. INVALID and FROM_PIN have no case
     * there, so the text defined in the layout stays.
     */
    public enum RateType {
        INVALID(-1),
        FROM_EDIT(0),
        FROM_COLLAGE(1),
        FROM_POSTER(2),
        HAS_STICKER(3),
        HAS_FILTER(4),
        FROM_PIN(5),;

        final int nativeInt;

        private RateType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    private static int defaultWidth = 280;
    private static int defaultHeight = 440;

    private TextView goButton;
    private TextView closeButton;

    /**
     * Number of star animations that ended in the current round; when it reaches the star count,
     * the hide and restart steps are scheduled.
     */
    int animCount;

    private TextView messageText;
    private ImageView zanImage;

    private View bubbleView;

    private ImageView starImage1, starImage2, starImage3, starImage4, starImage5;
    private ImageView[] starImages;
    /**
     * Stays INVALID when the constructor receives null.
     */
    private RateType rateType = RateType.INVALID;

    /**
     * Posts the delayed hide and restart steps; onStop clears every pending message on it.
     */
    private final Handler handler = new Handler();
    /**
     * Every star AnimatorSet of the running round, kept so onStop can cancel them; each restart
     * clears it before adding new ones.
     */
    private final List<Animator> starSets = new ArrayList<>();
    private AnimatorSet shakeSet;
    /**
     * Set by onStop and checked in each star's end listener, so ends caused by cancellation
     * neither bounce the bubble nor schedule another round.
     */
    private boolean stopped;

    /**
     * The window width is the screen width minus DensityUtils.dpToPx(32f), and the height wraps
     * the content.
     */
    public RateDialog2(RateType rateType1, Context context, int layoutId, final int w, final int h, final int dialogTheme) {
        super(context, dialogTheme);
        setContentView(layoutId);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        float density = getDensity(context);
        lp.width = ScreenUtil.getScreenWidth() - DensityUtils.dpToPx(32f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // A null type leaves the INVALID default in place, so updateText sets no message.
        if (rateType1 != null) {
            this.rateType = rateType1;
        }
        // This must follow setContentView, because it looks up views, and the rateType assignment,
        // because updateText reads it. It also starts the animations at once, so they run before
        // show is called.
        initViews();
        bindListeners();
    }

    public RateDialog2(Context context, int layoutId, final int dialogTheme1) {
        this(RateType.INVALID, context, layoutId, defaultWidth, defaultHeight, dialogTheme1);
        getWindow().setFlags(4, 4);
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the animations are already running from initViews, so a restart
        // happens only after onStop has cancelled them.
        if (stopped) {
            stopped = false;
            animCount = 0;
            // Reset so animateStars begins at the first star, which it indexes through
            // currentStar.
            currentStar = 0;
            hideViews(starImages);
            animateStars(starImages);
            // Restarts the same set that shakeView built, which onStop cancelled.
            shakeSet.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set before cancelling because cancel also calls onAnimationEnd; the flag makes that
        // listener return without counting or scheduling.
        stopped = true;
        // Drops pending hide and restart runnables, so no new round starts while the dialog is
        // stopped.
        handler.removeCallbacksAndMessages(null);
        // The loop runs over a copy, so the cancellation callbacks cannot change the list while it
        // is being walked.
        for (Animator starSet : new ArrayList<>(starSets)) {
            starSet.cancel();
        }
        starSets.clear();
        shakeSet.cancel();
    }

    private void initViews() {
        goButton = (TextView) findViewById(R.id.btn_go);
        closeButton = (TextView) findViewById(R.id.btn_close);
        messageText = (TextView) findViewById(R.id.text1);
        updateText();
        bubbleView = findViewById(R.id.img_paopao);
        zanImage = (ImageView) findViewById(R.id.img_zan);
        starImage1 = (ImageView) findViewById(R.id.image1);
        starImage2 = (ImageView) findViewById(R.id.image2);
        starImage3 = (ImageView) findViewById(R.id.image3);
        starImage4 = (ImageView) findViewById(R.id.image4);
        starImage5 = (ImageView) findViewById(R.id.image5);

        starImages = new ImageView[]{starImage1, starImage2, starImage3, starImage4, starImage5};

        // All stars start fully transparent, and each fades in as its turn comes.
        hideViews(starImages);
        animateStars(starImages);
        // A scale of 3 gives rotation keyframes of plus or minus 9 degrees.
        shakeView(zanImage, 3f);
    }

    private void bindListeners() {

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current "not now" count (0 if absent) and stores it plus one.
                ResourceUtils.getPreferences("setting").edit().putInt("key_feedback_count_notnow", ResourceUtils.getPreferences("setting").getInt("key_feedback_count_notnow", 0) + 1).apply();
                RateDialog2.this.dismiss();
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, and the store page is then opened from the
                // dialog's context.
                RateDialog2.this.dismiss();
                RateDialog2.this.openMarket();
            }
        });
    }

    private void updateText() {
        if (messageText != null) {
            switch (rateType) {
                case FROM_COLLAGE:
                    messageText.setText(R.string.rate2_from_collage);
                    break;
                case FROM_EDIT:
                    messageText.setText(R.string.rate2_from_edit);
                    break;
                case FROM_POSTER:
                    messageText.setText(R.string.rate2_from_poster);
                    break;
                case HAS_FILTER:
                    messageText.setText(R.string.rate2_has_filter);
                    break;
                case HAS_STICKER:
                    messageText.setText(R.string.rate2_has_sticker);
                    break;
            }
        }
    }

    /**
     * Only alpha is reset; scale is already back at 1 from the end of each star animation.
     */
    private void hideViews(View... views) {
        if (views == null || views.length == 0) {
            return;
        }
        for (View view : views) {
            view.setAlpha(0);
        }
    }

    /**
     * Index of the star whose animation animateStars builds next; it ends each pass at the last
     * index and is reset to 0 before a new round.
     */
    int currentStar = 0;

    // 依次让每个星星由放大缩回原尺寸并淡入，全部完成后隐藏并重新开始
    private void animateStars(final View... views) {
        // Each call builds one set for views[currentStar] and then recurses with the next index,
        // so all five sets start together, delayed 0, 300, 600, 900 and 1200 ms. Each set lasts
        // 500 ms, so the last star finishes about 1700 ms after the round begins.
        if (views == null || views.length == 0)
            return;
        ObjectAnimator alpha = ObjectAnimator.ofFloat(views[currentStar], "alpha", 0, 1);
        // The star shrinks from three times its size to normal while it fades in.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(views[currentStar], "scaleX", 3, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(views[currentStar], "scaleY", 3, 1);
        AnimatorSet set = new AnimatorSet();
        set.play(alpha).with(scaleX).with(scaleY);
        set.setDuration(500);
        set.setInterpolator(new AccelerateInterpolator());
        set.setStartDelay(currentStar * 300);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopped) {
                    return;
                }
                bounceBubble();
                ++animCount;
                // Once every star has ended, they are hidden after 1800 ms and a new round starts
                // after 2000 ms, leaving 200 ms with no stars visible.
                if (animCount == views.length) {
                    animCount = 0;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideViews(views);
                        }
                    }, 1800);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentStar = 0;
                            // The finished sets of the old round are dropped before the recursive
                            // call adds the new ones.
                            starSets.clear();
                            animateStars(views);
                        }
                    }, 2000);
                }
            }
        });
        starSets.add(set);
        set.start();


        // The recursion stops at the last star, so a call always creates exactly as many sets as
        // there are views.
        if (currentStar < views.length - 1) {
            ++currentStar;
            animateStars(views);
        }

    }


    public void shakeView(View view, float scale) {
        // Rotation swings between -3 and +3 times scale degrees and returns to 0 at both ends of
        // the pass.
        ObjectAnimator alpha = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder
                        .ofKeyframe(
                                View.ROTATION,
                                Keyframe.ofFloat(0f, 0f),
                                Keyframe.ofFloat(.1f, -3 * scale),
                                Keyframe.ofFloat(.2f, -3 * scale),
                                Keyframe.ofFloat(.3f, 3 * scale),
                                Keyframe.ofFloat(.4f, -3 * scale),
                                Keyframe.ofFloat(.5f, 3 * scale),
                                Keyframe.ofFloat(.6f, -3 * scale),
                                Keyframe.ofFloat(.7f, 3 * scale),
                                Keyframe.ofFloat(.8f, -3 * scale),
                                Keyframe.ofFloat(.9f, 3 * scale),
                                Keyframe.ofFloat(1f, 0f)));
        // Every animator in the set repeats forever and reverses direction, so it runs until
        // shakeSet is cancelled in onStop.
        alpha.setRepeatCount(-1);
        alpha.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.1f);
        scaleX.setRepeatCount(-1);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.1f);
        scaleY.setRepeatCount(-1);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, scaleX, scaleY);
        set.setInterpolator(new LinearInterpolator());
        // Applied to all three children, so each rotation and scale pass takes 3 seconds.
        set.setDuration(3000);
        // Kept so onStop can cancel it and onStart can start it again.
        shakeSet = set;
        set.start();
    }

    private void bounceBubble() {
        if (bubbleView != null) {
            // A short wobble from -1 to +1 degree and back to 0 over 100 ms, played each time a
            // star finishes.
            PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                    Keyframe.ofFloat(0f, 0),
                    Keyframe.ofFloat(.2f, -1f),
                    Keyframe.ofFloat(.6f, 1f),
                    Keyframe.ofFloat(1f, 0f)
            );
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(bubbleView, rotationHolder);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(100);
            anim.start();
        }
    }

    private float getDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.density;
    }

    private void openMarket() {
        String url = "market://details?id=" + getContext().getPackageName();
        Uri uri = Uri.parse(url);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> info = getContext().getPackageManager().queryIntentActivities(marketIntent, 0);
        if (info != null) {
            boolean hasGp = false;
            for (int i = 0; i < info.size(); i++) {
                ResolveInfo temp = info.get(i);
                final String pkgName = temp.activityInfo.packageName;
                if (pkgName.equalsIgnoreCase("com.android.vending")) {
                    marketIntent.setPackage(pkgName);
                    hasGp = true;
                    break;
                }
            }
            if (hasGp) {
                try {
                    getContext().startActivity(marketIntent);
                    // The one-time feedback flag is written only after startActivity returns
                    // without throwing.
                    if (!ResourceUtils.getPreferences("setting").getBoolean("key_has_feedback_once", false))
                        ResourceUtils.getPreferences("setting").edit().putBoolean("key_has_feedback_once", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), getContext().getString(R.string.err_no_googleplay), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.err_no_googleplay), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.err_no_googleplay), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The factory disables back-key cancel and outside-touch cancel, so the dialog is closed only
     * through its two buttons.
     */
    public static RateDialog2 create(Context context) {
        RateDialog2 dialog2 = new RateDialog2(context, R.layout.dialog_rate2, R.style.MyDialogStyle);
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.setCancelable(false);
        return dialog2;
    }
}
