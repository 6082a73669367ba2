/*
 * Turns a parsed music intent into a playable result: the intent chooses an instruction code, a
 * search key is built from the slot values, and the key is searched through Baidu first and then
 * through the Ximalaya SDK. Baidu hits go to a single-thread executor, where GetBaiduMusics
 * fetches each song's details in turn and then either reports them or falls back to Ximalaya. The
 * Ximalaya path prefers an album, whose tracks it then fetches, over loose tracks. A request with
 * no usable attribute plays a random recommended album instead. One SpeechAiResult and one
 * StringBuilder message travel through every step, so each stage appends to the text the earlier
 * stages wrote before the listener receives it.
 */
package com.jieli.jl_ai.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jieli.jl_ai.baidu.bean.BdSearchInfo;
import com.jieli.jl_ai.baidu.bean.BdTrackInfo;
import com.jieli.jl_ai.baidu.bean.BitrateBean;
import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.SongBean;
import com.jieli.jl_ai.baidu.bean.SonginfoBean;
import com.jieli.jl_ai.baidu.bean.domain.music;
import com.jieli.jl_ai.bean.Instruction;
import com.jieli.jl_ai.bean.MusicBean;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.interfaces.IDataListener;
import com.jieli.jl_ai.interfaces.INluHandler;
import com.jieli.jl_ai.util.BaiduMusicUtil;
import com.jieli.jl_ai.util.Debug;
import com.jieli.jl_ai.util.DomainEnum;
import com.jieli.jl_ai.util.XiMaLaYaUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.CategoryRecommendAlbumsList;
import com.ximalaya.ting.android.opensdk.model.search.SearchAll;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fields hold no per-request state; each request carries its own result, message and listener
 * through the callback chain.
 */
public class MusicImpl implements INluHandler<ResultsBean> {
    private String TAG = this.getClass().getSimpleName();
    private int count = 5;
    /**
     * Caps how many of the leading Ximalaya albums can be picked at random in searchAllForXMLY:
     * with 5 albums only indices 0 to 2 are candidates.
     */
    private int calcDimension = 3;
    /**
     * Single worker thread on which GetBaiduMusics runs the song-detail walk for Baidu hits.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();

    @Override
    public void onHandler(ResultsBean object, HandlerResultListener listener) {
        // A null object is ignored and the listener is not called.
        if (object != null) {
            music musicInfo = (music) object.getObject();
            SpeechAiResult result = new SpeechAiResult();
            result.setDomain(DomainEnum.getDoMain(object.getDomain()));
            Instruction instruction = new Instruction();
            result.setInstruction(instruction);
            StringBuilder msg = new StringBuilder();
            // Intent strings are matched exactly, so any other spelling or case falls to UNKONW
            // and is answered at once by the second switch.
            switch (object.getIntent()) {
                case "play":
                    msg.append("播放音乐");
                    instruction.setCode(Instruction.MUSIC_PLAY);
                    break;
                case "search":
                    msg.append("搜索音乐");
                    instruction.setCode(Instruction.MUSIC_SEARCH);
                    break;
                case "recommend":
                    msg.append("推荐音乐");
                    instruction.setCode(Instruction.MUSIC_RECOMMEND);
                    break;
                default:
                    msg.append("未知命令");
                    instruction.setCode(Instruction.UNKONW);
                    break;
            }
            // The heading line ends here so later stages can append the search key and the result
            // text below it.
            msg.append("\n");
            switch (instruction.getCode()) {
                case Instruction.MUSIC_PLAY:
                case Instruction.MUSIC_SEARCH:
                case Instruction.MUSIC_RECOMMEND:
                    StringBuilder key = new StringBuilder();
                    String artist = "";
                    String title = "";
                    // Artists are joined with no separator: ["A", "B"] gives "AB", and with title
                    // "Song" the key becomes "AB Song ".
                    if (musicInfo.getByartist() != null && musicInfo.getByartist().length > 0) {
                        for (String art : musicInfo.getByartist()) {
                            artist += art;
                        }
                        if (!TextUtils.isEmpty(artist)) {
                            key.append(artist + " ");
                        }
                    }
                    if (!TextUtils.isEmpty(musicInfo.getName())) {
                        title = musicInfo.getName();
                        key.append(title + " ");
                    }
                    // Without artist or title, fall back to the first non-empty attribute as search key
                    if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(title)) {
                        if (!TextUtils.isEmpty(musicInfo.getAlbum())) {
                            key.append(musicInfo.getAlbum()).append(" ");
                            searchAll(key.toString(), result, msg, listener);
                        } else if (!TextUtils.isEmpty(musicInfo.getGenre())) {
                            key.append(musicInfo.getGenre()).append(" ");
                            searchAll(key.toString(), result, msg, listener);
                        } else if (musicInfo.getTag() != null && musicInfo.getTag().length > 0) {
                            // Tags are joined with spaces and one more space is added after them:
                            // ["x", "y"] gives the key "x y  ".
                            StringBuilder builder = new StringBuilder();
                            for (String tag : musicInfo.getTag()) {
                                builder.append(tag).append(" ");
                            }
                            if (!TextUtils.isEmpty(builder.toString())) {
                                key.append(builder.toString()).append(" ");
                                searchAll(key.toString(), result, msg, listener);
                            }
                        } else if (!TextUtils.isEmpty(musicInfo.getCountry())) {
                            key.append(musicInfo.getCountry()).append(" ");
                            searchAll(key.toString(), result, msg, listener);
                        } else if (!TextUtils.isEmpty(musicInfo.getAudience())) {
                            key.append(musicInfo.getAudience()).append(" ");
                            searchAll(key.toString(), result, msg, listener);
                        } else if (!TextUtils.isEmpty(musicInfo.getMood())) {
                            key.append(musicInfo.getMood()).append(" ");
                            searchAll(key.toString(), result, msg, listener);
                        } else if (!TextUtils.isEmpty(musicInfo.getTv())) {
                            key.append(musicInfo.getTv()).append(" ");
                            searchAll(key.toString(), result, msg, listener);
                        } else if (!TextUtils.isEmpty(musicInfo.getProgram())) {
                            key.append(musicInfo.getProgram()).append(" ");
                            searchAll(key.toString(), result, msg, listener);
                        } else if (!TextUtils.isEmpty(musicInfo.getOpera())) {
                            key.append(musicInfo.getOpera()).append(" ");
                            searchAll(key.toString(), result, msg, listener);
                        } else if (!TextUtils.isEmpty(musicInfo.getInstrument())) {
                            key.append(musicInfo.getInstrument()).append(" ");
                            searchAll(key.toString(), result, msg, listener);
                        } else {
                            // With no attribute at all, a random recommended album is played
                            // instead of searching.
                            getRecommendTrack(result, msg, listener);
                        }
                    } else {
                        // Artist, title or both are present, so the key built above is searched as
                        // is and the remaining attributes are ignored.
                        searchAll(key.toString(), result, msg, listener);
                    }
                    break;
                default:
                    // Result 0 with code -1 marks an unrecognised instruction. This path answers
                    // the listener synchronously, while the search paths answer from callbacks.
                    result.setResult(0);
                    result.setCode(-1);
                    msg.append("未知指令");
                    result.setMessage(msg.toString());
                    listener.onResult(result);
                    break;
            }
        }
    }

    private void searchAll(String key, SpeechAiResult result, StringBuilder msg, HandlerResultListener listener) {
        Debug.e(TAG, "searce by name:" + key);
        // The key line is written before any request, so it stays in the message whether Baidu or
        // the later Ximalaya fallback produces the answer.
        msg.append("搜索词:").append(key).append("\n");
        BaiduMusicUtil.getSearchSongs(key, new IDataListener<BdSearchInfo>() {
            @Override
            public void onSuccess(BdSearchInfo info) {
                if (info != null) {
                    int code = info.getError_code();
                    // Only error code 22000 counts as a successful Baidu search. Any other code,
                    // an empty song list or a transport error retries the same key on Ximalaya.
                    if (code == 22000) {
                        List<SongBean> songs = info.getSong();
                        if (songs != null && songs.size() > 0) {
                            if (service != null) {
                                // Detail lookup for the hits continues on the executor's thread
                                // rather than inside this callback.
                                service.submit(new GetBaiduMusics(songs, key, result, msg, listener));
                            }
                        } else {
                            Debug.e(TAG, "baidu search is empty.");
                            searchAllForXMLY(key, result, msg, listener);
                        }
                    } else {
                        Debug.e(TAG, "233 -> baidu search failed, code : " + code);
                        searchAllForXMLY(key, result, msg, listener);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                Debug.e(TAG, "baidu search failed, code:" + code + " ,message : " + message);
                searchAllForXMLY(key, result, msg, listener);
            }
        });
    }

    private void searchAllForXMLY(String key, SpeechAiResult result, StringBuilder msg, HandlerResultListener listener) {
        Map<String, String> map = new HashMap<>();
        // The key is sent as built, trailing space included, and count asks for up to 20 hits.
        map.put("q", key);
        map.put("count", "20");
        CommonRequest.getSearchAll(map, new IDataCallBack<SearchAll>() {
            @Override
            public void onSuccess(@Nullable SearchAll searchAll) {
                if (searchAll == null) {
                    // A null response goes through onError with code 0, so it reports "搜索结果为空"
                    // (empty search result).
                    onError(0, "");
                } else if (searchAll.getAlbumList() != null && searchAll.getAlbumList().getTotalCount() > 0 && searchAll.getAlbumList().getAlbums().size() > 0) {
                    List<Album> tempAlbums = searchAll.getAlbumList().getAlbums();
                    List<Album> albums = new ArrayList<>();
                    for (Album album : tempAlbums) {
                        // Albums in category 2 are preferred; if none are in that category, the
                        // unfiltered list is used instead.
                        if (album.getCategoryId() == 2) {
                            albums.add(album);
                        }
                    }
                    Debug.e(TAG, "album is not null");
                    if (albums.size() < 1) {
                        albums = tempAlbums;
                    }
                    // Math.random() is below 1, so with 5 albums the index is floor(r*3), from 0
                    // to 2, and with 2 albums it is 0 or 1. The list here is never empty, because
                    // either the filtered list has items or the original list was checked to have
                    // some.
                    int index = (int) (Math.random() * (albums.size() > calcDimension ? calcDimension : albums.size()));
                    getAlbumTrack(albums.get(index), result, msg, listener);
                } else if (searchAll.getTrackList() != null && searchAll.getTrackList().getTotalCount() > 0) {
                    if (searchAll.getTrackList() != null && searchAll.getTrackList().getTracks().size() > 0) {
                        result.setResult(1);
                        // The SDK's list is shuffled in place before both conversions, so both
                        // read the same shuffled order. The first shuffled track is the one named
                        // in the message.
                        Collections.shuffle(searchAll.getTrackList().getTracks());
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

            @Override
            public void onError(int code, String message) {
                Debug.e(TAG, " search all  failed, code : " + code + " ,msg : " + message);
                result.setResult(0);
                result.setCode(code);
                // Code 1005 is reported as a key-retrieval error ("获取密钥出错"); every other code,
                // including the 0 used for empty responses, is reported as an empty result.
                if(code == 1005){
                    msg.append("获取密钥出错");
                }else {
                    msg.append("搜索结果为空");
                }
                result.setMessage(msg.toString());
                listener.onResult(result);
            }
        });
    }

    /**
     * Fetches the chosen album's tracks and reports them under the album title. The message keeps
     * every line appended before this call.
     */
    private void getAlbumTrack(Album album, SpeechAiResult result, StringBuilder msg, HandlerResultListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("album_id", album.getId() + "");
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(@Nullable TrackList trackList) {
                // A null or empty track list is passed to onError with code 0, which appends the
                // empty-result text.
                if (trackList != null && trackList.getTracks().size() > 0) {
                    List<URL> urls = XiMaLaYaUtil.trackToUrl(trackList.getTracks());
                    result.setObject(XiMaLaYaUtil.trackToMusic(trackList.getTracks()));
                    result.setResult(1);
                    msg.append("为你找到:").append(album.getAlbumTitle());
                    result.setMessage(msg.toString());
                    result.setUrls(urls);
                    listener.onResult(result);
                }else {
                    onError(0, "");
                }
            }

            @Override
            public void onError(int code, String message) {
                result.setResult(0);
                result.setCode(code);
                if(code == 1005){
                    msg.append("获取密钥出错");
                }else {
                    msg.append("搜索结果为空");
                }
                result.setMessage(msg.toString());
                listener.onResult(result);
            }
        });
    }

    private void getRecommendTrack(SpeechAiResult result, StringBuilder msg, HandlerResultListener listener) {
        Map<String, String> map = new HashMap<>();
        // Asks for recommended albums of category 2 with display_count 10.
        map.put("category_id", "2");
        map.put("display_count", "10");
        CommonRequest.getCategoryRecommendAlbums(map, new IDataCallBack<CategoryRecommendAlbumsList>() {
            @Override
            public void onSuccess(@Nullable CategoryRecommendAlbumsList categoryRecommendAlbumsList) {
                if (categoryRecommendAlbumsList != null && categoryRecommendAlbumsList.getCategoryRecommendAlbumses() != null && categoryRecommendAlbumsList.getCategoryRecommendAlbumses().size() >= 1) {
                    // Makes two random picks: first a recommendation group, then an album within
                    // that group, whose tracks getAlbumTrack fetches and reports.
                    int index = (int) (Math.random() * categoryRecommendAlbumsList.getCategoryRecommendAlbumses().size());
                    List<Album> tempAlbums = categoryRecommendAlbumsList.getCategoryRecommendAlbumses().get(index).getAlbumList();
                    index = (int) (Math.random() * tempAlbums.size());
                    Debug.e(TAG, "Recommend is not null");
                    getAlbumTrack(tempAlbums.get(index), result, msg, listener);
                } else {
                    // onError only logs a fixed text and ignores this message argument; code 0
                    // makes it append the empty-result text.
                    onError(0, "搜索结果为空");
                }
            }

            @Override
            public void onError(int code, String message) {
                Debug.e(TAG, " Recommend    null");
                result.setResult(0);
                result.setCode(code);
                if(code == 1005){
                    msg.append("获取密钥出错");
                }else {
                    msg.append("搜索结果为空");
                }
                result.setMessage(msg.toString());
                listener.onResult(result);
            }
        });
    }

    /**
     * Walks the Baidu hits one at a time. Each detail request's callback calls checkSongList
     * again, so the next request starts only after the previous one has succeeded or failed.
     */
    private class GetBaiduMusics extends Thread {
        private List<SongBean> songList;
        private String key;
        private SpeechAiResult result;
        private StringBuilder msg;
        private HandlerResultListener listener;
        /**
         * Starts at -1 so that the first increment in checkSongList lands on index 0.
         */
        private int songIndex = -1;

        private List<MusicBean> musicList;

        public GetBaiduMusics(List<SongBean> songList, String key, SpeechAiResult result, StringBuilder msg, HandlerResultListener listener) {
            this.songList = songList;
            this.key = key;
            this.result = result;
            this.msg = msg;
            this.listener = listener;
        }

        @Override
        public void run() {
            super.run();
            // Resetting the index and list at the start makes each run begin from the first song
            // with an empty result list.
            songIndex = -1;
            musicList = new ArrayList<>();
            checkSongList();
        }

        private void getTracksForBaiDu(SongBean info, List<MusicBean> musicList) {
            if (info != null) {
                BaiduMusicUtil.getSongInfo(info.getSongid(), new IDataListener<BdTrackInfo>() {
                    @Override
                    public void onSuccess(BdTrackInfo trackInfo) {
                        // A song is kept only when the detail call returns code 22000 with both
                        // song info and bitrate; otherwise it is skipped, but the walk still moves
                        // on.
                        if (trackInfo != null && trackInfo.getError_code() == 22000) {
                            SonginfoBean songInfo = trackInfo.getSonginfo();
                            BitrateBean bitrate = trackInfo.getBitrate();
                            if (songInfo != null && bitrate != null) {
                                MusicBean musicBean = new MusicBean();
                                long id = 0;
                                // A song id that does not parse leaves id at 0, and then no id is
                                // set on the bean.
                                try {
                                    id = Long.valueOf(songInfo.getSong_id());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (id != 0) {
                                    musicBean.setId(id);
                                }
                                // pic_radio is the preferred cover, and pic_big is used when it is
                                // empty.
                                String coverUrl = songInfo.getPic_radio();
                                if (TextUtils.isEmpty(coverUrl)) {
                                    coverUrl = songInfo.getPic_big();
                                }
                                musicBean.setCoverUrl(coverUrl);
                                musicBean.setTitle(songInfo.getTitle());
                                musicBean.setAlbum(songInfo.getAlbum_title());
                                musicBean.setArtist(songInfo.getAuthor());
                                musicBean.setSize(bitrate.getFile_size());
                                musicBean.setDuration(bitrate.getFile_duration());
                                musicBean.setUrl(bitrate.getFile_link());

                                if (musicList != null) {
                                    musicList.add(musicBean);
                                }
                            }
                        }
                        // Advancing only after the bean is added keeps the list in the same order
                        // as the hits until the final shuffle.
                        checkSongList();
                    }

                    @Override
                    public void onError(int code, String message) {
                        Debug.w(TAG, "-getTrackForBaiDu- failed, code : " + code + " ,message : " + message);
                        // A failed detail request skips that song and moves on to the next one
                        // instead of ending the walk.
                        checkSongList();
                    }
                });
            }
        }

        // Fetches song details one by one; when done, reports the result or falls back to Ximalaya
        private void checkSongList() {
            songIndex++;
            if (songList != null && songIndex < songList.size()) {
                getTracksForBaiDu(songList.get(songIndex), musicList);
            } else {
                // With songs [a, b, c] the walk visits indices 0, 1 and 2, and index 3 ends it. If
                // none of them produced a bean, the same key is retried on Ximalaya, and the
                // message keeps the lines already written.
                if (musicList.size() > 0) {
                    result.setResult(1);
                    Collections.shuffle(musicList);
                    result.setObject(musicList);
                    // The title comes from the first entry after shuffling, so the message names
                    // whichever song the shuffle put first.
                    msg.append("为你找到:").append(musicList.get(0).getTitle());
                    result.setMessage(msg.toString());
                    List<URL> urls = BaiduMusicUtil.trackToUrl(musicList);
                    result.setUrls(urls);
                    listener.onResult(result);
                } else {
                    Debug.e(TAG, "musicList is empty.");
                    searchAllForXMLY(key, result, msg, listener);
                }
            }
        }
    }
}
