package com.LorreLio.potobase.base;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The push statistics of the app's server, made by RESTfulFactory.createJson. Each call reports
 * one push action by its type: 1 a message received, 2 a message opened, 3 the device's token.
 */
public interface StatisticService {
    @GET("push/statistic")
    Observable<JSONObject> uploadMessageId(@Query("type") int type, @Query("message_id") String messageId);

    @GET("push/statistic")
    Observable<JSONObject> getPushMessage(@Query("type") int type, @Query("message_id") String messageId);

    @GET("push/statistic")
    Observable<JSONObject> uploadToken(@Query("type") int type, @Query("token") String token);
}
