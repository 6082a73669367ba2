/*
 * Integer status codes for the voice components: wake-up, speech recognition, offline command
 * words, sync and speech synthesis each use their own range, such as 7000–7003 for wake-up and
 * 6777–6999 for TTS. A reported status is matched against these constants. Values are not unique
 * across groups: STATUS_WAITING_READY and STATUS_SYNC_END are both 8001, so a switch over these
 * codes can hold only one case for 8001, and both names take that branch.
 */
package com.jieli.jl_ai.baidu.util;

/**
 * 状态
 */
public interface IStatus {
    /**
     * 对话语音合成没有初始化
     */
    final int STATUS_NONE = 2;
    /**
     * 对话语音合成没有初始化 等待初始化完成
     */
    final int STATUS_WAITING_READY = 8001;
    /**
     * 唤醒就绪
     */
    final int STATUS_WAKEUP_READY = 7000;
    /**
     * 唤醒成功
     */
    final int STATUS_WAKEUP_SUCCESS = 7001;
    /**
     * 唤醒退出
     */
    final int STATUS_WAKEUP_EXIT = 7003;

    /**
     * ASR初始化成功
     */
    final int STATUS_ASR_READY = 3;
    /**
     * 长语音识别结束
     */
    final int STATUS_ASR_FINISHED = 6;
    /**
     * ASR引擎启动
     */
    final int STATUS_ASR_START = 1;
    /**
     * ASR 释放资源
     */
    final int STATUS_ASR_EXIT = 13;
    /**
     * 同步的起始位置
     */
    final int STATUS_SYNC_START = 8000;
    /**
     * 同步的结束位置
     */
    final int STATUS_SYNC_END = 8001;

    /**
     * 检测到用户说话
     */
    final int STATUS_USER_SPEAKING = 4;

    /**
     * ASR识别中间状态值
     */
    final int STATUS_RECOGNITION = 5;
    /**
     * 停止录音
     */
    final int STATUS_ASR_STOPPED = 10;

    /**
     * 离线命令词加载完成
     */
    final int STATUS_OFFLINE_LOADED = 15;
    /**
     * 离线命令词卸载完成
     */
    final int STATUS_OFFLINE_UNLOAD = 16;

    /**
     * 同步启动
     */
    final int STATUS_SYN_START = 6000;
    /**
     * 同步进度
     */
    final int STATUS_SYN_PROGRESS = 6001;
    /**
     * 同步结束
     */
    final int STATUS_SYN_FINISHED = 6666;

    /**
     * TTS 启动
     */
    final int STATUS_TTS_START = 6777;
    /**
     * TTS 播放
     */
    final int STATUS_TTS_SPEAKING = 6888;
    /**
     * Last step of the TTS sequence, after STATUS_TTS_START 6777 and STATUS_TTS_SPEAKING 6888.
     */
    final int STATUS_TTS_FINISHED = 6999;

    /**
     * 开始说话
     */
    final int STATUS_SPEAK_START = 8233;
    /**
     * 结束说话
     */
    final int STATUS_SPEAK_END = 8234;



}
