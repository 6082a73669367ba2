package com.jieli.bluetooth.rcsp;

import android.util.SparseIntArray;

import java.util.List;

/**
 * 设备状态: the last value the device reported for each item.
 */
public class DeviceStateInfos {
    //音量
    public int maxVolume;
    public int currentVolume;
    //EQ: current preset, number of bands, and the band gains of each preset
    public int currentEq;
    public int EQSL;
    public List<int[]> eqValues;
    //收音: channel index, frequency (0.1 MHz), and channel -> frequency
    public int currentChannel;
    public int currentFreq;
    public SparseIntArray channelList;
    //灯光
    public int lightMode;
    public int lightBright;
    public int lightEffects;
    public int red;
    public int green;
    public int blu;
    //音乐: file cluster, file name, storage index, file index, play modes
    public int cluster;
    public String fileNmae;
    public int deviceIndex;
    public int fileIndex;
    public int playMode;
    public int currentPlayMode;
}
