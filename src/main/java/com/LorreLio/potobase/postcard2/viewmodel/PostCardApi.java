package com.LorreLio.potobase.postcard2.viewmodel;

import com.LorreLio.potobase.postcard2.model.PostCardDownloadEntity;
import com.LorreLio.potobase.postcard2.model.PostCardInfoListEntity;
import com.LorreLio.potobase.utils.apimanager.HttpResponse;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit service for the poster templates, made through RESTfulFactory. Pages count from 1.
 */
public interface PostCardApi {

    @GET("postcard/list")
    Observable<HttpResponse<PostCardInfoListEntity>> getPostCardList(@Query("page") int page, @Query("pageSize") int pageSize,
                                                                     @Query("version") int version);

    @GET("postcard/listByTag")
    Observable<HttpResponse<PostCardInfoListEntity>> getPostCardListByTag(@Query("page") int page, @Query("pageSize") int pageSize,
                                                                          @Query("version") int version, @Query("tag") String tag);

    /**
     * ids is the text PostTagUtils keeps, {ids:[..]}; the answer tells for each id whether the
     * template was withdrawn.
     */
    @GET("postcard/queryDownloadStatus")
    Observable<HttpResponse<List<PostCardDownloadEntity>>> queryDownloadStatus(@Query("ids") String ids);
}
