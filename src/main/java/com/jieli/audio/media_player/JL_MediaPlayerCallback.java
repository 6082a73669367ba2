/*
 * Base listener for media-player events; every hook is an empty no-op, so a subclass overrides
 * only the events it cares about.
 */
package com.jieli.audio.media_player;

public abstract class JL_MediaPlayerCallback {

    public void onMusicPlay() {

    }

    public void onMusicPause() {

    }

    @Deprecated
    public void onMusicCompletion(){

    }

    public void onMusicCompletion(Music lastTrack){

    }

    public void onMusicChanged(Music music){

    }

    public void onMusicPlayMode(JL_PlayMode playMode){

    }

    public void onHistoryChange(){

    }

    public void onCollectedChange(){

    }

    public void onError(int errorCode, String message) {

    }
}
