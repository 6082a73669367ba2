/*
 * Keeps a list of JL_BluetoothCallback listeners and passes each Bluetooth event to every one of
 * them, in registration order. Most event methods post a Runnable to a Handler made in the
 * constructor, so listeners run later on that Handler's looper thread. Serial data, BLE data and
 * BLE write status are instead delivered at once on the calling thread. Registration and every
 * dispatch share the same list. Logging through log() is switched on or off by mLogStatus.
 */
package com.jieli.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

//基础CallBack
class JL_BluetoothBase extends JL_BluetoothError {

    public final static int CONNECTION_OK = 0;
    public final static int CONNECTION_FAILED = 1;
    public final static int CONNECTION_DISCONNECT = 2;
    public final static int CONNECTION_CONNECTING = 3;
    private static final String TAG = JL_BluetoothBase.class.getSimpleName();
    Handler mHandler;
    Context mContext;
    /**
     * Zero turns log() off; any non-zero value turns it on.
     */
    int mLogStatus;

    /**
     * Registration rules keep this list free of null and of entries that are equal to one another.
     */
    private List<JL_BluetoothCallback> mCallbackList;

    JL_BluetoothBase(Context context) {
        mLogStatus = 0;
        // new Handler() binds to the constructing thread's Looper and throws if that thread has
        // none, so this object must be built on a thread with a Looper, such as the main thread.
        mHandler = new Handler();
        mCallbackList = new ArrayList<>();
        mContext = context;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void setLogStatus(int status) {
        mLogStatus = status;
    }

    /**
     * When enabled, every message is written at error level, whatever its importance.
     */
    public void log(String tag, String message) {
        if (mLogStatus != 0)
            Log.e(tag, message);
    }

    /**
     * Returns true for LE-only and dual-mode devices; classic-only and unknown types give false.
     */
    public static boolean isBleDevice(@NonNull BluetoothDevice bluetoothDevice) {
        int type = bluetoothDevice.getType();

        return type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_DUAL;
    }

    /**
     * Compares only hardware addresses; a null on either side gives false, even when both are
     * null.
     */
    public static boolean deviceEquals(BluetoothDevice a, BluetoothDevice b) {
        if (a != null && b != null) {
            return a.getAddress().equals(b.getAddress());
        }
        return false;
    }


    /**
     * Returns false for null or for a callback already present by equals, so registering the same
     * listener twice leaves one entry.
     */
    public boolean registerBluetoothCallback(JL_BluetoothCallback callback) {
        log(TAG, "registerBluetoothCallback: " + callback);
        boolean r = false;
        if (callback != null && !mCallbackList.contains(callback)) {
            mCallbackList.add(callback);
            r = true;
        }
        return r;
    }

    /**
     * Returns false when the callback is not in the list; removal uses equals, matching how
     * register checks for duplicates.
     */
    public boolean unregisterBluetoothCallback(JL_BluetoothCallback callback) {
        log(TAG, "unregisterBluetoothCallback: " + callback);
        boolean r = false;
        if (mCallbackList.contains(callback)) {
            mCallbackList.remove(callback);
            r = true;
        }
        return r;
    }

    public void onAdapterStatus(final boolean bEnabled, final boolean bHasBle) {
        // Posting defers delivery to the Handler's thread, so listeners get this event after the
        // caller has returned, in the same order as the other posted events.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                log(TAG, "onAdapterStatus: " + bEnabled + " has BLE: " + bHasBle);
                for (JL_BluetoothCallback callback : mCallbackList) {
                    callback.onAdapterStatus(bEnabled, bHasBle);
                }
            }
        });
    }

    public void onDiscoveryStatus(final boolean bBle, final boolean bStart) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                log(TAG, "onDiscoveryStatus: " + bStart);
                for (JL_BluetoothCallback callback : mCallbackList) {
                    callback.onDiscoveryStatus(bBle, bStart);
                }
            }
        });
    }

    public void onDiscovery(final BluetoothDevice device, final byte[] scanRecord) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Concatenating scanRecord prints the array's identity string, not its bytes.
                log(TAG, "onDiscovery: " + (device != null ? device.getAddress() : "") + " scanRecord: " + scanRecord);
                for (JL_BluetoothCallback callback : mCallbackList) {
                    callback.onDiscovery(device, scanRecord);
                }
            }
        });
    }

    public void onBondStatus(final BluetoothDevice device, final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                log(TAG, "onBondStatus: " + (device != null ? device.getAddress() : "") + " status: " + status);
                for (JL_BluetoothCallback callback : mCallbackList) {
                    callback.onBondStatus(device, status);
                }
            }
        });
    }

    public void onDeviceUuidsDiscovery(final BluetoothDevice device, final ParcelUuid[] uuids) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                log(TAG, "onDeviceUuidsDiscovery: " + (device != null ? device.getAddress() : "null"));
                for (JL_BluetoothCallback callback : mCallbackList) {
                    callback.onDeviceUuidsDiscovery(device, uuids);
                }
            }
        });
    }

    public void onHfpStatus(final BluetoothDevice device, final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                log(TAG, "onHfpStatus: " + (device != null ? device.getAddress() : "null") + " status: " + status);
                for (JL_BluetoothCallback callback : mCallbackList) {
                    callback.onHfpStatus(device, status);
                }
            }
        });
    }

    public void onA2dpStatus(final BluetoothDevice device, final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                log(TAG, "onA2dpStatus: " + (device != null ? device.getAddress() : "null") + " status: " + status);
                for (JL_BluetoothCallback callback : mCallbackList) {
                    callback.onA2dpStatus(device, status);
                }
            }
        });
    }

    public void onSerialCommDataNotification(final BluetoothDevice device, final byte[] data) {
        // 会大量输出
        log(TAG, "onSppDataNotification: " + (device != null ? device.getAddress() : "null"));

        // Runs synchronously on the caller's thread, unlike the posted events, and reaches
        // listeners as onSppDataNotification; a message is logged for each packet when logging is
        // on.
        for (JL_BluetoothCallback callback : mCallbackList) {
            callback.onSppDataNotification(device, data);
        }

    }

    /**
     * Reaches listeners as onSppConnection, posted to the Handler like the other connection
     * events.
     */
    public void onSerialCommConnection(final BluetoothDevice device, final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                log(TAG, "onSppConnection: " + (device != null ? device.getAddress() : "null"));

                for (JL_BluetoothCallback callback : mCallbackList) {
                    callback.onSppConnection(device, status);
                }
            }
        });
    }

    /**
     * Unlike its siblings, this dispatch writes no log line.
     */
    public void onBleConnection(final BluetoothDevice device, final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                for (JL_BluetoothCallback callback : mCallbackList) {
                    callback.onBleConnection(device, status);
                }
            }
        });
    }

    public void onBleServiceDiscovery(final BluetoothDevice device, final int status, final List<BluetoothGattService> services) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Characteristic UUIDs are logged only when discovery succeeded, so services is
                // iterated here only on GATT_SUCCESS; listeners are still told of every status,
                // including failures, and receive the same services list.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    for (BluetoothGattService service :
                            services) {
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic :
                                characteristics) {
                            log(TAG, "onBleServiceDiscovery: " + "\t characteristic UUID:" + characteristic.getUuid().toString());
                        }
                    }
                }

                for (JL_BluetoothCallback callback : mCallbackList) {
                    callback.onBleServiceDiscovery(device, status, services);
                }
            }
        });
    }

    public void onBleNotificationStatus(final BluetoothDevice device, final UUID serviceUUID, final UUID characteristicUUID, final boolean bEnabled) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                log(TAG, "onBleNotificationStatus: " + (device != null ? device.getAddress() : "null") + " status: " + bEnabled);
                for (JL_BluetoothCallback callback : mCallbackList) {
                    callback.onBleNotificationStatus(device, serviceUUID, characteristicUUID, bEnabled);
                }
            }
        });
    }

    /**
     * Passes the new block size and the status unchanged to each listener on the Handler's thread;
     * the log labels the block as the MTU.
     */
    public void onBleDataBlockChanged(final BluetoothDevice device, final int block, final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                log(TAG, "onBleNotificationStatus: " + (device != null ? device.getAddress() : "null") + " mtu: " + block);
                for (JL_BluetoothCallback callback : mCallbackList) {
                    callback.onBleDataBlockChanged(device, block, status);
                }
            }
        });
    }

    public void onBleDataNotification(final BluetoothDevice device, final UUID serviceUUID, final UUID characteristicUUID, final byte[] data) {
        // Dispatched on the calling thread, not through mHandler
        for (JL_BluetoothCallback callback : mCallbackList) {
            // Every listener gets the same array reference, so a listener that changes data
            // affects the listeners after it.
            callback.onBleDataNotification(device, serviceUUID, characteristicUUID, data);
        }
    }

    public void onBleWriteStatus(final BluetoothDevice device, final UUID serviceUUID, final UUID characteristicUUID, final byte[] data, final int status) {
        // Only failed writes are logged; data.toString() is called here, so data must be non-null
        // whenever status is not GATT_SUCCESS.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            log(TAG, "onBleWriteStatus: " + (device != null ? device.getAddress() : "null") + " data: " + (data.toString()) + " status: " + status);
        }

        // Dispatched on the calling thread, not through mHandler
        for (JL_BluetoothCallback callback : mCallbackList) {
            callback.onBleWriteStatus(device, serviceUUID, characteristicUUID, data, status);
        }
    }
}
