/*
 * Provides one no-op handler per Bluetooth event: adapter and scan, bonding and SDP, classic
 * profiles and SPP, then the BLE connection, services, notifications, block size and writes.
 */
package com.jieli.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙事件回调。Every method is empty: a caller overrides the events it needs (and calls super).
 * JL_BluetoothBase dispatches them; statuses are those of JL_BluetoothBase.CONNECTION_*,
 * BluetoothDevice.BOND_* and BluetoothProfile.STATE_*.
 */
public class JL_BluetoothCallback {

    /**
     * JL_BluetoothManager computes bHasBle from the package manager's BLE system feature.
     */
    public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
    }

    public void onDiscoveryStatus(boolean bBle, boolean bStart) {
    }

    /**
     * In JL_BluetoothManager, scanRecord holds the raw advertisement bytes, or null when the scan
     * result has no record.
     */
    public void onDiscovery(BluetoothDevice device, byte[] scanRecord) {
    }

    public void onBondStatus(BluetoothDevice device, int status) {
    }

    public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
    }

    public void onHfpStatus(BluetoothDevice device, int status) {
    }

    public void onA2dpStatus(BluetoothDevice device, int status) {
    }

    public void onSppDataNotification(BluetoothDevice device, byte[] data) {
    }

    public void onSppConnection(BluetoothDevice device, int status) {
    }

    public void onBleConnection(BluetoothDevice device, int status) {
    }

    public void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> services) {
    }

    public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, boolean bEnabled) {
    }

    /**
     * block is the byte count of each BLE write. It comes from the MTU minus 3 or from
     * setBleDataBlockSize.
     */
    public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
    }

    public void onBleDataNotification(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data) {
    }

    /**
     * In JL_BluetoothManager, data is the whole array given to writeDataToBLEDevice, not the block
     * that was written.
     */
    public void onBleWriteStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, int status) {
    }
}
