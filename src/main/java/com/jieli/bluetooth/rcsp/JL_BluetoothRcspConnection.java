/*
 * Manages a link to one Bluetooth device at a time, choosing the BLE path for LE and dual-mode
 * devices and the SPP path otherwise. mCurrentDevice marks the device being handled and
 * mConnectedDevice the established one, and every callback ignores reports for any other device.
 * On SPP, the final status goes straight to onDeviceConnection. On BLE, a successful link starts a
 * chain of steps on mHandler: service discovery, a check for the expected service and
 * characteristics, then enabling notifications one by one, and finally startCertifying. A failure
 * at any step of that chain disconnects the BLE device.
 */
package com.jieli.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙连接类发现服务，对设备进行前置处理。
 * 在设备接入前，对设备进行接入认证
 */
class JL_BluetoothRcspConnection extends JL_BluetoothRcspBase {

    BluetoothDevice mConnectedDevice;//已连接的设备
    /**
     * Set by connectToDevice before the link is attempted and kept after success; the failure
     * paths reset it to null.
     */
    BluetoothDevice mCurrentDevice;//当前处理连接的设备
    boolean mSpeexModeEnabled = true;//支持SPPEX认证模式？
    /**
     * Shared by every characteristic in the enable chain and reset to 0 only just before the first
     * enable in onBleServiceDiscovery, so the retry limit in onBleNotificationStatus covers the
     * whole chain, not each characteristic.
     */
    private int mBleNotificationCount;//BLE特征值监听失败次数

    public JL_BluetoothRcspConnection(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * 获取已连接的设备
     *
     * @return 蓝牙设备
     */
    public BluetoothDevice getConnectedDevice() {
        return mConnectedDevice;
    }

    /**
     * 断开设备
     *
     * @param device 蓝牙设备
     * @return 0:成功，其他:失败
     */
    public int disconnectFromDevice(@NonNull BluetoothDevice device) {
        synchronized (this) {
            // Only the device currently being handled can be disconnected; any other device
            // returns 113 and no state changes.
            if (!deviceEquals(mCurrentDevice, device))
                return 113;
            synchronized (this) {
                int deviceType = device.getType();
                if (deviceType == BluetoothDevice.DEVICE_TYPE_LE || deviceType == BluetoothDevice.DEVICE_TYPE_DUAL)
                    return disconnectBLEDevice(device);
                else
                    return disconnectSPPDevice(device);
            }
        }
    }

    /**
     * 连接设备
     *
     * @param device 蓝牙设备
     * @return 0:成功，其他:失败
     */
    public int connectToDevice(@NonNull BluetoothDevice device) {
        synchronized (this) {
            synchronized (this) {
                // Refuses a second link: it returns 107 while a device is connected and 112 while
                // another attempt is pending.
                if (mConnectedDevice != null)
                    return 107;
                if (mCurrentDevice != null)
                    return 112;
            }
            mCurrentDevice = device;

            int ret;
            int deviceType = device.getType();
            if (deviceType == BluetoothDevice.DEVICE_TYPE_LE || deviceType == BluetoothDevice.DEVICE_TYPE_DUAL)
                ret = connectBLEDevice(device);
            else
                ret = connectSPPDevice(device);

            // mCurrentDevice is kept for 0 and 107 so that later callbacks still match it; any
            // other code frees the slot for a new attempt.
            if (ret != 0 && 107 != ret)
                mCurrentDevice = null;
            return ret;
        }
    }

    @Override
    public void onSerialCommConnection(BluetoothDevice device, int status) {
        super.onSerialCommConnection(device, status);
        if (mCurrentDevice == null || !deviceEquals(mCurrentDevice, device))
            return;
        // Intermediate CONNECTING reports are ignored, and only the final outcome updates state.
        // On success mCurrentDevice stays set next to mConnectedDevice, so a later connectToDevice
        // returns 107 until a failure report clears both.
        if (CONNECTION_CONNECTING == status)
            return;
        if (status == CONNECTION_OK)
            mConnectedDevice = device;
        else {
            mConnectedDevice = null;
            mCurrentDevice = null;
        }
        onDeviceConnection(device, status);
    }

    @Override
    public void onBleConnection(final BluetoothDevice device, int status) {
        super.onBleConnection(device, status);
        if (mCurrentDevice == null || !deviceEquals(mCurrentDevice, device))
            return;
        if (CONNECTION_CONNECTING == status)
            return;
        // Success is not reported here; it only posts service discovery. Only failures reach
        // onDeviceConnection from this method.
        if (status != CONNECTION_OK) {
            //连接失败
            mConnectedDevice = null;
            mCurrentDevice = null;
            onDeviceConnection(device, status);
        } else {
            //发现服务
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    discoverBLEDeviceServices(device);
                }
            });
        }
    }

    @Override
    public void onBleServiceDiscovery(final BluetoothDevice device, int status, List<BluetoothGattService> services) {
        super.onBleServiceDiscovery(device, status, services);
        if (mCurrentDevice == null || !deviceEquals(mCurrentDevice, device))
            return;

        //检测设备服务
        boolean bServiceFound = false;
        for (BluetoothGattService service : services) {
            // The device passes if at least one service has UUID_SERVICE and all four write,
            // notification and auth characteristics, plus the speex notification when
            // mSpeexModeEnabled is true. With mSpeexModeEnabled false, that last test is skipped.
            if (service.getUuid().equals(UUID_SERVICE)
                    && service.getCharacteristic(UUID_WRITE) != null
                    && service.getCharacteristic(UUID_NOTIFICATION) != null
                    && service.getCharacteristic(UUID_WRITE_AUTH) != null
                    && service.getCharacteristic(UUID_NOTIFICATION_AUTH) != null
                    && (!mSpeexModeEnabled || service.getCharacteristic(UUID_NOTIFICATION_SPEEX) != null)) {
                bServiceFound = true;
            }
        }
        if (!bServiceFound) {
            //与预期的服务不合，则关闭连接
            disconnectBLEDevice(device);
            return;
        }

        //设置特征值监听
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Starts the chain with UUID_NOTIFICATION; each confirmed enable comes back
                // through onBleNotificationStatus, which enables the next characteristic.
                mBleNotificationCount = 0;
                int ret = enableBLEDeviceNotification(device, UUID_SERVICE, UUID_NOTIFICATION);
                if (ret != 0)
                    disconnectBLEDevice(device);
            }
        });
    }

    @Override
    public void onBleNotificationStatus(final BluetoothDevice device, UUID service,
                                        final UUID characteristicUUID, boolean bEnabled) {
        super.onBleNotificationStatus(device, service, characteristicUUID, bEnabled);
        if (mCurrentDevice == null || !device.getAddress().equals(mCurrentDevice.getAddress()))
            return;
        if (!bEnabled) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Post-increment: counts 0 through 4 pass, so a failed enable is retried at
                    // most five times for the whole chain, and the sixth failure disconnects.
                    if (mBleNotificationCount++ < 5) {
                        int ret = enableBLEDeviceNotification(device, UUID_SERVICE, characteristicUUID);
                        if (ret != 0)
                            disconnectBLEDevice(device);
                    } else
                        disconnectBLEDevice(device);
                }
            });
        } else {
            // The enable order is UUID_NOTIFICATION, then UUID_NOTIFICATION_AUTH, then
            // UUID_NOTIFICATION_SPEEX. With speex off, a confirmed auth notification fails the
            // second test and falls into the third, so certification starts right after auth.
            if (UUID_NOTIFICATION.equals(characteristicUUID)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int ret = enableBLEDeviceNotification(device, UUID_SERVICE, UUID_NOTIFICATION_AUTH);
                        if (ret != 0)
                            disconnectBLEDevice(device);
                    }
                });
            } else if (UUID_NOTIFICATION_AUTH.equals(characteristicUUID) && mSpeexModeEnabled) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int ret = enableBLEDeviceNotification(device, UUID_SERVICE, UUID_NOTIFICATION_SPEEX);
                        if (ret != 0)
                            disconnectBLEDevice(device);
                    }
                });
            } else if (!mSpeexModeEnabled || UUID_NOTIFICATION_SPEEX.equals(characteristicUUID)) {
                // Unlike the other steps, this runs directly on the callback thread rather than
                // through mHandler.
                int ret = startCertifying(device);
                if (ret != 0)
                    disconnectBLEDevice(device);
            }
        }
    }

    /**
     * 开始认证设备
     *
     * @param device 蓝牙设备
     */
    int startCertifying(BluetoothDevice device) {
        // onBleNotificationStatus treats any nonzero return as failure and disconnects the device.
        return 109;
    }
}
