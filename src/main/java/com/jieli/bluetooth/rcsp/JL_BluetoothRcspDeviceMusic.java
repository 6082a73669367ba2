package com.jieli.bluetooth.rcsp;

import android.content.Context;

/**
 * 设备音乐: the music mode of the device (playing the files of its storage).
 */
public abstract class JL_BluetoothRcspDeviceMusic extends JL_BluetoothRcspCommunication {
    //音乐模式在设备模式表中的序号 (0 Bluetooth, 1 music, 2 radio, 3 line in)
    static final byte MODE_MUSIC = 1;
    //当前存储设备序号
    byte mDeviceIndex;

    JL_BluetoothRcspDeviceMusic(Context context) {
        super(context);
    }

    @Override
    public byte getDeviceMusicModeIndex() {
        return MODE_MUSIC;
    }

    @Override
    void setDeviceMusicDeviceIndex(byte deviceIndex) {
        mDeviceIndex = deviceIndex;
    }

    /**
     * 一个文件: its cluster number (its place on the storage) and its name.
     */
    public static class JL_FileInfoItem {
        public int cluster;
        public String name;

        public JL_FileInfoItem(int cluster, String name) {
            this.cluster = cluster;
            this.name = name;
        }
    }
}
