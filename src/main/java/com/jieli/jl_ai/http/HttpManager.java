package com.jieli.jl_ai.http;

import android.content.Context;

import com.jieli.jl_ai.http.util.CustomHostnameVerifier;
import com.jieli.jl_ai.http.util.HttpLogger;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 网络请求管理（OkHttp）。
 * When the setting standin.server.url (a system property, unset on a phone) holds a base URL,
 * every request keeps its path and query and goes to that base instead.
 */
public class HttpManager {

    private static final String STAND_IN_SETTING = "standin.server.url";
    private static HttpManager instance;
    private OkHttpClient mClient;

    /**
     * The context is not needed by the client, so it may be null.
     */
    public static HttpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) instance = new HttpManager();
            }
        }
        return instance;
    }

    private HttpManager() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger(true));
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .hostnameVerifier(new CustomHostnameVerifier())
                .addInterceptor(logging)
                .build();
    }

    /**
     * 异步GET请求，结果在OkHttp的线程回调
     */
    public void doGet(String url, Callback callback) {
        Request request = new Request.Builder().url(requestUrl(url)).get().build();
        mClient.newCall(request).enqueue(callback);
    }

    /**
     * The URL a request goes to: url itself, or its path and query on the base URL of the
     * setting standin.server.url when that is set.
     */
    public static String requestUrl(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String base = System.getProperty(STAND_IN_SETTING);
        if (httpUrl != null && base != null && HttpUrl.parse(base) != null) {
            HttpUrl to = HttpUrl.parse(base);
            httpUrl = httpUrl.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
        }
        return httpUrl != null ? httpUrl.toString() : url;
    }
}
