/*
 * Looks up music through an online service in two asynchronous steps, and converts song lists into
 * playable URLs. getSearchSongs sends a text query and returns a BdSearchInfo whose song ids are
 * then passed to getSongInfo, which returns a BdTrackInfo carrying the play link. Both methods
 * deliver their outcome only through the IDataListener, using the same three error codes: 60979
 * when the request fails, 60980 for a non-200 status and 60981 for an empty or unparseable body.
 * trackToUrl is separate and turns MusicBean entries into URL objects.
 */
package com.jieli.jl_ai.util;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jieli.jl_ai.baidu.bean.BdSearchInfo;
import com.jieli.jl_ai.baidu.bean.BdTrackInfo;
import com.jieli.jl_ai.bean.MusicBean;
import com.jieli.jl_ai.http.HttpManager;
import com.jieli.jl_ai.interfaces.IDataListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Baidu 音乐搜索结果解析
 */
public class BaiduMusicUtil {
    /**
     * Template with a single %s slot for the query; the JSON reply is read as BdSearchInfo.
     */
    private static String BD_SEARCH_MUSIC_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?format=json&calback=&from=webapp_music&method=baidu.ting.search.catalogSug&query=%s";
    /**
     * The %s slot takes the song id as given, with no encoding; the JSON reply is read as
     * BdTrackInfo.
     */
    private static String BD_PLAY_MUSIC_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?format=json&calback=&from=webapp_music&method=baidu.ting.song.play&songid=%s";

    /**
     * 搜索歌曲信息 , 回调中获取到的歌曲的id用于获取真正可以播放的url地址
     * @param query 搜索参数
     * @param listener 数据监听器
     */
    public static void getSearchSongs(String query, final IDataListener<BdSearchInfo> listener){
        // The query is URL-encoded, so its characters cannot split the URL or add parameters.
        String url = String.format(BD_SEARCH_MUSIC_URL, Uri.encode(query));
        Debug.w("abc", "-getSearchSongs- url : " + url);
        // The method returns nothing; every outcome reaches the listener from this callback, and a
        // null listener silently drops it.
        HttpManager.getInstance(null).doGet(url, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (listener != null) {
                    // The IOException itself is not passed on; the caller only gets the fixed code
                    // and message.
                    listener.onError(60979, "网络请求失败");
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Only status 200 is parsed; any other status becomes 60980 with the status
                // appended to the message, e.g. a 404 gives the message ending in 404.
                if (response.code() == 200) {
                    ResponseBody body = response.body();
                    BdSearchInfo bdSearchInfo = null;
                    if (body != null) {
                        // string() reads the whole body. An empty string skips parsing, which
                        // leads to 60981.
                        String content = body.string();
                        if (!TextUtils.isEmpty(content)) {
                            // A Gson failure is logged and leaves bdSearchInfo null, so malformed
                            // JSON is reported the same way as an empty body.
                            try {
                                bdSearchInfo = new Gson().fromJson(content, BdSearchInfo.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Gson builds an object from any well-formed JSON, so a body of "{}" yields a
                    // non-null BdSearchInfo with default fields and still reaches onSuccess.
                    if (bdSearchInfo != null) {
                        if (listener != null) {
                            listener.onSuccess(bdSearchInfo);
                        }
                        return;
                    } else {
                        if (listener != null) {
                            listener.onError(60981, "结果为空");
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(60980, "网络结果码：" + response.code());
                    }
                }
                // Reached on the non-200 and empty-result paths, where the response is closed
                // before returning.
                response.close();
            }
        });
    }

    /**
     * 通过歌曲的id搜索歌曲的链接用于播放
     * @param songId  歌曲的id
     * @param listener 信息监听器
     */
    public static void getSongInfo(String songId, final IDataListener<BdTrackInfo> listener){
        // Uses the same status check, parse and error codes as getSearchSongs, with the reply
        // parsed as BdTrackInfo.
        HttpManager.getInstance(null).doGet(String.format(BD_PLAY_MUSIC_URL, songId), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (listener != null) {
                    listener.onError(60979, "网络请求失败");
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.code() == 200) {
                    ResponseBody body = response.body();
                    BdTrackInfo bdTrackInfo = null;
                    if (body != null) {
                        String content = body.string();
                        // An empty body or a Gson failure leaves bdTrackInfo null, which gives
                        // 60981.
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                bdTrackInfo = new Gson().fromJson(content, BdTrackInfo.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (bdTrackInfo != null) {
                        if (listener != null) {
                            listener.onSuccess(bdTrackInfo);
                        }
                        return;
                    } else {
                        if (listener != null) {
                            listener.onError(60981, "结果为空");
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(60980, "网络结果码：" + response.code());
                    }
                }
                response.close();
            }
        });
    }

    /**
     * 歌曲列表转播放链接地址
     *
     * @param musicList 歌曲列表
     * @return 链接
     */
    public static List<URL> trackToUrl(List<MusicBean> musicList) {
        // Null or empty input returns null rather than an empty list. Null entries and URLs that
        // fail to parse are skipped, so three beans with one bad link give two URLs, and list
        // positions may no longer match the input.
        List<URL> urlList = null;
        if (musicList != null && musicList.size() > 0) {
            urlList = new ArrayList<>();
            for (MusicBean t : musicList) {
                if (t == null) continue;
                try {
                    urlList.add(new URL(t.getUrl()));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        return urlList;
    }
}
