/*
 * Shared constant keys, tags and values used across the app: bundle and preference keys, tab
 * names, a storage directory name, paging and scan limits, and network mode codes.
 */
package com.jieli.smartbox.util;

public class Constant {

    /**
     * The category id is kept as a string, not a number, so it is compared as text.
     */
    public static final String MUSIC_CATEGORY_ID = "2";

    /**
     * Keys for passing a fragment tag and album or radio data; writer and reader must use the same
     * key.
     */
    public static final String KEY_FRAGMENT_TAG = "fragment_tag";
    public static final String KEY_ALBUM = "album";
    public static final String KEY_RADIO = "radio";

    /* 当前设备配置KEY */
    public static final String CURRENT_DEVICE = "current_device";


    /* 最大页数 */
    public static final int MAX_PAGE_COUNT = 5;

    /* 扫描等待时间 */
    public static final int SCAN_TIME_OUT = 6 * 1000;

    public static final String KEY_ALBUM_TAG = "album_tag";

    /**
     * Tab identifiers; each must stay distinct to tell the three tabs apart.
     */
    public static final String TAB_MUSIC = "music";
    public static final String TAB_SKILLS = "skills";
    public static final String TAB_SPEECH = "speech";

    public static final String KEY_SKILLS_TITLE = "skills_title";
    public static final String KEY_BUNDLE_DATA = "bundle_data";

    /* 保存文件目录大类 */
    public static final String DIR_AUDIO = "audio";

    /* 媒体播放模式 */
    public static final String MEDIA_PLAY_MODE = "media_play_mode";

    /* 网络模式 */
    public static final int NETWORK_MODE = 0x0400;
    /* 无网络模式 */
    public static final int NONE_NETWORK_MODE = 0x0401;
    /* 用WiFi */
    public static final int WIFI_MODE = 0x0402;
    /* WiFi不可用 */
    public static final int WIFI_NOT_AVAIL = 0x0403;
}
