package com.jieli.audio.base;

/**
 * One entry of an m3u8 playlist: the URL of a file to play.
 */
public class PlaylistFile {
    private String filePath;

    public PlaylistFile(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
