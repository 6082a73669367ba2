/*
 * Layers a command protocol over a Bluetooth link. Data from BLE or serial links is posted to a
 * profile worker thread and handed to native protocol code, while voice data from a second BLE
 * characteristic runs on its own worker thread. Outgoing commands are posted to the profile thread
 * too, so native calls happen one after another. Results and device state go to registered
 * callbacks through mHandler, and the latest values are kept in mStateInfos. A BLE device counts
 * as connected only after the challenge exchange begun in startCertifying succeeds in
 * onBleDataNotification; a timeout check and an optional 0x90 inquiry then reschedule themselves.
 */
package com.jieli.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Abstract; subclasses supply getDeviceMusicModeIndex and setDeviceMusicDeviceIndex.
 */
abstract class JL_BluetoothRcspCommunication extends JL_BluetoothRcspConnection {
    private final String TAG = JL_BluetoothRcspCommunication.class.getSimpleName();
    /**
     * Worker thread on which incoming packets, outgoing commands and cache clears are processed;
     * sendDataToDevice throws if called from any other thread.
     */
    ReceiveDataThread mProfileWorkThread;
    /**
     * Separate worker for voice notifications, so voice data does not queue behind protocol work.
     */
    SpeexDataThread mSpeexDataWorkThread;
    /**
     * When false, sendCommandToDevice returns 12 without posting anything; setState changes it.
     */
    boolean mRcspState;
    int mLogStatus;
    /**
     * Expected device reply to the current challenge, computed in startCertifying and compared in
     * onBleDataNotification.
     */
    byte[] authData;
    /**
     * Becomes true once the device returns authData, which lets the later handshake steps be
     * accepted; cleared when the handshake ends either way.
     */
    boolean mIsJieLiDevice;
    /**
     * Inquiry period in milliseconds; 0 turns the 0x90 inquiry off. Being static, it is shared by
     * every instance of this class.
     */
    static int mDeviceInquireTimeInterval=0;
    /**
     * Period in milliseconds of CommandTimeoutCheckingRunnable, 600 unless setDeviceCommandTimeout
     * changes it.
     */
    private int mDeviceCommandTimeoutInterval = 600;
    /**
     * Latest values reported by the device, written by the onDevice...Callback methods before
     * listeners are notified.
     */
    DeviceStateInfos mStateInfos;

    /**
     * Both worker threads start here. Their handler() calls block until each thread has built its
     * looper, so posts made right after construction wait rather than fail.
     */
    JL_BluetoothRcspCommunication(@NonNull Context context) {
        super(context);
        mProfileWorkThread = new ReceiveDataThread();
        mSpeexDataWorkThread = new SpeexDataThread();
        mRcspState = true;
        mLogStatus = 1;
        setLogStatus(mLogStatus);
        jniModuleInitialize();
        mProfileWorkThread.start();
        mSpeexDataWorkThread.start();
        mStateInfos=new DeviceStateInfos();

    }
    /**
     * Returns the live object, not a copy, so its fields change as new device reports arrive; they
     * are written on the thread that delivers each report, before listeners hear of it.
     */
    public DeviceStateInfos getStateInfos() {
        return mStateInfos;
    }
    /**
     * Releases the native module once the object is garbage collected, after the superclass
     * finalizer has run.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        jniModuleFinalize();
    }

    /**
     * Keeps the Java-side and native log levels in step.
     */
    @Override
    public void setLogStatus(int status) {
        super.setLogStatus(status);
        jniSetLogStatus(status);
    }

    /**
     * Turning the state off clears the native command cache on the profile thread and sets the
     * inquiry interval to 0, which stops the inquiry chain at its next run; turning it on only
     * restores the flag.
     */
    public void setState(boolean state) {
        mRcspState = state;
        if (!mRcspState) {
            mProfileWorkThread.handler().post(new Runnable() {
                @Override
                public void run() {
                    JL_bluetoothProtocolCleanupCache();
                }
            });
            mDeviceInquireTimeInterval =0;
        }
    }

    /**
     * Data from any device other than the connected one is dropped. The rest is handled on the
     * profile thread, where onDeviceNotificationData can claim a packet first; only unclaimed
     * packets reach the native parser.
     */
    @Override
    public void onSerialCommDataNotification(BluetoothDevice device, final byte[] data) {
        super.onSerialCommDataNotification(device, data);
        if (!deviceEquals(mConnectedDevice, device)) return;
        mProfileWorkThread.handler().post(new Runnable() {
            @Override
            public void run() {
                if (onDeviceNotificationData(data)) return;
                handleReceivedData(data);
            }
        });
    }

    /**
     * For the connected device, packets on UUID_NOTIFICATION go to the protocol path on the
     * profile thread and packets on UUID_NOTIFICATION_SPEEX go to onDeviceVoiceCallback on the
     * voice thread. For the device still being connected (mCurrentDevice), each packet is a step
     * of the challenge exchange.
     */
    @Override
    public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, final byte[] data) {
        super.onBleDataNotification(device, serviceUuid, characteristicsUuid, data);
        if (deviceEquals(mConnectedDevice, device)) {
            if (UUID_NOTIFICATION.equals(characteristicsUuid)) {
                mProfileWorkThread.handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDeviceNotificationData(data)) return;
                        handleReceivedData(data);
                    }
                });
            }
            if (UUID_NOTIFICATION_SPEEX.equals(characteristicsUuid)) {
                mSpeexDataWorkThread.handler().post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceVoiceCallback(data);
                    }
                });
            }
        } else if (deviceEquals(mCurrentDevice, device)) {
            // Authentication handshake; any unexpected data ends the connection
            byte[] res = {0x2, 0x70, 0x61, 0x73, 0x73};
            // Starts as a nonzero failure code, so a packet that matches no branch below leads to
            // disconnect.
            int ret = 101;
            // First step: the device's answer matches the reply expected for the challenge sent in
            // startCertifying, so the fixed confirmation in res is written back.
            if (Arrays.equals(authData, data)) {
                mIsJieLiDevice = true;
                ret = writeDataToBLEDevice(device, UUID_SERVICE, UUID_WRITE_AUTH, res);
            } else if (mIsJieLiDevice && data.length == 17 && data[0] == 0) {
                res = getEncryptedAuthData(data);
                ret = writeDataToBLEDevice(device, UUID_SERVICE, UUID_WRITE_AUTH, res);
            } else if (mIsJieLiDevice && Arrays.equals(res, data)) {
                mIsJieLiDevice = false;
                ret = 0;
                mConnectedDevice = device;
                onDeviceConnection(device, CONNECTION_OK);
            }
            // Also covers a failed write in the first two steps, since ret then holds the write's
            // nonzero result.
            if (ret != 0) {
                mIsJieLiDevice = false;
                disconnectFromDevice(device);
            }
        }
    }

    /**
     * Returns 111 at once if the device is not the connected one, otherwise 0. The real outcome
     * comes through onDeviceDataWriteStatus after the write runs on the profile thread.
     */
    public synchronized int writeDataToDevice(BluetoothDevice device, final byte[] data) {
        if (!deviceEquals(mConnectedDevice, device)) return 111;
        mProfileWorkThread.handler().post(new Runnable() {
            @Override
            public void run() {
                int type = device.getType();
                if (type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    int ret = writeDataToBLEDevice(device, UUID_SERVICE, UUID_WRITE, data);
                    // For BLE only a failed write is reported here; a successful one is reported
                    // later by onBleWriteStatus.
                    if (ret != 0) {
                        onDeviceDataWriteStatus(device, data, ret);
                    }
                } else {
                    // Serial writes have no later status callback, so the result is always
                    // reported right away.
                    int ret = writeDataToSppDevice(device, data);
                    onDeviceDataWriteStatus(device, data, ret);
                }

            }
        });
        return 0;
    }

    /**
     * Passes on the write result for the connected device only; other devices just reach the
     * superclass.
     */
    @Override
    public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, byte[] data, int status) {
        super.onBleWriteStatus(device, serviceUuid, characteristicsUuid, data, status);
        if (!deviceEquals(mConnectedDevice, device)) return;
        onDeviceDataWriteStatus(device, data, status);
    }


    //协议栈模块（JNIs）
    private native int jniModuleInitialize();

    private native int jniSetLogStatus(int status);

    private native void jniModuleFinalize();

    private native int setLinkKey(byte[] key);

    /**
     * Synchronized on this object like the other native entry points, so it cannot overlap with
     * command sending or parsing.
     */
    synchronized native int JL_bluetoothProtocolCleanupCache();

    private native byte[] getRandomAuthData();

    /**
     * Used both to derive the expected reply to our challenge and to answer the device's own
     * challenge.
     */
    private native byte[] getEncryptedAuthData(byte[] data);

    public abstract byte getDeviceMusicModeIndex();

    private synchronized native int
    sendCommandToDevice(JL_BluetoothRcspRespond respond, boolean isExternCommand,
                        byte[] command, byte[] status);

    /**
     * Sends a command with no data payload.
     */
    public synchronized int sendCommandToDevice(byte[] command, JL_BluetoothRcspRespond respond) {

        return sendCommandToDevice(command, null, respond);
    }

    /**
     * The clear runs later on the profile thread, after any work already queued there.
     */
    public synchronized void cleanCommandCache() {
        mProfileWorkThread.handler().post(new Runnable() {
            @Override
            public void run() {
                JL_bluetoothProtocolCleanupCache();
            }
        });
    }

    /**
     * Returns 12 at once if the state was turned off, else 0; the command is sent later on the
     * profile thread. command must hold at least one byte, since command[0] is read there.
     */
    public synchronized int sendCommandToDevice(final byte[] command, final byte[] data, final JL_BluetoothRcspRespond respond) {
        if (!mRcspState) return 12;
        mProfileWorkThread.handler().post(new Runnable() {
            @Override
            public void run() {
                // A 0x84 command clears cached commands before it is sent, the same clearing
                // onDeviceCommand does when the device sends 0x84.
                if ((byte) 0x84 == command[0]) {
                    JL_bluetoothProtocolCleanupCache();
                }
                int ret = sendCommandToDevice(respond, false, command, data);
                // Only a result of 5 is passed to respond here, with status 0, and on the profile
                // thread rather than through mHandler; this method reports no other results.
                if (5 == ret) {
                    if (respond != null) {
                        respond.onRespond(ret, 0);
                    }
                }
            }
        });
        return 0;
    }

    /**
     * Native parser for packets not claimed by onDeviceNotificationData.
     */
    private synchronized native int handleReceivedData(byte[] data);

    native int sendGetModeAttrsCommand(JL_BluetoothRcspRespond callback, byte modeIndex, int[] attrs);

    /**
     * Must be called on the profile thread, else it throws IOException. Returns 113 if nothing is
     * connected, else 0. The write is queued behind the current task instead of done inline, and
     * its result is not reported.
     */
    int sendDataToDevice(final byte[] pData) throws IOException {
        if (Thread.currentThread().getId() != mProfileWorkThread.getId()) {
            log(TAG, "sendDataToDevice: wrong g_pThread");
            throw new IOException("Thread error: please use mProfileWorkThread to do work!");
        }
        if (mConnectedDevice == null) return 113;
        mProfileWorkThread.handler().post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the device may disconnect between queuing and running.
                if (mConnectedDevice != null) {
                    int type = mConnectedDevice.getType();
                    if (type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                        writeDataToBLEDevice(mConnectedDevice, UUID_SERVICE, UUID_WRITE, pData);
                    } else {
                        writeDataToSppDevice(mConnectedDevice, pData);
                    }
                }
            }
        });
        return 0;
    }

    /**
     * Delivers ret and status through mHandler when object is a JL_BluetoothRcspRespond; any other
     * object is ignored. Always returns 0.
     */
    int onCommandCswRespond(final Object object, final int ret, final int status) {
        if (Thread.currentThread().getId() != mProfileWorkThread.getId()) {

        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (object instanceof JL_BluetoothRcspRespond) {
                    JL_BluetoothRcspRespond respond = (JL_BluetoothRcspRespond) object;
                    respond.onRespond(ret, status);
                }
            }
        });
        return 0;
    }

    /**
     * Same as onCommandCswRespond, but delivers a data payload.
     */
    int onCommandDataRespond(final Object object, final byte[] data) {
        if (Thread.currentThread().getId() != mProfileWorkThread.getId()) {

        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (object instanceof JL_BluetoothRcspRespond) {
                    JL_BluetoothRcspRespond respond = (JL_BluetoothRcspRespond) object;
                    respond.onRespond(data);
                }
            }
        });
        return 0;
    }

    /**
     * Handles a command pushed by the device. For 0x84, command[1] becomes mCurrentDeviceMode and
     * the cache is cleared. The queued inquiry always moves to 100 ms later; it sends nothing while
     * the interval is 0.
     */
    int onDeviceCommand(final byte[] command, final byte[] data) {
        if (command[0] == (byte) 0x84) {
            mCurrentDeviceMode = command[1];
            mProfileWorkThread.handler().post(new Runnable() {
                @Override
                public void run() {
                    JL_bluetoothProtocolCleanupCache();
                }
            });
        }
        onDeviceCommandNotify(command,data);
        mProfileWorkThread.handler().removeCallbacks(DeviceInquireCommandRunnable);
        mProfileWorkThread.handler().postDelayed(DeviceInquireCommandRunnable, 100);
        return 0;
    }

    /**
     * This and the following onDevice...Callback methods share one pattern. Each stores the value
     * in mStateInfos on the calling thread, then notifies every listener in mCallbackList through
     * mHandler. Listeners therefore run after the store, and a reader of getStateInfos may see the
     * new value first.
     */
    void onDeviceMaxVolumeCallback(final int iMax) {
        mStateInfos.maxVolume=iMax;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onMaxVolumeCallback(iMax);
                }
            }
        });
    }

    void onDeviceCurrentVolumeCallback(final int iCurrent) {
        mStateInfos.currentVolume=iCurrent;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onCurrentVolumeCallback(iCurrent);
                }
            }
        });
    }

    void onDeviceCurrentEQCallback(final int iCurrent) {
        mStateInfos.currentEq=iCurrent;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onCurrentEQCallback(iCurrent);
                }
            }
        });
    }

    void onDeviceEQValuesCallback(final int iEQSL, final List<int[]> eqValues) {
        mStateInfos.EQSL=iEQSL;
        mStateInfos.eqValues=eqValues;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onEQSLCallback(iEQSL, eqValues);
                }
            }
        });
    }

    void onDeviceCurrentChannelCallback(final int iCurrentChannel) {
        mStateInfos.currentChannel=iCurrentChannel;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onCurrentChannelCallback(iCurrentChannel);
                }
            }
        });

    }

    void onDeviceCurrentFreqCallback(final int iCurrentFreq) {
        mStateInfos.currentFreq=iCurrentFreq;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onCurrentFreqCallback(iCurrentFreq);
                }
            }
        });

    }

    void onDeviceChannelListCallback(final SparseIntArray channelList) {
        mStateInfos.channelList=channelList;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onChannelListCallback(channelList);
                }
            }
        });
    }

    void onDeviceLightModeCallback(final int iMode) {
        mStateInfos.lightMode=iMode;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceLightModeCallback(iMode);
                }
            }
        });
    }

    void onDeviceLightModeBrightCallback(final int iBright) {
        mStateInfos.lightBright=iBright;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceLightModeBrightCallback(iBright);
                }
            }
        });

    }

    void onDeviceLightModeEffectsCallback(final int iEffects) {
        mStateInfos.lightEffects=iEffects;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceLightModeEffectsCallback(iEffects);
                }
            }
        });

    }

    void onDeviceLightColorRedCallback(final int iRed) {
        mStateInfos.red=iRed;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceLightColorRedCallback(iRed);
                }
            }
        });

    }

    void onDeviceLightColorGreenCallback(final int iGreen) {
        mStateInfos.green=iGreen;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceLightColorGreenCallback(iGreen);
                }
            }
        });
    }

    void onDeviceLightColorBlueCallback(final int iBlue) {
        mStateInfos.blu=iBlue;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceLightColorBlueCallback(iBlue);
                }
            }
        });

    }

    /**
     * The list is copied first, so later changes to the caller's list do not reach listeners.
     * Unlike most of these methods, this one stores nothing in mStateInfos.
     */
    void onDeviceMusicDirInfoCallback(List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> fileInfoItems) {
        final List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> files = new ArrayList<>(fileInfoItems);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceDirInfoCallback(files);
                }
            }
        });
    }

    void onDeviceMusicCurrentFileClusterNumberCallback(final int iCluster) {
        mStateInfos.cluster=iCluster;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceMusicCurrentFileClusterNumberCallback(iCluster);
                }
            }
        });
    }

    void onDeviceMusicPlayFileNameCallback(final String fileName) {
        mStateInfos.fileNmae =fileName;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceMusicPlayFileNameCallback(fileName);
                }
            }
        });
    }

    /**
     * The index is also passed on as a byte, so only its low 8 bits remain: 300 becomes 44.
     */
    void onDeviceMusicDeviceIndexNumCallback(final int iDeviceIndex) {
        setDeviceMusicDeviceIndex((byte) iDeviceIndex);
        mStateInfos.deviceIndex=iDeviceIndex;
         mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceMusicDeviceIndexNumCallback(iDeviceIndex);
                }
            }
        });

    }

    void onDeviceMusicPlayFileIndexNumCallback(final int iFileIndex) {
        mStateInfos.fileIndex=iFileIndex;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceMusicPlayFileIndexNumCallback(iFileIndex);
                }
            }
        });

    }

    /**
     * This method, the next three time reports and onDeviceModeListCallback are only forwarded to
     * listeners and not stored.
     */
    void onDeviceMusicFileTotalNumCallback(final int iTotalFile) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceMusicFileTotalNumCallback(iTotalFile);
                }
            }
        });
    }

    void onDeviceMusicCurrentPlayTimeCallback(final int iCurrentTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceMusicCurrentPlayTimeCallback(iCurrentTime);
                }
            }
        });
    }

    void onDeviceMusicStartTimeCallback(final int iStartTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceMusicStartTimeCallback(iStartTime);
                }
            }
        });
    }

    void onDeviceMusicTotalTimeCallback(final int iTotalTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceMusicTotalTimeCallback(iTotalTime);
                }
            }
        });
    }

    void onDeviceMusicPlayModeCallback(final int iPlayMode) {
        mStateInfos.playMode=iPlayMode;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceMusicPlayModeCallback(iPlayMode);
                }
            }
        });
    }

    void onDeviceMusicCurrentPlayModeCallback(final int iCurrentPlayMode) {
        mStateInfos.currentPlayMode= iCurrentPlayMode;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceMusicCurrentPlayModeCallback(iCurrentPlayMode);
                }
            }
        });

    }

    void onDeviceModeListCallback(final List<String> modeLists) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback callback : mCallbackList) {
                    callback.onDeviceModeListCallback(modeLists);
                }
            }
        });
    }


    /**
     * Receives the device index from onDeviceMusicDeviceIndexNumCallback.
     */
    abstract void setDeviceMusicDeviceIndex(byte deviceIndex);
    private  synchronized native int commandListTimeoutCheck();
    /**
     * Runs every mDeviceCommandTimeoutInterval ms on the profile thread. When inquiries are on, a
     * nonzero result from the native check restarts the inquiry one full interval later.
     */
    private Runnable CommandTimeoutCheckingRunnable=new Runnable() {
        @Override
        public void run() {
            if (commandListTimeoutCheck() != 0) {
                if(mDeviceInquireTimeInterval !=0){
                    mProfileWorkThread.handler().removeCallbacks(DeviceInquireCommandRunnable);
                    mProfileWorkThread.handler().postDelayed(DeviceInquireCommandRunnable, mDeviceInquireTimeInterval);
                }
            }
            // The chain ends once no device is connected; onDeviceConnection starts it again after
            // the next successful connection.
            if (mConnectedDevice != null) {
                mProfileWorkThread.handler().postDelayed(CommandTimeoutCheckingRunnable, mDeviceCommandTimeoutInterval);
            }
        }
    };
    /**
     * Sends the 0x90 inquiry when enabled. The next one is scheduled only from a reply with status
     * 0 while still connected. Any other reply, or none, stops the chain until onDeviceCommand,
     * the timeout check or setDeviceInquireTimeInterval queues it again.
     */
    private Runnable DeviceInquireCommandRunnable=new Runnable() {
        @Override
        public void run() {
            if(mDeviceInquireTimeInterval !=0){
                sendCommandToDevice(new byte[]{(byte) 0x90}, new JL_BluetoothRcspRespond() {
                    @Override
                    public void onRespond(int ret, int data) {
                        log(TAG, "90 onRespond: " + ret + "  data=" + data);
                        // Example: with an interval of 2000, a reply with data 0 queues the next
                        // inquiry 2000 ms later; a reply with data 1 queues none.
                        if (mConnectedDevice != null && data==0) {
                            if(mDeviceInquireTimeInterval !=0){
                                mProfileWorkThread.handler().removeCallbacks(DeviceInquireCommandRunnable);
                                mProfileWorkThread.handler().postDelayed(DeviceInquireCommandRunnable, mDeviceInquireTimeInterval);
                            }
                        }
                    }
                    @Override
                    public void onRespond(byte[] data) { }
                });
            }
        }
    };

    /**
     * The new value applies from the next reschedule; a check already queued keeps its old delay.
     */
    public void setDeviceCommandTimeout(int time) {
        mDeviceCommandTimeoutInterval = time;
    }

    /**
     * On success for the device being connected, the interval reset and cache clear are queued
     * before the delayed first timeout check, so that check runs after the clear. The reset also
     * leaves inquiries off until setDeviceInquireTimeInterval is called again. Disconnect or
     * failure resets both as well; the superclass is told last.
     */
    @Override
    public void onDeviceConnection(BluetoothDevice device, int status) {
        if (status == CONNECTION_OK && deviceEquals(device, mCurrentDevice)) {
            mProfileWorkThread.handler().post(new Runnable() {
                @Override
                public void run() {
                    mDeviceInquireTimeInterval=0;
                    JL_bluetoothProtocolCleanupCache();
                }
            });
            mProfileWorkThread.handler().postDelayed(CommandTimeoutCheckingRunnable, mDeviceCommandTimeoutInterval);
        }
        if(CONNECTION_DISCONNECT == status || CONNECTION_FAILED == status ){
            mProfileWorkThread.handler().post(new Runnable() {
                @Override
                public void run() {
                    mDeviceInquireTimeInterval=0;
                    JL_bluetoothProtocolCleanupCache();
                }
            });
        }
        super.onDeviceConnection(device, status);
    }
     /**
      * A nonzero value replaces any queued inquiry with one after time ms. With 0 nothing is
      * queued, and an inquiry already queued still runs but sends nothing.
      */
     public  void setDeviceInquireTimeInterval(int time) {
        mDeviceInquireTimeInterval =time;
         if(mDeviceInquireTimeInterval !=0){
             mProfileWorkThread.handler().removeCallbacks(DeviceInquireCommandRunnable);
             mProfileWorkThread.handler().postDelayed(DeviceInquireCommandRunnable, mDeviceInquireTimeInterval);
         }
    }
    /**
     * Always returns 0. The request is sent on the profile thread, and a nonzero native result is
     * reported through callback.onRespond(ret, 0) on that thread.
     */
    public int getModeAttributeValue(final int[] attrs, final byte modeIndex, final JL_BluetoothRcspRespond callback){
        mProfileWorkThread.handler().post(new Runnable() {
            @Override
            public void run() {
                int ret;
                // An empty array is sent as null, the same as passing null itself.
                if (attrs != null && attrs.length == 0) {
                    ret = sendGetModeAttrsCommand(callback, modeIndex, null);
                } else {
                    ret = sendGetModeAttrsCommand(callback, modeIndex, attrs);
                }
                if(callback != null && ret != 0){
                    callback.onRespond(ret,0);
                }
            }
        });
        return 0;
    }

    /**
     * Passes the key straight to native code on the calling thread and returns its result.
     */
    public int setDeviceConnectionLinkKey(byte[] key) {
        return setLinkKey(key);
    }

    /**
     * Creates a random challenge, keeps the expected encrypted reply in authData, resets the
     * handshake flag and writes the challenge. The write result is returned, and
     * onBleDataNotification treats nonzero write results as failure.
     */
    @Override
    int startCertifying(BluetoothDevice device) {
        byte[] challenge = getRandomAuthData();
        authData = getEncryptedAuthData(challenge);
        mIsJieLiDevice = false;
        return writeDataToBLEDevice(device, UUID_SERVICE, UUID_WRITE_AUTH, challenge);
    }

    /**
     * The handler is created inside run after Looper.prepare, so handler() waits until this thread
     * reaches that point, as HandlerThread.getLooper does.
     */
    class ReceiveDataThread extends Thread {
        ReceiveDataHandler mHandler;

        @Override
        public void run() {
            // Must precede creating the handler, since a Handler built without a looper argument
            // binds to the current thread's looper.
            Looper.prepare();
            synchronized (this) {
                mHandler = new ReceiveDataHandler(this);
                // Wakes any caller blocked in handler().
                notifyAll();
            }
            Looper.loop();
            // Reached only if the looper quits.
            log(ReceiveDataHandler.class.getSimpleName(), "loop: ");
        }

        /**
         * Blocks until run has created the handler; an interrupt is swallowed and the wait
         * continues.
         */
        synchronized ReceiveDataHandler handler() {
            while (mHandler == null) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
            return mHandler;
        }
    }

    /**
     * Same pattern as ReceiveDataThread, for the voice data path.
     */
    class SpeexDataThread extends Thread {
        SpeexDataHandler mHandler;

        @Override
        public void run() {
            Looper.prepare();
            synchronized (this) {
                mHandler = new SpeexDataHandler(this);
                notifyAll();
            }
            Looper.loop();
            log(ReceiveDataHandler.class.getSimpleName(), "loop: ");
        }

        synchronized SpeexDataHandler handler() {
            while (mHandler == null) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
            return mHandler;
        }
    }


    /**
     * Posted Runnables are run by Handler dispatch itself, so this handleMessage adds nothing for
     * them.
     */
    static class ReceiveDataHandler extends Handler {
        private final WeakReference<ReceiveDataThread> mThreadRef;

        ReceiveDataHandler(ReceiveDataThread receiveDataThread) {
            mThreadRef = new WeakReference<>(receiveDataThread);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    static class SpeexDataHandler extends Handler {
        private final WeakReference<SpeexDataThread> mThreadRef;

        SpeexDataHandler(SpeexDataThread speexDataThread) {
            mThreadRef = new WeakReference<>(speexDataThread);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }


}
