/*
 * Turns a parsed person request into a SpeechAiResult sent through the listener. onHandler accepts
 * the search and get intents, builds a space-separated key from the person, name, title and focus
 * fields, and passes it to searchAll. searchAll runs CommonRequest.getSearchAll and either
 * resolves a chosen album through getAlbumTrack or reports the returned tracks directly, using
 * XiMaLaYaUtil to convert tracks to URLs and music entries. One result and one message builder per
 * request travel through the callbacks, each step appending text, and the listener is called where
 * the chain ends.
 */
package com.jieli.jl_ai.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.domain.person;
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
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonImpl implements INluHandler<ResultsBean> {
    private String TAG = this.getClass().getSimpleName();
    private int count = 5;
    /**
     * Passed as calc_dimension on the combined search.
     */
    private  int calcDimension =3;
    /**
     * A null request is ignored without calling the listener; otherwise the payload is cast to
     * person, so the request must carry one.
     */
    @Override
    public void onHandler(ResultsBean object, HandlerResultListener listener) {
        if (object != null) {
            person personInfo = (person) object.getObject();
            SpeechAiResult result = new SpeechAiResult();
            result.setDomain(DomainEnum.getDoMain(object.getDomain()));

            Instruction instruction = new Instruction();
            result.setInstruction(instruction);
            StringBuilder msg = new StringBuilder();
            // Both handled intents set the same message prefix and differ only in their
            // instruction code; anything else becomes UNKONW.
            switch (object.getIntent()) {
                case "search":
                    msg.append("播放音乐");
                    instruction.setCode(Instruction.PERSON_SEARCH);
                    break;
                case "get":
                    msg.append("播放音乐");
                    instruction.setCode(Instruction.PERSON_GET);
                    break;
                default:
                    msg.append("未知命令");
                    instruction.setCode(Instruction.UNKONW);
                    break;
            }
            msg.append("\n");
            switch (instruction.getCode()) {

                case Instruction.PERSON_GET:
                case Instruction.PERSON_SEARCH:
                    // Non-empty fields are appended in this order, each with a trailing space:
                    // person "A" and title "B" give "A B ".
                    StringBuilder key = new StringBuilder();
                    if (!TextUtils.isEmpty(personInfo.getPerson())) {
                        key.append(personInfo.getPerson() + " ");
                    }
                    if (!TextUtils.isEmpty(personInfo.getName())) {
                        key.append(personInfo.getName() + " ");
                    }
                    if (!TextUtils.isEmpty(personInfo.getTitle())) {
                        key.append(personInfo.getTitle() + " ");
                    }
                    if (!TextUtils.isEmpty(personInfo.getFocus())) {
                        key.append(personInfo.getFocus() + " ");
                    }

                    // Empty only when all four fields were empty; result 0 and code -1 are then
                    // reported at once, with no network call.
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
     * Same flow as the novel handler's search, except that the request also carries calc_dimension
     * and the album filter keeps category id 2.
     */
    private void searchAll(String key, SpeechAiResult result, StringBuilder msg, HandlerResultListener listener) {
        Debug.e(TAG, "searce by name:" + key);

        msg.append("搜索词:").append(key).append("\n");
        Map<String, String> map = new HashMap<>();
        map.put("q", key);
        map.put("count", "10");
        map.put("calc_dimension", String.valueOf(calcDimension));
        CommonRequest.getSearchAll(map, new IDataCallBack<SearchAll>() {
            @Override
            public void onSuccess(@Nullable SearchAll searchAll) {
                if (searchAll == null) {

                    onError(0, "");

                } else if (searchAll.getAlbumList() != null && searchAll.getAlbumList().getTotalCount() > 0 && searchAll.getAlbumList().getAlbums().size() > 0) {
                    // Albums are preferred over tracks. Those with category id 2 are kept, and if
                    // none match, every returned album stays a candidate, so the list is
                    // non-empty.
                    List<Album> temp = searchAll.getAlbumList().getAlbums();
                    List<Album> albums = new ArrayList<Album>();
                    for (Album album : temp) {
                        if (album.getCategoryId() == 2) {
                            albums.add(album);
                            album.getIncludeTrackCount();
                        }
                    }
                    Debug.e(TAG, "album is not null");

                    if (albums.size() < 1) {
                        albums = temp;
                    }
                    // Picks among at most the first three candidates: 5 albums give
                    // Math.random()*3, truncated to 0..2; 1 album gives index 0.
                    int index = (int) (Math.random() * (albums.size() <= 3 ? albums.size() : 3));

                    getAlbumTrack(albums.get(index), result, msg, listener);

                } else if (searchAll.getTrackList() != null && searchAll.getTrackList().getTotalCount() > 0) {
                    if (searchAll.getTrackList() != null && searchAll.getTrackList().getTracks().size() > 0) {
                        result.setResult(1);
                        // An in-place shuffle before conversion keeps the URLs, the music entries
                        // and the reported first title in one order.
                        Collections.shuffle(searchAll.getTrackList().getTracks());
                        List<URL> urls = XiMaLaYaUtil.trackToUrl(searchAll.getTrackList().getTracks());
                        result.setObject(XiMaLaYaUtil.trackToMusic(searchAll.getTrackList().getTracks()));
                        msg.append("为你找到:" + searchAll.getTrackList().getTracks().get(0).getTrackTitle());
                        result.setMessage(msg.toString());
                        result.setUrls(urls);
                        listener.onResult(result);
                    } else {
                        onError(0, "");
                    }

                } else {
                    // Reports code -1 when the search returned neither albums nor tracks, while
                    // the other empty cases pass 0.
                    onError(-1, "");
                }
            }

            // Code 1005 selects its own message text, any other code the empty-result text; the
            // code is stored on the result before the listener is called.
            @Override
            public void onError(int code, String message) {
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
     * Loads the album's tracks as the final answer, with the message ending in the album title. A
     * null or empty track list goes to onError with code 0.
     */
    private void getAlbumTrack(Album album, SpeechAiResult result, StringBuilder msg, HandlerResultListener listener) {

        Map<String, String> map = new HashMap<>();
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
