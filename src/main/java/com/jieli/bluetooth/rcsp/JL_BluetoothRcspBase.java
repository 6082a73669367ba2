package com.jieli.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.JL_BluetoothManager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RCSP 基础类: the speaker's GATT service and characteristics, the RCSP callback list, and the
 * dispatch of connection, command and voice events to it on the main thread.
 */
public class JL_BluetoothRcspBase extends JL_BluetoothManager {
    private static final String TAG = JL_BluetoothRcspBase.class.getSimpleName();

    static {
        //RCSP 协议栈 (JL_BluetoothRcspCommunication's natives)
        System.loadLibrary("jl_rcsp");
    }

    public static final UUID UUID_SERVICE = UUID.fromString("a2694900-c744-4670-8807-f8479007d4b6");
    //命令写入 / 命令通知
    public static final UUID UUID_WRITE = UUID.fromString("a2694901-c744-4670-8807-f8479007d4b6");
    public static final UUID UUID_NOTIFICATION = UUID.fromString("a2694902-c744-4670-8807-f8479007d4b6");
    //认证写入 / 认证通知
    public static final UUID UUID_WRITE_AUTH = UUID.fromString("a2694903-c744-4670-8807-f8479007d4b6");
    public static final UUID UUID_NOTIFICATION_AUTH = UUID.fromString("a2694904-c744-4670-8807-f8479007d4b6");
    //语音 (speex) 通知
    public static final UUID UUID_NOTIFICATION_SPEEX = UUID.fromString("a2694905-c744-4670-8807-f8479007d4b6");

    final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list: a callback may unregister itself while an event is dispatched.
     */
    final List<JL_BluetoothRcspCallback> mCallbackList = new CopyOnWriteArrayList<>();
    //设备当前模式
    byte mCurrentDeviceMode;

    JL_BluetoothRcspBase(Context context) {
        super(context);
    }

    /**
     * Registers for both the RCSP events and the Bluetooth events of JL_BluetoothCallback.
     */
    public boolean registerBluetoothCallback(JL_BluetoothRcspCallback callback) {
        boolean r = super.registerBluetoothCallback(callback);
        if (r)
            mCallbackList.add(callback);
        return r;
    }

    public boolean unregisterBluetoothCallback(JL_BluetoothRcspCallback callback) {
        mCallbackList.remove(callback);
        return super.unregisterBluetoothCallback(callback);
    }

    /**
     * @param status 0 connected, 1 failed, 2 disconnected
     */
    public void onDeviceConnection(final BluetoothDevice device, final int status) {
        log(TAG, "onDeviceConnection: " + (device != null ? device.getAddress() : "null") + " status: " + status);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onConnection(device, status);
                }
            }
        });
    }

    /**
     * A command from the device; a callback that returns true consumes it.
     */
    void onDeviceCommandNotify(final byte[] cmd, final byte[] data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    if (callback.onDeviceCommand(cmd, data))
                        break;
                }
            }
        });
    }

    /**
     * Speex frames from the device's voice characteristic.
     */
    void onDeviceVoiceCallback(final byte[] data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceVoiceCallback(data);
                }
            }
        });
    }

    /**
     * Lets a subclass take a packet before the protocol parses it.
     *
     * @return true when it was consumed
     */
    boolean onDeviceNotificationData(byte[] data) {
        return false;
    }

    void onDeviceDataWriteStatus(BluetoothDevice device, byte[] data, int status) {
        if (status != 0)
            log(TAG, "onDeviceDataWriteStatus: " + (device != null ? device.getAddress() : "null") + " status: " + status);
    }
}
