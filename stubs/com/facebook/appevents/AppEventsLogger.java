// Stand-in for the Facebook SDK's app events (com.facebook.appevents.AppEventsLogger): accepts
// events and purchases and keeps nothing; no Facebook backend is reachable here.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /** Accepted and dropped. */
    public void logEvent(String eventName, Bundle parameters) {
    }

    /** Accepted and dropped. */
    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
    }

    /** Accepted and dropped. */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
    }
}
