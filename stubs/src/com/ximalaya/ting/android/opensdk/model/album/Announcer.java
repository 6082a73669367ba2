/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): the announcer (author)
 * of an album or track. CommonRequest fills it from the stand-in catalogue.
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class Announcer {

    private String nickname;

    public Announcer() {
    }

    public Announcer(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
