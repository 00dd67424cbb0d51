package com.LorreLio.potobase.home.viewmodel;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The home feed of the app's server, made by RESTfulFactory.createJson. The answer is
 * {"code":1,"data":{"top":[banner...],"bottom":[banner...],"config":[{"key","value"}...]}}.
 */
public interface HomeApi {
    @GET("home/index")
    Observable<JSONObject> getHome(@Query("version") int version);
}
