/*
 * Answers story search and play intents by querying the Ximalaya search with words taken from the
 * story domain and reporting the found tracks to the listener. onHandler maps the intent to a code
 * and builds the keyword string. searchAll then tries albums first and tracks second, and an album
 * hit goes on to getAlbumTrack to fetch that album's tracks. The same result, message builder and
 * listener are passed down this chain and finished by whichever callback ends it, success or
 * error. Unknown intents and any exception raised in onHandler are answered synchronously as
 * failures.
 */
package com.jieli.jl_ai.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.domain.story;
import com.jieli.jl_ai.bean.Instruction;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.interfaces.INluHandler;
import com.jieli.jl_ai.util.Debug;
import com.jieli.jl_ai.util.DomainEnum;
import com.jieli.jl_ai.util.XiMaLaYaUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.search.SearchAll;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryImpl implements INluHandler<ResultsBean> {
    private String TAG = getClass().getSimpleName();
    private int count = 5;
    private int calcDimension = 3;

    @Override
    public void onHandler(ResultsBean object, HandlerResultListener listener) {
        // Any exception thrown here is printed and answered as an unknown instruction.
        try {
            if (object != null) {
                // The cast assumes the payload is the story domain bean; any other type throws and
                // is answered by the catch block.
                story storyDomain = (story) object.getObject();
                SpeechAiResult result;
                result = new SpeechAiResult();
                result.setDomain(DomainEnum.getDoMain(object.getDomain()));
                Instruction instruction = new Instruction();
                result.setInstruction(instruction);
                StringBuilder msg = new StringBuilder();
                String intent = object.getIntent();
                switch (intent) {
                    case "search":
                        //搜索故事
                        msg.append("搜索故事");
                        instruction.setCode(Instruction.STORY_SEARCH);
                        break;
                    case "play":
                        //播放故事
                        msg.append("播放故事");
                        instruction.setCode(Instruction.STORY_PLAY);
                        break;
                    default:
                        msg.append("未知命令");
                        //设置未知指令
                        instruction.setCode(Instruction.UNKONW);
                        break;
                }
                // The newline separates the intent text from the search term line or outcome
                // appended later.
                msg.append("\n");
                switch (instruction.getCode()) {
                    case Instruction.STORY_PLAY://播放故事
                    case Instruction.STORY_SEARCH:
                        //拼接字符串
                        StringBuilder key = new StringBuilder();
                        //百度识别结果
                        String[] tags = storyDomain.getTag();
                        // The tag text always starts with the fixed story word, so it is never
                        // empty and the key always contains it.
                        StringBuilder tag = new StringBuilder();
                        tag.append("故事").append(" ");
                        // Key order is title, story word with tags, crowd, scene, type, each
                        // followed by a space; title T with tags A and B gives "T 故事 A B  " before
                        // the other fields.
                        String name = storyDomain.getTitle();
                        if (!TextUtils.isEmpty(name))
                            key.append(name).append(" ");
                        if (tags != null) {
                            for (String s : tags) {
                                tag.append(s).append(" ");
                            }
                        }
                        if (!TextUtils.isEmpty(tag.toString()))
                            key.append(tag.toString()).append(" ");
                        if (!TextUtils.isEmpty(storyDomain.getCrowd()))
                            key.append(storyDomain.getCrowd()).append(" ");
                        if (!TextUtils.isEmpty(storyDomain.getSence()))
                            key.append(storyDomain.getSence()).append(" ");
                        if (!TextUtils.isEmpty(storyDomain.getType()))
                            key.append(storyDomain.getType()).append(" ");
                        //去搜索
                        searchAll(key.toString(), result, msg, listener);
                        break;
                    default:
                        //其他情况
                        result.setResult(0);
                        result.setCode(-1);
                        msg.append("未知指令");
                        result.setMessage(msg.toString());
                        listener.onResult(result);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SpeechAiResult result = new SpeechAiResult();
            result.setDomain(DomainEnum.getDoMain(object.getDomain()));
            result.setResult(0);
            result.setCode(-1);
            result.setMessage("未知指令");
            listener.onResult(result);
        }
    }

    //搜索 专辑和 故事
    private void searchAll(String key, final SpeechAiResult result, final StringBuilder msg, final HandlerResultListener listener) {
        Debug.e(TAG, "searce by name:" + key);
        // With no title, tags or other fields the key is "故事  ", which trims to the bare story
        // word, so no search term line is added to the message.
        if (!key.trim().equals("故事"))
            msg.append("搜索词:").append(key).append("\n");
        Map<String, String> map = new HashMap<String, String>();
        map.put("q", key);
        // Requests 10 hits per list.
        map.put("count", "10");
        CommonRequest.getSearchAll(map, new IDataCallBack<SearchAll>() {
            @Override
            public void onSuccess(@Nullable SearchAll searchAll) {
                // A null response is routed through onError with code 0, so it reads as an empty
                // search result.
                if (searchAll == null){
                    onError(0,"");
                    return;
                }
                // Albums win over tracks: tracks are used only when the album list is missing,
                // reports a zero total or holds no albums.
                if (searchAll.getAlbumList() != null && searchAll.getAlbumList().getTotalCount() > 0 && searchAll.getAlbumList().getAlbums().size() > 0) {
                    List<Album> temp = searchAll.getAlbumList().getAlbums();
                    List<Album> albums = new ArrayList<>();

                    // Prefers albums in category 4; if none match, every album returned is used
                    // instead.
                    for (Album album : temp) {
                        if (album.getCategoryId() == 4)
                            albums.add(album);
                    }
                    Debug.e(TAG, "album is not null");
                    if (albums.size() < 1)
                        albums = temp;
                    //随机取
                    int index = (int) (Math.random() * (albums.size() <= 3 ? albums.size() : 3));
                    getAlbumTrack(albums.get(index), result, msg, listener);
                } else if (searchAll.getTrackList() != null && searchAll.getTrackList().getTotalCount() > 0) {
                    if (searchAll.getTrackList() != null && searchAll.getTrackList().getTracks().size() > 0) {
                        result.setResult(1);
                        //乱序
                        Collections.shuffle(searchAll.getTrackList().getTracks());
                        List<URL> urls = XiMaLaYaUtil.trackToUrl(searchAll.getTrackList().getTracks());
                        result.setObject(XiMaLaYaUtil.trackToMusic(searchAll.getTrackList().getTracks()));
                        // The message names the first track after shuffling.
                        msg.append("为你找到:").append(searchAll.getTrackList().getTracks().get(0).getTrackTitle());
                        result.setMessage(msg.toString());
                        result.setUrls(urls);
                        listener.onResult(result);
                    } else {
                        onError(0,"");
                    }
                } else {
                    onError(0,"");
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Debug.e(TAG, " search all  failed");
                result.setResult(0);
                result.setCode(errorCode);
                if (errorCode == 1005) {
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
     * Fetches the chosen album's tracks by album_id and finishes the result; on success the
     * message names the album, not a track, and an empty or null list is reported through onError
     * with code 0.
     */
    private void getAlbumTrack(final Album album, final SpeechAiResult result, final StringBuilder msg, final HandlerResultListener listener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("album_id", album.getId() + "");
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

            @Override
            public void onSuccess(@Nullable TrackList trackList) {
                if (trackList != null && trackList.getTracks().size() > 0) {
                    List<URL> urls = XiMaLaYaUtil.trackToUrl(trackList.getTracks());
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
                // Same mapping as searchAll: 1005 gives the key error text, any other code the
                // empty result text.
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
}
