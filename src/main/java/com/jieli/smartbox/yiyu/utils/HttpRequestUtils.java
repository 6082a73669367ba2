package com.jieli.smartbox.yiyu.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP请求工具（OkHttp，同步）。
 * When the setting standin.server.url (a system property, unset on a phone) holds a base URL,
 * the request keeps its path and query and goes to that base instead.
 */
public class HttpRequestUtils {
    private static final String STAND_IN_SETTING = "standin.server.url";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * POST JSON，返回响应内容
     */
    public static String httpInvoke(String url, String jsonBody) throws IOException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String base = System.getProperty(STAND_IN_SETTING);
        if (httpUrl != null && base != null && HttpUrl.parse(base) != null) {
            HttpUrl to = HttpUrl.parse(base);
            httpUrl = httpUrl.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
        }
        Request request = new Request.Builder().url(httpUrl != null ? httpUrl.toString() : url)
                .post(RequestBody.create(JSON, jsonBody)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body() != null ? response.body().string() : "";
        }
    }
}
