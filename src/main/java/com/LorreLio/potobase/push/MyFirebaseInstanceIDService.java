/*
 * Receives Firebase token refreshes and forwards the new registration token to the app's backend.
 * onTokenRefresh reads the current token from FirebaseInstanceId and hands it to
 * sendTokenToServer. That method builds a StatisticService through RESTfulFactory and calls
 * uploadToken with the constant 3 and the token. It subscribes on the RxJava io scheduler, so the
 * network call runs on an io thread rather than the one that delivered the callback.
 */
package com.LorreLio.potobase.push;

import android.util.Log;

import com.LorreLio.potobase.base.StatisticService;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendTokenToServer(refreshedToken);
    }

    //sending token to server
    private void sendTokenToServer(String token) {
        Log.e(TAG, token);
        // A new service proxy is requested from the factory on every refresh; nothing is cached in
        // this class between calls.
        StatisticService statisticService = RESTfulFactory
                .getInstance().createJson(StatisticService.class);
        // The upload's result is not used: onError only logs the failure and handleResponse has an
        // empty body, so a failed upload is not retried from this class.
        statisticService
                .uploadToken(3, token)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Token upload failed", e);
                    }


                    @Override
                    public void onNext(JSONObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    public void handleResponse(JSONObject response) {
                    }
                });
    }
}
