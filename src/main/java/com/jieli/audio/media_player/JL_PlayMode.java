/*
 * Play modes, each carrying an integer code. getPlayMode maps a code back to its constant and
 * falls back to NONE for unknown codes; for example, 7 gives NONE.
 */
package com.jieli.audio.media_player;

public enum JL_PlayMode {

    NONE(0), ONE_LOOP(1), ALL_LOOP(2), ALL_RANDOM(3), SEQUENCE(4);

    int value;

    JL_PlayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static JL_PlayMode getPlayMode(int playModeValue) {
        for (JL_PlayMode playMode : values()) {
            if (playMode.getValue() == playModeValue) return playMode;
        }
        return NONE;
    }
}
