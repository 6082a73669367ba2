/*
 * Converts tracks and radio stations from an audio content SDK into the app's own types.
 * trackToUrl builds a list of playable URLs. trackToMusic and RadioToMusic build MusicBean lists
 * carrying id, title, artist, cover, link and, for tracks, album and duration.
 */
package com.jieli.jl_ai.util;

import android.text.TextUtils;

import com.jieli.jl_ai.bean.MusicBean;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 喜马拉雅相关
 */
public class XiMaLaYaUtil {

    /**
     * Expects a non-null list. The 64 link is preferred over the 32 link; a track with neither
     * link, or with a link that fails to parse, is skipped, so the output can be shorter than the
     * input.
     */
    public static List<URL> trackToUrl(List<Track> trackList){
        List<URL> list = new ArrayList<>();
        for (Track t : trackList) {
            try {
                URL url = null;
                if (!TextUtils.isEmpty(t.getPlayUrl64())) {
                    url = new URL(t.getPlayUrl64());
                } else if (!TextUtils.isEmpty(t.getPlayUrl32())) {
                    url = new URL(t.getPlayUrl32());
                }
                if (url != null) {
                    list.add(url);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Null input gives an empty list. Every track yields one bean, even when both links are empty,
     * so the bean's url may be empty or null.
     */
    public static List<MusicBean> trackToMusic(List<Track> trackList){
        List<MusicBean> list = new ArrayList<>();
        if(trackList != null){
            for (Track track : trackList) {
                MusicBean musicBean = new MusicBean();
                musicBean.setId(track.getDataId());
                if (track.getAlbum() != null) {
                    musicBean.setAlbum(track.getAlbum().getAlbumTitle());
                }
                if (track.getAnnouncer() != null) {
                    musicBean.setArtist(track.getAnnouncer().getNickname());
                }
                musicBean.setCoverUrl(track.getCoverUrlLarge());
                // The SDK duration is scaled by 1000, e.g. 215 becomes 215000.
                musicBean.setDuration(track.getDuration() * 1000);
                musicBean.setTitle(track.getTrackTitle());
                if (!TextUtils.isEmpty(track.getPlayUrl64())) {
                    musicBean.setUrl(track.getPlayUrl64());
                } else {//如果是32 比无
                    musicBean.setUrl(track.getPlayUrl32());
                }
                list.add(musicBean);
            }
        }
        return list;
    }

    /**
     * Null input gives an empty list. Each station maps to one bean using its rate-64 ts link,
     * with no album or duration set.
     */
    public static List<MusicBean> RadioToMusic(List<Radio> radioList){
        List<MusicBean> list = new ArrayList<>();
        if(radioList != null){
            for (Radio radio : radioList) {
                MusicBean bean = new MusicBean();
                bean.setId(radio.getDataId());
                bean.setTitle(radio.getRadioName());
                bean.setArtist(radio.getProgramName());
                bean.setCoverUrl(radio.getCoverUrlLarge());
                bean.setUrl(radio.getRate64TsUrl());
                bean.setId(radio.getDataId());
                list.add(bean);
            }
        }
        return list;
    }
}
