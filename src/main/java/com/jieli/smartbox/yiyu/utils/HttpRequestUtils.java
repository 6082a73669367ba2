package com.jieli.smartbox.yiyu.utils;

import com.jieli.jl_ai.http.HttpManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP请求工具（OkHttp，同步）。
 * The request goes where HttpManager.requestUrl sends it (the stand-in server's base URL, keeping
 * path and query, when the setting standin.server.url is set).
 */
public class HttpRequestUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * POST JSON，返回响应内容
     */
    public static String httpInvoke(String url, String jsonBody) throws IOException {
        Request request = new Request.Builder().url(HttpManager.requestUrl(url))
                .post(RequestBody.create(JSON, jsonBody)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body() != null ? response.body().string() : "";
        }
    }
}
