package com.LorreLio.potobase.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.LorreLio.potobase.R;

/**
 * A bar that tells the user a list could not be loaded. Its owner makes a tap on it retry.
 */
public class NetworkErrorTipView extends TextView {
    /**
     * The connection failed.
     */
    public static final int TYPE_NETWORK = 0;

    public NetworkErrorTipView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows the text for that kind of failure; {@link #TYPE_NETWORK} is the one there is.
     */
    public void setType(int type) {
        if (type == TYPE_NETWORK) {
            setText(R.string.connection_failed_try_again);
        }
    }
}
