package com.LorreLio.potobase.utils.apimanager;

import com.LorreLio.potobase.base.ResourceUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Creates the Retrofit services of the app's server. The base URL is read from the "setting"
 * preferences under SERVER_URL_KEY; it defaults to the server on this machine.
 * create() parses answers with Gson into typed envelopes; createJson() hands back org.json
 * JSONObjects for interfaces that return them (and Gson for any other type).
 */
public class RESTfulFactory {
    public static final String SERVER_URL_KEY = "server_url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8090/";

    private static RESTfulFactory instance;

    private final String baseUrl;
    private final Retrofit retrofit;
    private final Retrofit jsonRetrofit;

    private RESTfulFactory(String baseUrl) {
        this.baseUrl = baseUrl;
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        jsonRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(new JsonObjectConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * A new instance is made when the setting changed since the last call.
     */
    public static synchronized RESTfulFactory getInstance() {
        String url = ResourceUtils.getPreferences("setting").getString(SERVER_URL_KEY, DEFAULT_SERVER_URL);
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new RESTfulFactory(url);
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public <T> T createJson(Class<T> service) {
        return jsonRetrofit.create(service);
    }

    /**
     * Unwraps the envelope, on an io thread with the result delivered on the main thread.
     */
    public static <T> Observable<T> handleRequest(Observable<HttpResponse<T>> request) {
        return handleJsonRequest(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the envelope and leaves the threads to the caller. A code other than 1 ends the
     * stream with a ServerException.
     */
    public static <T> Observable<T> handleJsonRequest(Observable<HttpResponse<T>> request) {
        return request.flatMap(new Func1<HttpResponse<T>, Observable<T>>() {
            @Override
            public Observable<T> call(HttpResponse<T> response) {
                if (response == null) {
                    return Observable.error(new ServerException(-1, "empty answer"));
                }
                if (response.code != 1) {
                    return Observable.error(new ServerException(response.code, response.msg));
                }
                return Observable.just(response.data);
            }
        });
    }

    public static class ServerException extends RuntimeException {
        public final int code;

        ServerException(int code, String message) {
            super("server code " + code + (message == null ? "" : ": " + message));
            this.code = code;
        }
    }

    /**
     * Reads and writes org.json.JSONObject bodies; other types are left to the next factory.
     */
    static class JsonObjectConverterFactory extends Converter.Factory {
        private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != JSONObject.class) {
                return null;
            }
            return new Converter<ResponseBody, JSONObject>() {
                @Override
                public JSONObject convert(ResponseBody value) throws IOException {
                    try {
                        return new JSONObject(value.string());
                    } catch (JSONException e) {
                        throw new IOException(e);
                    } finally {
                        value.close();
                    }
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            if (type != JSONObject.class) {
                return null;
            }
            return new Converter<JSONObject, RequestBody>() {
                @Override
                public RequestBody convert(JSONObject value) {
                    return RequestBody.create(JSON, value.toString());
                }
            };
        }
    }
}
