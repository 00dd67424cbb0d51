/*
 * Sends analytics events to both the Facebook app-events logger and Firebase Analytics, tagging
 * each with a "uuid" parameter taken from the application's device tag. Every logEvent overload
 * first calls isLoggerUnavailable, which can rebuild the Facebook logger after clear(). Firebase
 * is never rebuilt, so after clear() events reach Facebook only. Values to sum and purchases go to
 * Facebook alone. Two static methods also send resource ids to the server through
 * MaterialApiService on an IO thread, without using the response.
 */
package com.LorreLio.potobase.utils;

import android.content.Context;
import android.os.Bundle;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.shop.model.MaterialApiService;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

/**
 * Event Analyse Utility
 */
public class EventTracker {

    private Context context;
    private AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics = null;

    public EventTracker(Context context) {
        this.context = context;
        facebookLogger = AppEventsLogger.newLogger(this.context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
    }

    /**
     * Same as calling the constructor; both loggers are created from the given context at once.
     */
    public static EventTracker create2(Context context) {
        return new EventTracker(context);
    }

    /**
     * Returns true only when the Facebook logger is gone and there is no context to rebuild it
     * from. Otherwise it rebuilds the logger if needed and returns false. Firebase is not checked
     * here, so each caller tests it separately.
     */
    public boolean isLoggerUnavailable() {
        if (facebookLogger == null) {
            if (context != null) {
                facebookLogger = AppEventsLogger.newLogger(this.context);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh bundle on every call; a null device tag is stored as "unknownUUID".
     */
    public Bundle createBaseBundle() {
        Bundle bundle = new Bundle();
        String uuid = PotoApplication.getInstance().getDeviceTag();
        bundle.putString("uuid", uuid != null ? uuid : "unknownUUID");
        return bundle;
    }

    public void logEvent(String eventName) {
        if (!isLoggerUnavailable()) {
            // createBaseBundle is called once per logger, so the two services never share one
            // bundle object.
            facebookLogger.logEvent(eventName, createBaseBundle());
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(eventName, createBaseBundle());
            }
        }
    }

    public void logEvent(String eventName, Bundle b) {
        if (!isLoggerUnavailable()) {
            // The caller's bundle is changed in place: its "uuid" entry is set, replacing any
            // earlier value. Unlike createBaseBundle, no "unknownUUID" fallback applies here, so a
            // null tag is stored as null. The same bundle then goes to both services.
            if (b == null) {
                b = createBaseBundle();
            }
            b.putString("uuid", PotoApplication.getInstance().getDeviceTag());
            facebookLogger.logEvent(eventName, b);
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(eventName, b);
            }
        }
    }

    public void logEvent(String eventName, Bundle b, double valueToSum) {
        if (!isLoggerUnavailable()) {
            if (b == null) {
                b = createBaseBundle();
            }
            b.putString("uuid", PotoApplication.getInstance().getDeviceTag());
            // valueToSum reaches Facebook only; Firebase receives just the bundle.
            facebookLogger.logEvent(eventName, valueToSum, b);
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(eventName, b);
            }
        }
    }

    public void logEvent(String eventName, String from) {
        if (!isLoggerUnavailable()) {
            Bundle b = createBaseBundle();
            // Adds the caller's "from" to a freshly built base bundle. This overload and the next
            // two build their own bundle, so nothing the caller holds is changed.
            b.putString("from", from);
            facebookLogger.logEvent(eventName, b);
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(eventName, b);
            }
        }
    }

    public void logEvent(String eventName, String from, String ad_type) {
        if (!isLoggerUnavailable()) {
            Bundle b = createBaseBundle();
            b.putString("from", from);
            b.putString("ad_type", ad_type);
            facebookLogger.logEvent(eventName, b);
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(eventName, b);
            }
        }
    }

    public void logEvent(String eventName, double valueToSum, String from) {
        if (!isLoggerUnavailable()) {
            Bundle b = createBaseBundle();
            b.putString("from", from);
            // As in the bundle overload with a value, the sum goes to Facebook only.
            facebookLogger.logEvent(eventName, valueToSum, b);
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(eventName, b);
            }
        }
    }

    public void logPurchase(float fPrice) {
        if (!isLoggerUnavailable()) {
            // The float is widened to double before BigDecimal.valueOf, and the amount is always
            // reported in US dollars. Firebase gets no purchase event.
            facebookLogger.logPurchase(BigDecimal.valueOf(fPrice), Currency.getInstance("USD"));
        }
    }

    /**
     * Later logEvent calls rebuild the Facebook logger from the stored context but leave Firebase
     * null, so only Facebook is logged to after this.
     */
    public void clear() {
        facebookLogger = null;
        firebaseAnalytics = null;
    }


    /**
     * Requests analysis for a single resource with type 0 on the IO scheduler. The response is
     * turned into a string and dropped, and errors are printed.
     */
    public static void fetchResourceAnalysis(int resourceId) {
        RESTfulFactory.getInstance().create(MaterialApiService.class).getResourceAnalysis(0, resourceId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject response) {
                        response.toString();
                    }
                });
    }


    public static void reportResourceAnalysis(List<Integer> resourceIds) {
        // A null or empty list sends no request.
        if (resourceIds != null && resourceIds.size() != 0) {
            StringBuilder builder = new StringBuilder();
            // Joins ids with underscores and no trailing separator: [3, 7, 12] becomes "3_7_12".
            for (int i = 0; i < resourceIds.size(); i++) {
                builder.append(resourceIds.get(i));
                if (i != resourceIds.size() - 1) {
                    builder.append("_");
                }
            }
            // Sent with type 1; both the response and any error are ignored.
            RESTfulFactory.getInstance().create(MaterialApiService.class).getResourceAnalysis(1, builder.toString())
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new rx.Subscriber() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((JSONObject) o);
                        }

                        public void handleResponse(JSONObject response) {

                        }
                    });

        }
    }
}
