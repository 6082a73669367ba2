/*
 * Answers joke-domain NLU results by searching an audio content SDK and returning playable tracks.
 * onHandler maps the intent to a joke instruction code and builds a search key from the joke
 * bean's tags, type, crowd and scene. searchAll sends that key to a combined search. If albums
 * match, it picks one at random and getAlbumTrack fetches that album's tracks; otherwise it uses
 * the matching tracks directly. The SpeechAiResult and message builder created in onHandler are
 * shared down this chain and filled in from asynchronous callbacks. Each branch ends in one
 * listener call.
 */
package com.jieli.jl_ai.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.domain.joke;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JokeImpl implements INluHandler<ResultsBean> {

    /**
     * Used only as the tag for Debug log lines.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Sent as the "count" parameter of the combined search request.
     */
    private int count = 5;
    private int calcDimension = 3;

    @Override
    public void onHandler(ResultsBean object, HandlerResultListener listener) {
        // Exceptions thrown synchronously, such as a null intent or a bean that is not a joke, are
        // printed and answered as an unknown instruction. A null object ends without any listener
        // call.
        try {
            if (object != null) {
                joke jokeData = (joke) object.getObject();
                SpeechAiResult result = new SpeechAiResult();
                result.setDomain(DomainEnum.getDoMain(object.getDomain()));
                Instruction instruction = new Instruction();
                // The Instruction is attached before its code is set. The switch below mutates the
                // same object, so the result carries the final code.
                result.setInstruction(instruction);
                StringBuilder msg = new StringBuilder();
                //意图处理
                switch (object.getIntent()) {
                    case "play":
                        msg.append("听笑话");
                        instruction.setCode(Instruction.JOKE_PLAY);
                        break;
                    case "search":
                        msg.append("搜索笑话");
                        instruction.setCode(Instruction.JOKE_SEARCH);
                        break;
                    default:
                        msg.append("未知命令");
                        instruction.setCode(Instruction.UNKONW);
                        break;
                }

                // The message grows line by line: intent label, then an optional search-term line,
                // then a found or failure text. Example: "听笑话\n搜索词:笑话 冷 \n为你找到:…".
                msg.append("\n");

                // This second switch lets play and search share one search path. Only the UNKONW
                // code reaches default.
                switch (instruction.getCode()) {
                    case Instruction.JOKE_SEARCH:  //搜索
                    case Instruction.JOKE_PLAY:  //播放
                        StringBuilder key = new StringBuilder();
                        key.append("笑话 ");
                        // Tags are joined with no separator. For example, {"冷","短"} gives "冷短" and
                        // the key "笑话 冷短 ". A null jokeData throws here and lands in the catch
                        // block.
                        String[] tags = jokeData.getTag();
                        StringBuilder tag = new StringBuilder();
                        if (tags != null && tags.length > 0) {
                            for (String s : tags) {
                                tag.append(s);
                            }
                            if (!TextUtils.isEmpty(tag.toString())) {
                                key.append(tag + " ");
                            }
                        }

                        // Each non-empty field appends itself plus a trailing space, so the key
                        // ends with a space; searchAll trims before comparing.
                        if (!TextUtils.isEmpty(jokeData.getType())) {
                            key.append(jokeData.getType() + " ");
                        }
                        if (!TextUtils.isEmpty(jokeData.getCrowd())) {
                            key.append(jokeData.getCrowd() + " ");
                        }
                        if (!TextUtils.isEmpty(jokeData.getSence())) {
                            key.append(jokeData.getSence() + " ");
                        }

                        searchAll(key.toString(), result, msg, listener);
                        break;
                    default:
                        // 未知意图
                        result.setResult(0x0000);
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
            // The catch is only reached from inside the non-null branch, so object is non-null
            // here. This message replaces msg rather than extending it.
            result.setDomain(DomainEnum.getDoMain(object.getDomain()));
            result.setResult(0x0000);
            result.setCode(-1);
            result.setMessage("未知指令");
            listener.onResult(result);
        }

    }

    /**
     * 按关键词搜索
     */
    private void searchAll(String key, SpeechAiResult result, StringBuilder msg, HandlerResultListener listener) {

        Debug.e(TAG, "searce by name:" + key);
        // The search-term line is added only when the key holds more than the bare prefix. For
        // example, "笑话 " trims to "笑话" and is skipped.
        if (!key.trim().equals("笑话")) {
            msg.append("搜索词:").append(key).append("\n");
        }

        Map<String, String> map = new HashMap<>();
        map.put("q", key);
        map.put("count", count + "");
        CommonRequest.getSearchAll(map, new IDataCallBack<SearchAll>() {
            @Override
            public void onSuccess(@Nullable SearchAll searchAll) {
                if (searchAll == null) {
                    // A null response goes through onError with code 0, giving the "搜索结果为空" text.
                    onError(0, "");
                } else {
                    // Albums win over tracks. They need a positive total count and a non-empty
                    // list.
                    if (searchAll.getAlbumList() != null && searchAll.getAlbumList().getTotalCount() > 0 && searchAll.getAlbumList().getAlbums().size() > 0) {
                        List<Album> albums = searchAll.getAlbumList().getAlbums();
                        //随机从集合内获取一个
                        int index = (int) (Math.random() * albums.size());
                        getAlbumTrack(albums.get(index), result, msg, listener);
                    } else if (searchAll.getTrackList() != null && searchAll.getTrackList().getTotalCount() > 0) {
                        //声音不为空
                        if (searchAll.getTrackList() != null && searchAll.getTrackList().getTracks().size() > 0) {
                            result.setResult(0x0001);
                            // The returned list is shuffled in place before conversion, so the
                            // URLs, the music objects and the announced first title all follow the
                            // same random order.
                            Collections.shuffle(searchAll.getTrackList().getTracks());  //随机排序
                            List<URL> urls = XiMaLaYaUtil.trackToUrl(searchAll.getTrackList().getTracks());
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
            }

            @Override
            public void onError(int code, String message) {
                Debug.e(TAG, " search all  failed");
                // This shared failure path handles both SDK errors and the internal empty-result
                // calls, which pass code 0. Only code 1005 gets the key-error text; all others
                // read as an empty result.
                result.setResult(0x0000);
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
     * 获取专辑中的声音数据
     */
    private void getAlbumTrack(Album album, SpeechAiResult result, StringBuilder msg, HandlerResultListener listener) {
        Map<String, String> map = new HashMap<>();
        // The album id is sent as a decimal string parameter.
        map.put("album_id", "" + album.getId());
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(@Nullable TrackList trackList) {
                if (trackList != null && trackList.getTracks().size() > 0) {
                    List<URL> urls = XiMaLaYaUtil.trackToUrl(trackList.getTracks());
                    result.setObject(XiMaLaYaUtil.trackToMusic(trackList.getTracks()));
                    result.setResult(0x0001);
                    // The message names the chosen album rather than any single track, while the
                    // URLs cover all of its returned tracks.
                    msg.append("为你找到:").append(album.getAlbumTitle());
                    result.setMessage(msg.toString());
                    result.setUrls(urls);
                    listener.onResult(result);
                } else {
                    // An empty track list is reported through onError with code 0, giving
                    // "搜索结果为空".
                    onError(0, "");
                }
            }

            @Override
            public void onError(int code, String message) {
                result.setResult(0x0000);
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
}
