/*
 * Holds one entry of a conversation list shown by a multi-type adapter. getItemType returns the
 * type field, which picks the row layout: 0 and 1 are set through setType, while the constructor
 * that takes a song list fixes it to 2.
 */
package com.jieli.smartbox.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jieli.audio.media_player.Music;

import java.util.List;

/**
 * 对话记录：0 用户说的话，1 助手的回答，2 歌曲列表
 */
public class SpeechRecord implements MultiItemEntity {
    private int type;
    private String userName;
    private String text;
    private long time;
    private List<Music> musicList;
    /**
     * Defaults to false; only stored and returned here.
     */
    private boolean isExpand;

    /**
     * type starts at 0 here, so the entry shows as a user line until setType changes it.
     */
    public SpeechRecord() {
    }

    public SpeechRecord(List<Music> musicList) {
        this.musicList = musicList;
        // Sets 2 after storing the list, so the adapter uses the song-list layout for it.
        this.type = 2;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<Music> musicList) {
        this.musicList = musicList;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
