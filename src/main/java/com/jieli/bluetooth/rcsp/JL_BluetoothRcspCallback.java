package com.jieli.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;
import android.util.SparseIntArray;

import com.jieli.bluetooth.JL_BluetoothCallback;

import java.util.List;

/**
 * RCSP 回调: the Bluetooth events of JL_BluetoothCallback plus the connection, the device's
 * commands and voice, and the state the device reports. All come on the main thread; every
 * method is empty, a caller overrides what it needs.
 */
public class JL_BluetoothRcspCallback extends JL_BluetoothCallback {

    /**
     * @param status 0 connected (authenticated), 1 failed, 2 disconnected
     */
    public void onConnection(BluetoothDevice device, int status) {
    }

    /**
     * A command from the device: command[0] is its code, the rest its parameters.
     *
     * @return true to keep it from the callbacks registered later
     */
    public boolean onDeviceCommand(byte[] command, byte[] data) {
        return false;
    }

    /**
     * Speex frames (wideband, raw) from the device's microphone.
     */
    public void onDeviceVoiceCallback(byte[] data) {
    }

    public void onEQSLCallback(int iEQSL, List<int[]> eqValues) {
    }

    public void onChannelListCallback(SparseIntArray channelList) {
    }

    public void onDeviceDirInfoCallback(List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> fileInfoItems) {
    }

    public void onDeviceMusicPlayFileNameCallback(String fileName) {
    }

    public void onDeviceModeListCallback(List<String> modeLists) {
    }

    public void onMaxVolumeCallback(int iMax) {
    }

    public void onCurrentVolumeCallback(int iCurrent) {
    }

    public void onCurrentEQCallback(int iCurrent) {
    }

    public void onCurrentChannelCallback(int iCurrentChannel) {
    }

    public void onCurrentFreqCallback(int iCurrentFreq) {
    }

    public void onDeviceLightModeCallback(int iMode) {
    }

    public void onDeviceLightModeBrightCallback(int iBright) {
    }

    public void onDeviceLightModeEffectsCallback(int iEffects) {
    }

    public void onDeviceLightColorRedCallback(int iRed) {
    }

    public void onDeviceLightColorGreenCallback(int iGreen) {
    }

    public void onDeviceLightColorBlueCallback(int iBlue) {
    }

    public void onDeviceMusicCurrentFileClusterNumberCallback(int iCluster) {
    }

    public void onDeviceMusicDeviceIndexNumCallback(int iDeviceIndex) {
    }

    public void onDeviceMusicPlayFileIndexNumCallback(int iFileIndex) {
    }

    public void onDeviceMusicFileTotalNumCallback(int iTotalFile) {
    }

    public void onDeviceMusicCurrentPlayTimeCallback(int iCurrentTime) {
    }

    public void onDeviceMusicStartTimeCallback(int iStartTime) {
    }

    public void onDeviceMusicTotalTimeCallback(int iTotalTime) {
    }

    public void onDeviceMusicPlayModeCallback(int iPlayMode) {
    }

    public void onDeviceMusicCurrentPlayModeCallback(int iCurrentPlayMode) {
    }

}
