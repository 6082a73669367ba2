/*
 * Turns a parsed novel request into a SpeechAiResult delivered through the listener. onHandler
 * maps the intent to an instruction code and a message prefix, builds a space-separated search key
 * from the request's fields, and hands it to searchAll, which queries CommonRequest.getSearchAll.
 * A matching album is resolved to its tracks by getAlbumTrack; otherwise the returned tracks are
 * used directly, with trackToUrl turning tracks into playable URLs. One SpeechAiResult and one
 * StringBuilder are created per request and passed down the callback chain, each step appending to
 * the message, and the listener is called at whichever step ends the chain.
 */
package com.jieli.jl_ai.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.domain.novel;
import com.jieli.jl_ai.bean.Instruction;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.interfaces.INluHandler;
import com.jieli.jl_ai.util.Debug;
import com.jieli.jl_ai.util.DomainEnum;
import com.jieli.jl_ai.util.XiMaLaYaUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.CategoryRecommendAlbumsList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.search.SearchAll;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovelImpl implements INluHandler<ResultsBean> {

    /**
     * Log tag for Debug output, taken from the runtime class's simple name.
     */
    private String TAG = this.getClass().getSimpleName();

    private int count = 5;
    /**
     * Sent as calc_dimension by searchtAlbum.
     */
    private  int calcDimension =3;
    /**
     * Entry point for one request. A null request is ignored and the listener is not called;
     * otherwise the payload is cast to novel, so the request must carry one. The listener is
     * called right away for an unknown intent or an empty key, and otherwise later from a
     * CommonRequest callback.
     */
    @Override
    public void onHandler(ResultsBean object, HandlerResultListener listener) {
        if (object != null) {
            novel novelInfo = (novel) object.getObject();
            SpeechAiResult result = new SpeechAiResult();
            result.setDomain(DomainEnum.getDoMain(object.getDomain()));

            Instruction instruction = new Instruction();
            result.setInstruction(instruction);
            StringBuilder msg = new StringBuilder();
            // The intent string picks both the instruction code and the first line of the message;
            // any unrecognised intent becomes UNKONW and is reported below as an unknown
            // instruction.
            switch (object.getIntent()) {
                case "play":
                    msg.append("听小说");
                    instruction.setCode(Instruction.NOVEL_PLAY);
                    break;
                case "recommend":
                    msg.append("推荐小说");
                    instruction.setCode(Instruction.NOVEL_RECOMMEND);
                    break;
                case "download":
                    msg.append("下载小说");
                    instruction.setCode(Instruction.NOVEL_DOWNLOAD);
                    break;
                case "search":
                    msg.append("搜索小说");
                    instruction.setCode(Instruction.NOVEL_SEARCH);
                    break;
                default:
                    msg.append("未知命令");
                    instruction.setCode(Instruction.UNKONW);
                    break;
            }
            msg.append("\n");

            // The four recognised intents share one path and differ only in the code and label set
            // above.
            switch (instruction.getCode()) {
                case Instruction.NOVEL_DOWNLOAD:
                case Instruction.NOVEL_PLAY:
                case Instruction.NOVEL_RECOMMEND:
                case Instruction.NOVEL_SEARCH:
                    // Each non-empty field is followed by a space, so the key ends in a trailing
                    // space: name "X" with chapter 5 and nothing else gives "X 5 ". A chapter of 0
                    // counts as absent.
                    StringBuilder key = new StringBuilder();
                    if (!TextUtils.isEmpty(novelInfo.getName())) {
                        key.append(novelInfo.getName() + " ");
                    }
                    if (novelInfo.getChapter() != 0) {
                        key.append(novelInfo.getChapter() + " ");
                    }
                    if (!TextUtils.isEmpty(novelInfo.getAuthor())) {
                        key.append(novelInfo.getAuthor() + " ");
                    }
                    if (!TextUtils.isEmpty(novelInfo.getSence())) {
                        key.append(novelInfo.getSence() + " ");
                    }
                    if (!TextUtils.isEmpty(novelInfo.getSence())) {
                        key.append(novelInfo.getSence() + " ");
                    }
                    if (!TextUtils.isEmpty(novelInfo.getCrowd())) {
                        key.append(novelInfo.getCrowd() + " ");
                    }

                    // The key is empty only when every field was skipped; then result 0 and code
                    // -1 are reported at once, with no network call.
                    if (!TextUtils.isEmpty(key.toString())) {

                        searchAll(key.toString(), result, msg, listener);

                    } else {
                        result.setResult(0);
                        result.setCode(-1);
                        msg.append("搜索失败");
                        result.setMessage(msg.toString());
                        listener.onResult(result);
                    }
                    break;
                // Reached only for UNKONW, since the first switch sets one of the four handled
                // codes or UNKONW.
                default:
                    result.setResult(0);
                    result.setCode(-1);
                    msg.append("未知指令");
                    result.setMessage(msg.toString());
                    listener.onResult(result);
                    break;
            }

        }
    }

    /**
     * Runs a combined search for up to 10 hits and chooses between album and track results. The
     * key line is appended to msg before the request, so it appears in every outcome, success or
     * error.
     */
    private void searchAll(String key, SpeechAiResult result, StringBuilder msg, HandlerResultListener listener) {
        Debug.e(TAG, "searce by name:" + key);

        msg.append("搜索词:").append(key).append("\n");
        Map<String, String> map = new HashMap<>();
        map.put("q", key);
        map.put("count", "10");
        CommonRequest.getSearchAll(map, new IDataCallBack<SearchAll>() {
            @Override
            public void onSuccess(@Nullable SearchAll searchAll) {
                // A null payload goes to this callback's own onError with code 0, which reports
                // the empty-result text.
                if (searchAll == null) {

                    onError(0, "");

                } else if (searchAll.getAlbumList() != null && searchAll.getAlbumList().getTotalCount() > 0 && searchAll.getAlbumList().getAlbums().size() > 0) {
                    // Albums win over tracks when both are present. Albums with category id 3 are
                    // kept; if none match, the unfiltered list is used, so albums is non-empty
                    // here.
                    List<Album> temp = searchAll.getAlbumList().getAlbums();
                    List<Album> albums = new ArrayList<Album>();
                    for (Album album : temp) {
                        if (album.getCategoryId() == 3) {
                            albums.add(album);
                        }
                    }
                    Debug.e(TAG, "album is not null");

                    if (albums.size() < 1) {
                        albums = temp;
                    }
                    // Picks among at most the first three candidates: with 7 albums,
                    // Math.random()*3 truncates to 0, 1 or 2; with 2 albums the range is 0..1.
                    int index = (int) (Math.random() * (albums.size() <= 3 ? albums.size() : 3));

                    getAlbumTrack(albums.get(index), result, msg, listener);

                } else if (searchAll.getTrackList() != null && searchAll.getTrackList().getTotalCount() > 0) {
                    if (searchAll.getTrackList() != null && searchAll.getTrackList().getTracks().size() > 0) {
                        result.setResult(1);
                        // Shuffling in place before conversion keeps the URL list, the music list
                        // and the reported title in one random order; the title shown is the first
                        // shuffled track's.
                        Collections.shuffle(searchAll.getTrackList().getTracks());
                        List<URL> urls = trackToUrl(searchAll.getTrackList().getTracks());
                        result.setObject(XiMaLaYaUtil.trackToMusic(searchAll.getTrackList().getTracks()));
                        msg.append("为你找到:").append(searchAll.getTrackList().getTracks().get(0).getTrackTitle());
                        result.setMessage(msg.toString());
                        result.setUrls(urls);
                        listener.onResult(result);
                    } else {
                        onError(0, "");
                    }

                } else {
                    onError(0, "");
                }
            }

            @Override
            public void onError(int code, String message) {
                // Shared failure path for request errors and the empty cases above. Code 1005 gets
                // its own message text, every other code the empty-result text; the code is stored
                // on the result before the listener is called.
                Debug.e(TAG, " search all  failed");
                result.setResult(0);
                result.setCode(code);

                if (code == 1005) {
                    msg.append("获取密钥出错");
                } else {
                    msg.append("搜索结果为空");
                }
                result.setMessage(msg.toString());
                listener.onResult(result);

            }
        });
    }

    /**
     * Fetches the tracks of one album as the final answer. The message ends with the album's
     * title, not a track title; a null or empty track list goes to onError with code 0.
     */
    private void getAlbumTrack(Album album, SpeechAiResult result, StringBuilder msg, HandlerResultListener listener) {

        Map<String, String> map = new HashMap<>();
        map.put("album_id", album.getId() + "");
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(@Nullable TrackList trackList) {
                if (trackList != null && trackList.getTracks().size() > 0) {
                    List<URL> urls = trackToUrl(trackList.getTracks());
                    result.setObject(XiMaLaYaUtil.trackToMusic(trackList.getTracks()));
                    result.setResult(1);
                    msg.append("为你找到:").append(album.getAlbumTitle());
                    result.setMessage(msg.toString());
                    result.setUrls(urls);
                    listener.onResult(result);
                } else {
                    onError(0, "");
                }
            }

            @Override
            public void onError(int code, String message) {
                result.setResult(0);
                result.setCode(code);

                if (code == 1005) {
                    msg.append("获取密钥出错");
                } else {
                    msg.append("搜索结果为空");
                }
                result.setMessage(msg.toString());
                listener.onResult(result);

            }
        });
    }

    /**
     * Picks a random album from category 2's recommended albums: first a random recommendation
     * group, then a random album inside it, which getAlbumTrack then resolves to tracks.
     */
    private void getRecommandTrack(SpeechAiResult result, StringBuilder msg, HandlerResultListener listener) {

        Map<String, String> map = new HashMap<>();
        map.put("category_id", "2");
        map.put("display_count", "10");
        CommonRequest.getCategoryRecommendAlbums(map, new IDataCallBack<CategoryRecommendAlbumsList>() {
            @Override
            public void onSuccess(@Nullable CategoryRecommendAlbumsList categoryRecommendAlbumsList) {

                if (categoryRecommendAlbumsList == null || categoryRecommendAlbumsList.getCategoryRecommendAlbumses() == null || categoryRecommendAlbumsList.getCategoryRecommendAlbumses().size() < 1) {
                    onError(0, "搜索结果为空");
                    return;
                }

                // Index in [0, size): with 4 groups, Math.random()*4 truncates to 0..3.
                int index = (int) (Math.random() * categoryRecommendAlbumsList.getCategoryRecommendAlbumses().size());

                List<Album> albums = categoryRecommendAlbumsList.getCategoryRecommendAlbumses().get(index).getAlbumList();

                index = (int) (Math.random() * albums.size());
                Debug.e(TAG, "Recommend is not null");
                getAlbumTrack(albums.get(index), result, msg, listener);
            }

            @Override
            public void onError(int code, String message) {

                Debug.e(TAG, " Recommend    null");
                result.setResult(0);
                if (code == 1005) {
                    msg.append("获取密钥出错");
                } else {
                    msg.append("搜索结果为空");
                }
                result.setMessage(msg.toString());
                listener.onResult(result);

            }
        });
    }

    /**
     * Converts tracks to URLs in input order. A track with neither URL, or with a malformed one
     * (the exception is printed and the loop goes on), adds nothing, so the list can be shorter
     * than the input.
     */
    private List<URL> trackToUrl(List<Track> trackList) {
        List<URL> urls = new ArrayList<>();
        Debug.e(TAG, "album track=successs");
        for (Track track : trackList) {
            try {
                // Prefer the 64 kbps stream, fall back to 32 kbps
                if (!TextUtils.isEmpty(track.getPlayUrl64())) {
                    urls.add(new URL(track.getPlayUrl64()));
                } else if (!TextUtils.isEmpty(track.getPlayUrl32())) {
                    urls.add(new URL(track.getPlayUrl32()));
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return urls;
    }

    /**
     * Album-only search: queries getSearchedAlbums with category_id 0 and calcDimension, then
     * resolves the first album through getAlbumTrack; the loop after that call only logs that
     * album's embedded track titles.
     */
    private void searchtAlbum(String key, SpeechAiResult result, StringBuilder msg, HandlerResultListener listener) {
        msg.append("搜索词:" + key.toString());
        msg.append("\n");
        Map<String, String> map = new HashMap<>();
        map.put("q", key);
        map.put("count", "10");
        map.put("category_id", "0");
        map.put("calc_dimension", "" + calcDimension);
        CommonRequest.getSearchedAlbums(map, new IDataCallBack<SearchAlbumList>() {
            @Override
            public void onSuccess(@Nullable SearchAlbumList searchAlbumList) {
                // Result is set to 1 up front; the empty branch resets it to 0 through onError.
                result.setResult(1);
                if (searchAlbumList != null && searchAlbumList.getAlbums().size() > 0) {

                    getAlbumTrack(searchAlbumList.getAlbums().get(0), result, msg, listener);

                    for (Track track : searchAlbumList.getAlbums().get(0).getTracks()) {

                        Debug.e(TAG, "album track=" + track.getTrackTitle());
                    }
                } else {

                    onError(0, "");
                }


            }

            @Override
            public void onError(int code, String message) {

                Debug.e(TAG, "album track= failed");
                result.setResult(0);

                result.setCode(code);
                if (code == 1005) {
                    msg.append("获取密钥出错");
                } else {
                    msg.append("搜索结果为空");
                }
                listener.onResult(result);


            }
        });
    }


}
