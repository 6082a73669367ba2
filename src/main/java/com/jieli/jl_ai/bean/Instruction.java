/*
 * Pairs an integer command code with a payload object of any type, and declares the codes for
 * player, general, radio, music, joke, story, person, novel, alarm and vehicle commands. Codes are
 * not all distinct: JOKE_SEARCH, JOKE_PLAY and STORY_SEARCH share 42, 43 and 44 with
 * ALARM_INSTRUCTION_VIEW, ALARM_INSTRUCTION_INSERT and ALARM_INSTRUCTION_REMOVE. The code alone
 * therefore cannot tell a joke search from an alarm query, so the receiver must learn the domain
 * some other way.
 */
package com.jieli.jl_ai.bean;

/**
 * 指令实体类
 */
public class Instruction {
    /**
     * UNKONW is -1, below every other code, so it cannot clash with a real command.
     */
    public static final int UNKONW = -1;
    /**
     * Player codes skip 2: PLAY is 0 and EXIT is 1, then LOCATE 3 through SETTING 7.
     */
    public static final int PLAYER_PLAY = 0;
    public static final int PLAYER_EXIT = 1;
    public static final int PLAYER_LOCATE = 3;
    public static final int PLAYER_PAUSE = 4;
    public static final int PLAYER_PREVIOUS = 5;
    public static final int PLAYER_NEXT = 6;
    public static final int PLAYER_SETTING = 7;
    public static final int INSTRUCTION_OPEN = 9;
    /**
     * STOP is 8, one below OPEN 9, so the general codes do not follow declaration order; compare
     * against each constant, not by position or range.
     */
    public static final int INSTRUCTION_STOP = 8;
    public static final int INSTRUCTION_CLOSE = 10;
    public static final int INSTRUCTION_QUIT = 11;
    public static final int INSTRUCTION_BACK_HOME = 12;
    public static final int INSTRUCTION_RETURN = 13;
    public static final int INSTRUCTION_YES = 14;
    public static final int INSTRUCTION_NO = 15;
    public static final int INSTRUCTION_SELECT = 16;
    public static final int INSTRUCTION_REFRESH = 17;
    public static final int INSTRUCTION_CLEAR = 18;

    public static final int INSTRUCTION_VOLUME_UP = 19;
    public static final int INSTRUCTION_VOLUME_DOWM = 20;
    public static final int INSTRUCTION_VIEW = 21;

    public static final int INSTRUCTION_NEXT = 22;
    public static final int INSTRUCTION_PREVIOUS = 23;
    public static final int INSTRUCTION_PAUSE = 24;
    public static final int INSTRUCTION_MUTE = 25;


    /**
     * 笑话搜索
     */
    public static final int JOKE_SEARCH = 42;
    /**
     * 笑话播放
     */
    public static final int JOKE_PLAY = 43;

    public static final int RADIO_OPEN = 26;
    public static final int RADIO_CLOSE = 27;
    public static final int RADIO_SEARCH = 28;
    public static final int RADIO_TUNE = 29;
    public static final int RADIO_CHANGE_MODE = 30;

    /**
     * 乐曲播放
     */
    public static final int MUSIC_PLAY = 31;
    /**
     * 乐曲搜索
     */
    public static final int MUSIC_SEARCH = 32;
    /**
     * 乐曲推荐
     */
    public static final int MUSIC_RECOMMEND = 33;
    /**
     * 乐曲下载
     */
    public static final int MUSIC_DOWNLOAD = 34;


    /**
     * 故事搜索
     */
    public static final int STORY_SEARCH = 44;
    /**
     * 故事播放
     */
    public static final int STORY_PLAY = 45;

    public static final int PERSON_GET = 46;
    public static final int PERSON_SEARCH = 47;

    /**
     * 小说下载
     */
    public static final int NOVEL_DOWNLOAD = 48;
    /**
     * 小说播放
     */
    public static final int NOVEL_PLAY = 49;
    /**
     * 小说推荐
     */
    public static final int NOVEL_RECOMMEND = 50;
    /**
     * 小说搜索
     */
    public static final int NOVEL_SEARCH = 51;

    /**
     * 闹钟 查询
     */
    public static final int ALARM_INSTRUCTION_VIEW = 42;
    /**
     * 闹钟 插入
     */
    public static final int ALARM_INSTRUCTION_INSERT = 43;
    /**
     * 闹钟 删除
     */
    public static final int ALARM_INSTRUCTION_REMOVE = 44;


    public static final int VEHICLE_INSTRUCTION_OPEN = 35;
    public static final int VEHICLE_INSTRUCTION_CLOSE = 36;
    public static final int VEHICLE_INSTRUCTION_VIEW = 37;
    public static final int VEHICLE_INSTRUCTION_SET_AC = 38;
    public static final int VEHICLE_INSTRUCTION_CALL = 39;
    public static final int VEHICLE_INSTRUCTION_ANSWER = 40;
    public static final int VEHICLE_INSTRUCTION_HANG = 41;

    /**
     * 指令
     */
    private int code;
    /**
     * 指令所代表的实体
     */
    private Object object;

    /**
     * A new Instruction has code 0 until setCode runs, and 0 equals PLAYER_PLAY, so an unset code
     * reads as a play command.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returned as Object with no type check; it is null if setObject never ran.
     */
    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        // String concatenation calls the payload's toString, and an unset payload prints as
        // "null".
        return "Instruction{" +
                "code=" + code +
                ", object=" + object +
                '}';
    }
}
