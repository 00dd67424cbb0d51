/*
 * Handles a tap on a notification and then hands over to the app's normal entry screen. When
 * PotoApplication.appFlags is positive and has cached params with a "message_id", that id is
 * reported to StatisticService on the IO scheduler, and the response and any errors are ignored.
 * The activity then clears the app's notifications, stamps AppStateHolder.lastUpdateTime, starts
 * the package's launch intent, logs an event and finishes without showing anything itself.
 */
package com.LorreLio.potobase.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.StatisticService;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ClickActivity extends AppCompatActivity {

    private EventTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tracker = new EventTracker(this);
        launchApp();
    }




    // Reports the clicked push message, clears notifications and launches the app
    public void launchApp() {

        // Launch App
        Log.d("[LOCALP]", "launch app start");

        Context context=  getApplicationContext();
        final String applicationName = context.getPackageName();

        // The cached params are looked up by appFlags, and the loop stops at the first
        // "message_id" key, so at most one report is sent.
        if(PotoApplication.appFlags > 0 && PotoApplication.cachedParams.containsKey(PotoApplication.appFlags)) {
            final HashMap<String, String> client_params = PotoApplication.cachedParams.get(PotoApplication.appFlags);
            for (Iterator<String> i = client_params.keySet().iterator(); i.hasNext(); ) {
                String key = i.next();
                String value = client_params.get(key);

                if (key.equals("message_id")) {
                    RESTfulFactory.getInstance().createJson(StatisticService.class).getPushMessage(
                            2,value).subscribeOn(Schedulers.io()).subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object o) {
                            onResponse((JSONObject) o);
                        }

                        public void onResponse(final JSONObject jsonObject) {

                        }
                    });
                    break;
                }
            }
        }

        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the one that was
        // tapped.
        nMgr.cancelAll();

        AppStateHolder.lastUpdateTime = System.currentTimeMillis();

        Intent i = context.getPackageManager().getLaunchIntentForPackage(applicationName);
        // CLEAR_TOP drops activities above an existing instance of the launch activity, and
        // SINGLE_TOP reuses that instance instead of creating a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);

        Log.i("[LOCALP]", "launch app end");
        tracker.logEvent("event_name_clickactivity_launch");
        // Finishing here leaves no screen of this activity on the back stack.
        finish();
    }

}
