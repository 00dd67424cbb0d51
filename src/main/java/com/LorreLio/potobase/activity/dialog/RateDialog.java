/*
 * Shows a centered, fixed-width prompt asking the user to rate the app, with its two buttons wired
 * in the constructor. The not-now button adds one to a dismissal counter in the "setting"
 * preferences and closes the dialog. The rate button closes it and then tries to open the app's
 * store page, pinned to the store package when that package can handle the link. create builds the
 * usual instance, which back presses and outside taps cannot cancel, so only those two buttons
 * close it.
 */
package com.LorreLio.potobase.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;

import java.util.List;

public class RateDialog extends Dialog {

    /**
     * Width in dp; the five-argument constructor scales it to pixels by screen density.
     */
    private static int dialogWidth = 280;

    private static int dialogHeight = 348;

    private TextView rateButton;

    private TextView notNowButton;

    public RateDialog(Context context, int layout, int style) {
        this(context, layout, dialogWidth, dialogHeight, style);
        // Runs after the delegated constructor has set up the window, adding a blur behind the
        // dialog on top of those settings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    public RateDialog(Context context, int layout, int width, int height, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Converts dp to px, e.g. 280 dp at density 2.0 gives 560 px; the height wraps the layout.
        params.width = (int) (width * getDensity(context));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialogWindowAnim);

        // These lookups need the setContentView call above; the layout must contain both ids, or
        // bindListeners fails on a null view.
        rateButton = (TextView) findViewById(R.id.go_to_rate);
        notNowButton = (TextView) findViewById(R.id.not_now);

        bindListeners();
    }

    private void bindListeners() {
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored count (0 when absent) and writes back one more, so the first
                // not-now tap stores 1.
                ResourceUtils.getPreferences("setting").edit().putInt("key_feedback_count_notnow",
                        ResourceUtils.getPreferences("setting").getInt("key_feedback_count_notnow", 0) + 1).apply();
                dismiss();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before launching, so the dialog is gone whether or not the store
                // opens.
                dismiss();
                openGooglePlay();
            }
        });
    }


    private void openGooglePlay() {
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Lists the activities that can view the market link and looks among them for the store
        // package, compared case-insensitively, so the intent can be pinned to it and no other
        // handler is offered.
        List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent, 0);
        if (list != null) {
            boolean exits = false;
            for (int i = 0; i < list.size(); i++) {
                ResolveInfo info = list.get(i);
                String pkgName = info.activityInfo.packageName;
                if (pkgName.equalsIgnoreCase("com.android.vending")) {
                    intent.setPackage(pkgName);
                    exits = true;
                    break;
                }
            }
            // No matching store package, so only a toast is shown and nothing is launched.
            if (!exits) {
                Toast.makeText(getContext(), getContext().getString(R.string.err_no_googleplay), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    getContext().startActivity(intent);
                    // The one-time flag is written only after startActivity returns without
                    // throwing; a failed launch shows the same toast as a missing store.
                    if (!ResourceUtils.getPreferences("setting").getBoolean("key_has_feedback_once", false)) {
                        ResourceUtils.getPreferences("setting").edit().putBoolean("key_has_feedback_once", true).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), getContext().getString(R.string.err_no_googleplay), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.err_no_googleplay), Toast.LENGTH_SHORT).show();
        }
    }

    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static RateDialog create(Context context) {
        RateDialog dialog = new RateDialog(context, R.layout.dialog_ask_for_rate, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void show() {
        super.show();
    }
}
