/*
 * Implements a full-screen charging screen shown over the lock screen: a clock with the date,
 * battery percentage, an estimated time to full, three charging stage items and a WaveLayout
 * coloured by charge level. A battery-changed receiver, registered in onResume and removed in
 * onPause, feeds updateBattery. A native ad from slot E fills a sized container; if none is ready,
 * it is loaded through a listener that shows it once the page is resumed. Dragging the swipe panel
 * past a third of the screen width slides it off and finishes the page, and an overflow menu
 * offers a dialog that turns this screen off in preferences.
 */
package com.LorreLio.cthulhu.chargescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.cthulhu.FightClock;
import com.LorreLio.cthulhu.chargescreen.wave.WaveLayout;
import com.LorreLio.potobase.activity.AdActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.alphatech.photable.R;

import java.util.Calendar;
import java.util.Locale;

public class AlahuekbActivity extends AdActivity {
    @Override
    protected void initViews() {
        setContentView(R.layout.a6);
    }

    private FightClock clock;
    private TextView amPmText;
    private TextView dateText;
    private TextView percentText;
    private TextView remainText;
    private View moreButton;
    private View firstItem;
    private View secondItem;
    private View thirdItem;

    private View swipeView;
    private View dialButton;
    private View cameraButton;
    private RelativeLayout adContainer;

    private WaveLayout waveLayout;

    @Override
    protected void initData() {

        clock = (FightClock) findViewByRes(R.id.ax);
        amPmText = (TextView) findViewByRes(R.id.au);
        dateText = (TextView) findViewByRes(R.id.ay);
        percentText = (TextView) findViewByRes(R.id.av);
        remainText = (TextView) findViewByRes(R.id.az);
        moreButton = findViewByRes(R.id.b0);

        firstItem = findViewByRes(R.id.x6);
        secondItem = findViewByRes(R.id.x4);
        thirdItem = findViewByRes(R.id.x8);

        dialButton = findViewByRes(R.id.b1);
        cameraButton = findViewByRes(R.id.aw);
        swipeView = findViewByRes(R.id.iv);
        adContainer = (RelativeLayout) findViewByRes(R.id.ti);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        // The ad container spans the screen minus 10 dp on each side and is 60 dp taller than a
        // 16:9 area of that width. A 1000 px wide container gets dpToPx(60) + 562.5 px, rounded.
        lp.width = (ScreenUtil.getScreenWidth()) - DensityUtils.dpToPx(10) * 2;
        lp.height = Math.round(DensityUtils.dpToPx(60) + lp.width * 9f / 16);
        adContainer.setLayoutParams(lp);

        waveLayout = (WaveLayout) findViewByRes(R.id.b2);
    }

    /**
     * Created on the first showMenu call and reused afterwards.
     */
    private PopupWindow menuPopup;

    /**
     * Fills one stage item; root must contain an ImageView jl and a TextView y3.
     */
    private void setItem(View root, int resId, String title) {
        ImageView iconView = (ImageView) findViewIn(root, R.id.jl);
        TextView titleView = (TextView) findViewIn(root, R.id.y3);
        iconView.setImageResource(resId);
        titleView.setText(title);
    }

    @Override
    protected void initListeners() {
        getTracker().logEvent("ls_show");
        // Placeholder state before the first battery broadcast: 100 of 100 while charging falls in
        // the third band and gives zero time left, so the remaining text is empty.
        updateBattery(100, 100, true);
        moreButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showMenu();
            }
        });
        dialButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Opens the dialer with no number and closes this screen.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                startActivity(intent);
                finish();
            }
        });
        cameraButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The selfie deep link opens only after camera permission is granted; denial
                // leaves the screen as it is.
                getPermissionManager().request(new PermissionCallback("android.permission.CAMERA") {
                    @Override
                    protected void onGranted() {
                        DeepLinkRouter.route(self, Uri.parse(DeepLinkRouter.getSelfieUrl()), null);
                        finish();
                    }

                    @Override
                    protected void onDenied() {

                    }
                });
            }
        });

        clock.setOnTimeChangedListener(new FightClock.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(Calendar calendar) {
                // The am/pm marker, abbreviated weekday, standalone month name and day of month
                // are formatted from the clock's calendar.
                amPmText.setText(DateFormat.format("a", calendar));
                dateText.setText(DateFormat.format("EEE LLLL d", calendar));
            }
        });

        setItem(firstItem, R.drawable.d0, getString(R.string.ad));
        setItem(secondItem, R.drawable.cz, getString(R.string.ac));
        setItem(thirdItem, R.drawable.d2, getString(R.string.ae));

        // Only STATUS_CHARGING counts as charging, so any other status clears all stage
        // highlights. Missing level and scale extras default to 0 and 100.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                            BatteryManager.BATTERY_STATUS_UNKNOWN);
                    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);

                    updateBattery(level, scale, isCharging);
                }
            }
        };

        initSwipeTouch();

        // If slot E has no ad, a listener is installed before loading. When loading finishes, it
        // removes itself and shows the ad only if the page is resumed; otherwise onResume fills
        // the empty container later.
        if (!AdUtil.getAdSlotE().isAdAvailable()) {
            AdUtil.getAdSlotE().setAdListener(self, new AdUtil.AdListener2() {
                @Override
                public void onTemplateHidden() {

                }

                @Override
                public void onAdFinished() {
                    AdUtil.getAdSlotE().setAdListener(self, null);
                    if (resumed) {
                        AdUtil.getAdSlotE().showAd(self, adContainer);
                    }
                }

                @Override
                public void onAdDismissed() {

                }
            });
            AdUtil.getAdSlotE().loadAds(this);
        }
        // Checked again after loadAds, so an ad that is already available is shown now.
        if (AdUtil.getAdSlotE().isAdAvailable()) {
            AdUtil.getAdSlotE().showAd(this, adContainer);
        }


    }

    @Override
    protected void onDestroy() {
        // Clears slot E's listener so it no longer calls back into this page after destroy.
        AdUtil.getAdSlotE().setAdListener(self, null);
        super.onDestroy();
    }

    /**
     * Width of the right-edge strip where a drag does not move the panel.
     */
    private final int edgeThreshold = DensityUtils.dpToPx(40);

    // lets the panel be dragged to the right; a drag starting at the right edge is ignored
    private void initSwipeTouch() {
        swipeView.setOnTouchListener(new View.OnTouchListener() {

            private float x = 0;
            private float downX = 0;
            private float curX = 0;
            private boolean handle = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // DOWN records the raw finger x and the panel's x, and arms the drag unless it
                // started within edgeThreshold of the right edge. DOWN is always consumed, so
                // later events of the gesture arrive here.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getRawX();
                        downX = swipeView.getX();

                        if (x <= ScreenUtil.getScreenWidth() - edgeThreshold) {
                            handle = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the panel is placed at curX and finishSwipe decides, then the
                        // state is reset for the next gesture. A tap with no move leaves curX at
                        // 0, which rolls back.
                        if (handle) {
                            swipeView.setX(curX);
                            finishSwipe(curX);
                        }
                        handle = false;
                        x = 0;
                        downX = 0;
                        curX = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (handle) {
                            // The panel follows the finger by the raw x distance from DOWN. A
                            // position left of 0 is clamped back to 0, and curX keeps the last
                            // position set while the panel was not left of 0.
                            int offset = (int) (event.getRawX() - x);
                            if (swipeView.getX() >= 0) {

                                swipeView.setX((int) (offset + downX));

                                curX = swipeView.getX();

                            }

                            if (swipeView.getX() < 0) {
                                swipeView.setX(0);
                            }
                            break;
                        } else {
                            // Moves of an unarmed gesture are reported as not consumed.
                            return false;
                        }
                    default:
                        break;
                }

                return true;
            }
        });
    }

    private void finishSwipe(float toX) {
        // The threshold is a third of the screen width: on a 1080 px screen, a release below 360
        // px snaps back to 0, and anything further plays a 300 ms slide of about 720 px before
        // finishing.
        if (toX < ScreenUtil.getScreenWidth() * 0.33333334f) {
            // rollback
            swipeView.setX(0);
        } else {
            // complete swipe
            TranslateAnimation moveAnim = new TranslateAnimation(0, ScreenUtil.getScreenWidth() * .6666666f, 0, 0);
            moveAnim.setDuration(300);
            moveAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the slide the panel is parked at the screen width, which onResume and
                    // onNewIntent treat as already dismissed.
                    swipeView.setX(ScreenUtil.getScreenWidth());
                    AlahuekbActivity.this.finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            swipeView.startAnimation(moveAnim);
        }
    }

    /**
     * Builds a confirmation dialog from layout cp. View fn only dismisses it, while fp logs,
     * stores battery_screen_state as false in the "setting" preferences and closes the screen.
     */
    protected void showDisableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.cp, null);
        final View saveView = AlahuekbActivity.this.findViewIn(view, R.id.fn);
        final View toEditorView = AlahuekbActivity.this.findViewIn(view, R.id.fp);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        saveView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dialog.dismiss();
            }
        });

        toEditorView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                getTracker().logEvent("ls_disable_activity");
                dialog.dismiss();
                ResourceUtils.getPreferences("setting").edit().putBoolean("battery_screen_state", false).apply();
                getTracker().logEvent("event_name_lockscreen_turnoff");
                finish();
            }
        });

        dialog.show();
        // Cancel on outside touch is set on the created dialog after it is shown.
        dialog.setCanceledOnTouchOutside(true);
    }

    private void showMenu() {
        // The popup is built once as a focusable, outside-touchable window 100 dp wide holding a
        // one-row menu list.
        if (null == menuPopup) {
            menuPopup = new PopupWindow(this);
            menuPopup.setFocusable(true);

            View contentView = ResourceUtils.inflateLayoutCompat(R.layout.h7, null, false);

            RecyclerView menuList = (RecyclerView) contentView.findViewById(R.id.qt);
            menuList.setHasFixedSize(false);
            menuList.setLayoutManager(new WrapContentLinearLayoutManager(this));
            menuList.setAdapter(new MenuAdapter());

            menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setWidth(DensityUtils.dpToPx(100));
            // An empty BitmapDrawable with alpha 0 gives the popup an invisible background.
            menuPopup.setBackgroundDrawable(new BitmapDrawable());
            menuPopup.getBackground().setAlpha(0);
            menuPopup.setContentView(contentView);
            menuPopup.setOutsideTouchable(true);
        }
        // Shown each time as a dropdown anchored under the more button.
        menuPopup.showAsDropDown(moreButton);

    }

    private void updateBattery(int level, int scale, boolean charging) {
        // Charge fraction is level divided by scale: level 50 of 100 gives v = 0.5 and the text
        // "50".
        float v = (float) level / scale;

        percentText.setText(String.valueOf(Math.round(v * 100)));
        boolean greenNext = false;
        boolean blueNext = false;
        boolean redNext = false;
        // Charging bands: below 0.8 selects the first item, 0.8 up to 0.95 the second, and 0.95 or
        // more the third, each with its own three wave colours. When not charging, the wave
        // colours are left unchanged and no item is selected.
        if (charging) {
            if (v < 0.8f) {
                waveLayout.setColors(0x70ff0040, 0x70ff9000, 0x33fa0065);
                redNext = true;
            } else if (v < 0.95f) {
                waveLayout.setColors(0x70ff6800, 0x70ffd200, 0x33fa7165);
                greenNext = true;
            } else {
                waveLayout.setColors(0x8551fff0, 0xf04f97ff, 0x7036e7ff);
                blueNext = true;
            }
        }

        // Both the item and its title view get the selected state, so one item or none is
        // highlighted.
        firstItem.setSelected(redNext);
        findViewIn(firstItem, R.id.y3).setSelected(redNext);
        secondItem.setSelected(greenNext);
        findViewIn(secondItem, R.id.y3).setSelected(greenNext);
        thirdItem.setSelected(blueNext);
        findViewIn(thirdItem, R.id.y3).setSelected(blueNext);

        // do update : time left
        float capacity = BatteryHelper.getFullChargeDuration();
        // When BatteryHelper gives no positive duration, a full charge is taken as 7,200,000 ms,
        // two hours.
        if (capacity <= 0) capacity = 7200 * 1000;

        // Remaining time scales with the missing fraction: v = 0.5 with the default duration gives
        // 3,600,000 ms, shown as "1h 0m left".
        long remain = (long) (capacity * (1 - v));
        remainText.setText(formatRemaining(remain));
    }

    private BroadcastReceiver batteryReceiver;

    private String formatRemaining(long remainingMills) {
        // Zero or negative time shows nothing. Otherwise milliseconds become whole minutes, then
        // hours plus leftover minutes: 5,400,000 ms is 90 minutes, shown as "1h 30m left".
        if (remainingMills <= 0) return "";
        long remainingMinutes = remainingMills / 60000;
        long remainingHours = remainingMinutes / 60;
        remainingMinutes = remainingMinutes % 60;

        return String.format(Locale.US, "%dh %dm left", remainingHours, remainingMinutes);
    }

    @Override
    public void onAttachedToWindow() {
        Window window = getWindow();
        // These flags let the window appear full screen over the lock screen and ask the system to
        // dismiss a non-secure keyguard.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A panel at or past the screen width means the swipe already completed, so a new launch
        // closes the page.
        if (swipeView.getX() >= ScreenUtil.getScreenWidth()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the dismissed check, the ad is shown if the container is still empty and the
        // battery receiver is registered. Being a sticky broadcast, the current battery state is
        // delivered right after registration.
        if (swipeView.getX() >= ScreenUtil.getScreenWidth()) {
            finish();
        }
        resumed = true;
        if (adContainer.getChildCount() == 0) {
            AdUtil.getAdSlotE().showAd(this, adContainer);
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and only printed in debug mode.
            unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException e) {
            if (PotoApplication.isDebugMode()) e.printStackTrace();
        }
    }

    /**
     * True between onResume and onPause; read by the slot E listener.
     */
    private boolean resumed = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Menu with a single row; clicking it dismisses the popup and, for position 0, opens the
     * disable dialog.
     */
    private class MenuAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMenuHolder((MenuViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMenuHolder(parent, viewType);
        }

        public MenuViewHolder createMenuHolder(ViewGroup parent, int viewType) {
            View view = ResourceUtils.inflateLayout(self, R.layout.gb, null, false);
            final MenuViewHolder viewHolder = new MenuViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                    if (viewHolder.getAdapterPosition() == 0) {
                        showDisableDialog();
                    }
                }
            });
            return viewHolder;
        }

        public void bindMenuHolder(MenuViewHolder holder, int position) {
            if (position == 0) {
                // Only position 0 has a label, the string mt.
                holder.label.setText(R.string.mt);
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    private class MenuViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public MenuViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.m7);
        }
    }
}
