/*
 * Builds broadcast action strings by appending a suffix to ACTION_PREFIX, so every action constant
 * here shares that prefix.
 */
package com.jieli.smartbox.util;

/**
 * 广播事件类
 *
 */
public class Actions {

    public static final String ACTION_PREFIX = "com.jieli.aimate.";

    public static final String ACTION_BIND_MUSIC_SERVICE = ACTION_PREFIX + "bind_music_service";

    public static final String ACTION_ALARM_HANDLER = ACTION_PREFIX + "alarm_handler";

    public static final String ACTION_CHANGE_NETWORK_MODE = ACTION_PREFIX + "change_network_mode";
}
