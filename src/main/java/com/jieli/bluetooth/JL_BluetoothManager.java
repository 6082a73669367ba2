/*
 * Bridges Android Bluetooth APIs to JL_BluetoothBase's on* methods. The constructor registers one
 * receiver for adapter, bond, UUID and profile broadcasts, and requests the A2DP and headset
 * proxies once the adapter is on. BLE links live in mBleLinks and SPP sockets in mSppSockets, both
 * keyed by device address and locked on the map itself. Each BleLink is its own GATT callback and
 * queues its writes. Each SPP socket has one thread that connects, reads and cleans up. Calls
 * return at once with a code, and their outcomes arrive later through callbacks.
 */
package com.jieli.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙管理：drives android.bluetooth (adapter, BLE scan, GATT, SPP, bonding, SDP UUIDs, A2DP/HFP
 * proxies) and reports what happens through JL_BluetoothBase's on* methods.
 * Return codes: 0 started (the outcome follows as a callback), 1 failed, 107 already connected,
 * 112 under way, 113 no such device or link.
 */
public class JL_BluetoothManager extends JL_BluetoothBase {
    private static final String TAG = JL_BluetoothManager.class.getSimpleName();
    /**
     * The serial port service UUID used to open the RFCOMM socket.
     */
    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * The descriptor whose write turns a characteristic's notifications on at the remote device.
     */
    private static final UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /**
     * This and UUID_A2DP_SINK are looked for in the device's cached SDP UUIDs.
     */
    private static final ParcelUuid UUID_HFP = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    private static final ParcelUuid UUID_A2DP_SINK = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    //BLE 默认每包字节数 (MTU 23 - 3)
    private static final int DEFAULT_BLOCK_SIZE = 20;

    /**
     * null when the device has no Bluetooth. isEnabled and enable check for that.
     */
    private final BluetoothAdapter mAdapter;
    /**
     * volatile because it is changed by the scan callback, the handler timeout and the broadcast
     * receiver, as well as by callers.
     */
    private volatile boolean mScanning;
    private BluetoothA2dp mA2dp;
    private BluetoothHeadset mHeadset;
    /**
     * A device has an entry from the connect request until its link closes, so a second connect to
     * the same address is refused. The map is also the lock that guards it.
     */
    private final Map<String, BleLink> mBleLinks = new HashMap<>();
    /**
     * A device has an entry from socket creation until its reading thread ends.
     */
    private final Map<String, BluetoothSocket> mSppSockets = new HashMap<>();

    public JL_BluetoothManager(Context context) {
        super(context);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // Registered for the life of this object. Adapter on and off, bonding, SDP results and
        // profile changes all arrive through mReceiver.
        context.registerReceiver(mReceiver, filter);
        // When the adapter is off, the proxies are requested later, when STATE_ON is broadcast.
        if (isEnabled())
            getProfileProxies();
    }

    /*==================== 适配器与扫描 ====================*/

    public boolean isEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * Turns the adapter on; onAdapterStatus follows when it is on.
     */
    public boolean enable() {
        return mAdapter != null && mAdapter.enable();
    }

    /**
     * Scans for BLE devices for timeout ms: onDiscoveryStatus(true, true), onDiscovery for each
     * advertisement, then onDiscoveryStatus(true, false). A running scan starts over (with no
     * second start report) and runs for the new timeout.
     */
    public int startBLEScan(int timeout) {
        if (!isEnabled())
            return 1;
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner == null)
            return 1;
        // Cancelling the old timeout keeps it from ending the new scan early. Example:
        // startBLEScan(10000), then startBLEScan(5000) four seconds later, ends the scan nine
        // seconds after the first call.
        mHandler.removeCallbacks(mStopScanRunnable);
        if (mScanning) {
            scanner.stopScan(mScanCallback);
        } else {
            mScanning = true;
            onDiscoveryStatus(true, true);
        }
        scanner.startScan(mScanCallback);
        // mHandler comes from JL_BluetoothBase. The scan stops through stopScan when the timeout
        // fires.
        mHandler.postDelayed(mStopScanRunnable, timeout);
        return 0;
    }

    public void stopScan() {
        mHandler.removeCallbacks(mStopScanRunnable);
        // When no scan runs, this only clears a pending timeout and reports nothing.
        if (!mScanning)
            return;
        mScanning = false;
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner != null)
            scanner.stopScan(mScanCallback);
        onDiscoveryStatus(true, false);
    }

    public boolean isScanning() {
        return mScanning;
    }

    private final Runnable mStopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            onDiscovery(result.getDevice(), record != null ? record.getBytes() : null);
        }

        @Override
        public void onScanFailed(int errorCode) {
            log(TAG, "onScanFailed: " + errorCode);
            // The pending timeout is left in place. When it fires, stopScan finds mScanning false
            // and returns.
            mScanning = false;
            onDiscoveryStatus(true, false);
        }
    };

    /*==================== 设备与经典蓝牙 ====================*/

    public BluetoothDevice getRemoteDevice(String address) {
        // Invalid addresses give null. checkBluetoothAddress accepts only the upper-case colon
        // form, such as "00:11:22:AA:BB:CC".
        if (mAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address))
            return null;
        return mAdapter.getRemoteDevice(address);
    }

    /**
     * BLE 地址与经典蓝牙地址互换: the two addresses of the speaker differ in the top two bits of the
     * first octet, so the same call maps either one to the other.
     */
    public String exchangeBluetoothAddress(String address) {
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address))
            return null;
        // Example: "C4:11:22:33:44:55" gives 0xC4 ^ 0xC0 = 0x04, so the result is
        // "04:11:22:33:44:55", and the same call maps it back to "C4".
        return String.format("%02X", Integer.parseInt(address.substring(0, 2), 16) ^ 0xC0) + address.substring(2);
    }

    public boolean isPaired(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * Starts bonding; onBondStatus follows.
     */
    public boolean pair(BluetoothDevice device) {
        // false when the device is null or bonding could not be started.
        return device != null && device.createBond();
    }

    public boolean deviceHasHfp(BluetoothDevice device) {
        return hasUuid(device, UUID_HFP);
    }

    public boolean deviceHasA2dp(BluetoothDevice device) {
        return hasUuid(device, UUID_A2DP_SINK);
    }

    private static boolean hasUuid(BluetoothDevice device, ParcelUuid uuid) {
        // getUuids returns the UUIDs cached from an earlier SDP lookup. Before any lookup it can
        // be null, which gives false.
        ParcelUuid[] uuids = device != null ? device.getUuids() : null;
        return uuids != null && Arrays.asList(uuids).contains(uuid);
    }

    /**
     * Connects the hands-free profile; onHfpStatus follows.
     */
    public boolean connectByHfp(BluetoothDevice device) {
        return callProfile(mHeadset, "connect", device);
    }

    /**
     * Connects the A2DP profile; onA2dpStatus follows.
     */
    public boolean connectByA2dp(BluetoothDevice device) {
        return callProfile(mA2dp, "connect", device);
    }

    public boolean isConnectedByProfile(BluetoothDevice device) {
        if (device == null)
            return false;
        return (mA2dp != null && mA2dp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED)
                || (mHeadset != null && mHeadset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED);
    }

    public void disconnectFromProfiles(BluetoothDevice device) {
        callProfile(mA2dp, "disconnect", device);
        callProfile(mHeadset, "disconnect", device);
    }

    //connect/disconnect of a profile proxy are hidden APIs
    private boolean callProfile(BluetoothProfile proxy, String method, BluetoothDevice device) {
        // Returns false until the matching proxy has arrived in mProfileListener.
        if (proxy == null || device == null)
            return false;
        try {
            // The public method is found by name and called by reflection. Any exception, such as
            // a missing method, is logged and gives false.
            return (Boolean) proxy.getClass().getMethod(method, BluetoothDevice.class).invoke(proxy, device);
        } catch (Exception e) {
            log(TAG, method + " failed: " + e);
            return false;
        }
    }

    /**
     * getProfileProxy answers asynchronously through mProfileListener. The null checks keep a
     * proxy already held from being requested again.
     */
    private void getProfileProxies() {
        if (mA2dp == null)
            mAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.A2DP);
        if (mHeadset == null)
            mAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
    }

    private final BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP)
                mA2dp = (BluetoothA2dp) proxy;
            else if (profile == BluetoothProfile.HEADSET)
                mHeadset = (BluetoothHeadset) proxy;
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Once a proxy is gone its field is null, so profile calls return false until a new
            // proxy arrives.
            if (profile == BluetoothProfile.A2DP)
                mA2dp = null;
            else if (profile == BluetoothProfile.HEADSET)
                mHeadset = null;
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // null for adapter-state broadcasts, which carry no device.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                boolean hasBle = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                if (state == BluetoothAdapter.STATE_ON) {
                    getProfileProxies();
                    onAdapterStatus(true, hasBle);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // Only the flag is cleared here. No onDiscoveryStatus(true, false) is sent for
                    // a scan cut off when the adapter turns off.
                    mScanning = false;
                    onAdapterStatus(false, hasBle);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // BOND_NONE is used when the extra is missing.
                onBondStatus(device, intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
            } else if (BluetoothDevice.ACTION_UUID.equals(action)) {
                Parcelable[] found = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                // The extra comes as Parcelable[], so each item is cast into a ParcelUuid[]. A
                // missing extra passes null on.
                ParcelUuid[] uuids = null;
                if (found != null) {
                    uuids = new ParcelUuid[found.length];
                    for (int i = 0; i < found.length; i++)
                        uuids[i] = (ParcelUuid) found[i];
                }
                onDeviceUuidsDiscovery(device, uuids);
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                onA2dpStatus(device, intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                onHfpStatus(device, intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
            }
        }
    };

    /*==================== BLE ====================*/

    /**
     * Connects GATT; onBleConnection follows (3 at once, then 0, or 1 when it fails).
     */
    public int connectBLEDevice(BluetoothDevice device) {
        if (device == null)
            return 113;
        if (!isEnabled())
            return 1;
        BleLink link;
        // The lookup and the insert share one lock, so two calls for one address cannot both
        // create a link. A later call gets 112 while connecting and 107 once connected.
        synchronized (mBleLinks) {
            link = mBleLinks.get(device.getAddress());
            if (link != null)
                return link.connected ? 107 : 112;
            link = new BleLink(device);
            mBleLinks.put(device.getAddress(), link);
        }
        // CONNECTING is reported before connectGatt, so it always comes before the connection
        // outcome.
        onBleConnection(device, CONNECTION_CONNECTING);
        // From M on, TRANSPORT_LE makes a dual-mode device connect over LE. autoConnect false asks
        // for a direct connection.
        BluetoothGatt gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? device.connectGatt(mContext, false, link, BluetoothDevice.TRANSPORT_LE)
                : device.connectGatt(mContext, false, link);
        if (gatt == null) {
            // The entry is dropped so a later connect can try again. This path returns 1 and sends
            // no further onBleConnection.
            synchronized (mBleLinks) {
                mBleLinks.remove(device.getAddress());
            }
            return 1;
        }
        // The callback may run before this assignment, so onConnectionStateChange fills in gatt
        // itself when it is still null.
        link.gatt = gatt;
        return 0;
    }

    /**
     * onBleConnection(2) follows for a connected link; one still connecting ends at once with 1.
     */
    public int disconnectBLEDevice(BluetoothDevice device) {
        BleLink link = link(device);
        if (link == null || link.gatt == null)
            return 113;
        // A connected link closes through onConnectionStateChange, which gives closed(true) and
        // CONNECTION_DISCONNECT. A link still connecting is closed here at once with
        // CONNECTION_FAILED.
        if (link.connected) {
            link.gatt.disconnect();
        } else {
            link.gatt.close();
            link.closed(false);
        }
        return 0;
    }

    public BluetoothDevice getConnectedBLEDevice() {
        synchronized (mBleLinks) {
            // Returns the first connected link in HashMap order, which is unspecified when several
            // links are connected.
            for (BleLink link : mBleLinks.values()) {
                if (link.connected)
                    return link.device;
            }
        }
        return null;
    }

    public int discoverBLEDeviceServices(BluetoothDevice device) {
        BleLink link = link(device);
        if (link == null || !link.connected)
            return 113;
        // The services arrive in onServicesDiscovered, as onBleServiceDiscovery.
        return link.gatt.discoverServices() ? 0 : 1;
    }

    /**
     * Enables notifications of one characteristic; onBleNotificationStatus follows.
     */
    public int enableBLEDeviceNotification(BluetoothDevice device, UUID service, UUID characteristic) {
        BleLink link = link(device);
        // Lookup works only after service discovery has filled the GATT's services. Until then the
        // result is 113.
        BluetoothGattCharacteristic c = link != null ? link.characteristic(service, characteristic) : null;
        if (c == null)
            return 113;
        BluetoothGattDescriptor cccd = c.getDescriptor(UUID_CCCD);
        // Both steps are needed: setCharacteristicNotification enables delivery locally, and the
        // CCCD write asks the device to send notifications.
        if (cccd == null || !link.gatt.setCharacteristicNotification(c, true))
            return 1;
        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return link.gatt.writeDescriptor(cccd) ? 0 : 1;
    }

    /**
     * Queues data for one characteristic, cut into blocks of the link's block size; the outcome
     * follows as onBleWriteStatus once the last block is written (or one fails).
     */
    public int writeDataToBLEDevice(BluetoothDevice device, UUID service, UUID characteristic, byte[] data) {
        BleLink link = link(device);
        BluetoothGattCharacteristic c = link != null ? link.characteristic(service, characteristic) : null;
        if (c == null || data == null)
            return 113;
        synchronized (link) {
            // Example: 45 bytes with block 20 become blocks 0-19, 20-39 and 40-44, and only the
            // third is marked last.
            for (int i = 0; i < data.length; i += link.block) {
                int end = Math.min(data.length, i + link.block);
                // Every block keeps the same data array. It groups the blocks of one call and is
                // what gets reported back.
                link.writes.add(new Block(c, Arrays.copyOfRange(data, i, end), data, end == data.length));
            }
        }
        // Starts the first block unless a write is already in flight. The rest are started from
        // onCharacteristicWrite.
        link.pump();
        return 0;
    }

    public int setBleDataBlockSize(BluetoothDevice device, int size) {
        BleLink link = link(device);
        if (link == null || size <= 0)
            return 113;
        // Only later calls to writeDataToBLEDevice use the new size; blocks already queued keep
        // theirs. No MTU exchange is made, and GATT_SUCCESS is always reported.
        link.block = size;
        onBleDataBlockChanged(device, size, BluetoothGatt.GATT_SUCCESS);
        return 0;
    }

    private BleLink link(BluetoothDevice device) {
        if (device == null)
            return null;
        synchronized (mBleLinks) {
            return mBleLinks.get(device.getAddress());
        }
    }

    //一块待写数据
    private static class Block {
        final BluetoothGattCharacteristic characteristic;
        final byte[] value;
        final byte[] data;
        final boolean last;

        Block(BluetoothGattCharacteristic characteristic, byte[] value, byte[] data, boolean last) {
            this.characteristic = characteristic;
            this.value = value;
            this.data = data;
            this.last = last;
        }
    }

    //一条 GATT 链路: GATT runs one write at a time, so the blocks wait in a queue
    private class BleLink extends BluetoothGattCallback {
        final BluetoothDevice device;
        /**
         * volatile because connectBLEDevice and the GATT callback thread both set it.
         */
        volatile BluetoothGatt gatt;
        volatile boolean connected;
        /**
         * Starts at 20 and changes through onMtuChanged or setBleDataBlockSize.
         */
        volatile int block = DEFAULT_BLOCK_SIZE;
        /**
         * The head of the queue is the block in flight while writing is true. writes and writing
         * are guarded by this link's lock.
         */
        final LinkedList<Block> writes = new LinkedList<>();
        boolean writing;

        BleLink(BluetoothDevice device) {
            this.device = device;
        }

        BluetoothGattCharacteristic characteristic(UUID service, UUID characteristic) {
            BluetoothGattService s = gatt != null ? gatt.getService(service) : null;
            return s != null ? s.getCharacteristic(characteristic) : null;
        }

        void pump() {
            Block next;
            synchronized (this) {
                if (writing || writes.isEmpty())
                    return;
                writing = true;
                // peek leaves the block at the head until its write callback removes it.
                next = writes.peek();
            }
            next.characteristic.setValue(next.value);
            // When the write cannot start, it is handled as a failed callback so the queue still
            // moves on.
            if (!gatt.writeCharacteristic(next.characteristic))
                onCharacteristicWrite(gatt, next.characteristic, BluetoothGatt.GATT_FAILURE);
        }

        void closed(boolean wasConnected) {
            // The entry is removed only if it is still this link, so a newer link for the same
            // address is kept.
            synchronized (mBleLinks) {
                if (mBleLinks.get(device.getAddress()) == this)
                    mBleLinks.remove(device.getAddress());
            }
            synchronized (this) {
                // Queued writes are dropped without any onBleWriteStatus.
                writes.clear();
                writing = false;
            }
            connected = false;
            onBleConnection(device, wasConnected ? CONNECTION_DISCONNECT : CONNECTION_FAILED);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Covers a callback that arrives before connectGatt has returned.
            if (gatt == null)
                gatt = g;
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                onBleConnection(device, CONNECTION_OK);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                g.close();
                closed(connected);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            onBleServiceDiscovery(device, status, g.getServices());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic c = descriptor.getCharacteristic();
            // Only CCCD writes are reported. The enabled flag is true when that write succeeded.
            if (UUID_CCCD.equals(descriptor.getUuid()))
                onBleNotificationStatus(device, c.getService().getUuid(), c.getUuid(), status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            // The value is copied so the handler holds its own array. A null value is sent as an
            // empty array.
            onBleDataNotification(device, c.getService().getUuid(), c.getUuid(), value != null ? value.clone() : new byte[0]);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            Block done;
            synchronized (this) {
                writing = false;
                done = writes.poll();
                //一块失败则整包失败
                while (done != null && status != BluetoothGatt.GATT_SUCCESS && !writes.isEmpty() && writes.peek().data == done.data)
                    writes.poll();
            }
            // Success is reported once, at the last block. A failure is reported once, at the
            // block that failed.
            if (done != null && (done.last || status != BluetoothGatt.GATT_SUCCESS))
                onBleWriteStatus(device, c.getService().getUuid(), c.getUuid(), done.data, status);
            // Starts the next queued block, if any.
            pump();
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS)
                block = mtu - 3;
            // Also reported on failure, with the block size unchanged.
            onBleDataBlockChanged(device, block, status);
        }
    }

    /*==================== SPP ====================*/

    /**
     * Opens an RFCOMM link to the serial port service; onSppConnection follows, and the data that
     * arrives as onSppDataNotification.
     */
    public int connectSPPDevice(final BluetoothDevice device) {
        if (device == null)
            return 113;
        if (!isEnabled())
            return 1;
        final String address = device.getAddress();
        final BluetoothSocket socket;
        // The check, socket creation and insert share one lock, so a second call gets 107 even
        // while the first is still connecting.
        synchronized (mSppSockets) {
            if (mSppSockets.containsKey(address))
                return 107;
            try {
                socket = device.createRfcommSocketToServiceRecord(UUID_SPP);
            } catch (IOException e) {
                return 1;
            }
            mSppSockets.put(address, socket);
        }
        // Reported before the thread starts, so it comes before the outcome.
        onSerialCommConnection(device, CONNECTION_CONNECTING);
        new Thread("SPP " + address) {
            @Override
            public void run() {
                boolean connected = false;
                try {
                    // Discovery is cancelled first because a running discovery slows connection
                    // setup.
                    mAdapter.cancelDiscovery();
                    // Blocks this thread until the link is up or fails.
                    socket.connect();
                    connected = true;
                    onSerialCommConnection(device, CONNECTION_OK);
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    // read blocks until data arrives. Each chunk is copied because the buffer is
                    // reused. The loop ends at end of stream, or with an exception when the socket
                    // is closed.
                    while ((n = in.read(buffer)) > 0)
                        onSerialCommDataNotification(device, Arrays.copyOf(buffer, n));
                } catch (IOException e) {
                    log(TAG, "SPP " + address + ": " + e);
                }
                // Runs however the loop ended. The entry is removed so a new connect to this
                // device can start.
                synchronized (mSppSockets) {
                    mSppSockets.remove(address);
                }
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                // connected tells a dropped link, reported as DISCONNECT, from one that never
                // opened, reported as FAILED.
                onSerialCommConnection(device, connected ? CONNECTION_DISCONNECT : CONNECTION_FAILED);
            }
        }.start();
        return 0;
    }

    private BluetoothSocket sppSocket(BluetoothDevice device) {
        synchronized (mSppSockets) {
            return device != null ? mSppSockets.get(device.getAddress()) : null;
        }
    }

    public int disconnectSPPDevice(BluetoothDevice device) {
        BluetoothSocket socket = sppSocket(device);
        if (socket == null)
            return 113;
        try {
            socket.close();//the reading thread then reports the end
        } catch (IOException e) {
            return 1;
        }
        return 0;
    }

    public int writeDataToSppDevice(BluetoothDevice device, byte[] data) {
        BluetoothSocket socket = sppSocket(device);
        if (socket == null)
            return 113;
        try {
            // Writes on the caller's thread, with no queue and no splitting of the data.
            socket.getOutputStream().write(data);
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }
}
