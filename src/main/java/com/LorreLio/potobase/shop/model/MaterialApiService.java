/*
 * Declares Retrofit endpoints for shop materials and pay items, each returned as an RxJava
 * Observable. Typed calls wrap their body in HttpResponse, while the index and bulk calls return a
 * raw JSONObject that callers parse by hand.
 */
package com.LorreLio.potobase.shop.model;

import com.LorreLio.potobase.postcard2.model.TextInfoItem;
import com.LorreLio.potobase.utils.apimanager.HttpResponse;

import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface MaterialApiService {
    @GET("store/getResourceList")
    Observable<HttpResponse<ResourceItemListEntity>> getResourceItemList(@Query("type") String backgroundType,
                                                                         @Query("page") int page, @Query("pageSize") int pageSize, @Query("version") int version);

    /**
     * One of two getResourceItem overloads: this one, with a version argument, calls
     * store/getResourceDetail, while the one that takes only an id calls getFontPics.
     */
    @GET("store/getResourceDetail")
    Observable<HttpResponse<ResourceItem>> getResourceItem(@Query("rid") int id, @Query("version") int version);

    @GET("getPayitemList")
    Observable<HttpResponse<PayItemListEntity>> getPayItemList(@Query("page") int page, @Query("pageSize") int pageSize, @Query("version") int version);

    @GET("getPayitemInfo")
    Observable<HttpResponse<PayItem>> getPayItem(@Query("pid") int id, @Query("version") int version);

    /**
     * 根据资源id，获取文字信息
     * @param id 资源id
     */
    @GET("getFontPics")
    Observable<HttpResponse<List<TextInfoItem>>> getResourceItem(@Query("id") int id);

    /**
     * Gson target for a page of items. StoreRepository also uses it for each section's data object
     * in the store index.
     */
    class ResourceItemListEntity {
        public List<ResourceItem> list;
        public int lastPage;
    }

    class PayItemListEntity {
        public List<PayItem> list;
        public int lastPage;
    }

    /**
     * Multipart POST: the json part carries a request body built by the caller, and type goes in
     * the query string.
     */
    @Multipart
    @POST("materialStatistic")
    Observable<JSONObject> analyticMaterial(@Query("type") String apiType, @Part("json") RequestBody json);

    @GET("getMaterialAll")
    Observable<JSONObject> getMaterialAll(@Query("pageSize") int pageSize, @Query("version") int version, @Query("page") int i);

    /**
     * Returns the whole index as JSON with code and data keys, which StoreRepository parses by
     * hand.
     */
    @GET("store/index")
    Observable<JSONObject> getStoreIndex(@Query("version") int version);

    @GET("getPreAll")
    Observable<JSONObject> getPreAll(@Query("pageSize") int pageSize, @Query("version") int version, @Query("page") int i);

    @GET("postcardUsed")
    Observable<JSONObject> getResourceAnalysis(@Query("type") int type, @Query("id") int id);

    /**
     * Same path as the overload above, but sends ids as a single string instead of one int id.
     */
    @GET("postcardUsed")
    Observable<JSONObject> getResourceAnalysis(@Query("type") int type, @Query("ids") String ids);
}
