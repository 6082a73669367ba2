/*
 * Scans for and connects to a Bluetooth device through JL_BluetoothRcsp, reporting each stage to a
 * ConnectionView. The constructor binds itself to the view and registers one callback object that
 * drives everything else. startScan turns the adapter on if needed, and onAdapterStatus starts the
 * scan once it is on. After the link connects, the device address is mapped to a classic-Bluetooth
 * device (breDevice) and setup commands are sent. Pairing and SDP UUID discovery through
 * startConnectByBreProfiles then lead to an HFP or A2DP profile connection. connectToDevice,
 * stopConnect and onConnection share isConnecting and connectCount to retry a dropped attempt up
 * to twice.
 */
package com.jieli.smartbox.presenters;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.contracts.ConnectContract;
import com.jieli.smartbox.util.Constant;
import com.jieli.smartbox.util.Logcat;

import java.util.ArrayList;
import java.util.List;

public class ConnectPresenter implements ConnectContract.ConnectPrester {
    private String tag = getClass().getSimpleName();
    /**
     * bleDevice is the device the link connected over; breDevice is the classic device mapped from
     * its address, or the device given to startConnectByBreProfiles.
     */
    private BluetoothDevice bleDevice;
    private BluetoothDevice breDevice;

    /**
     * Devices found in the current scan, cleared by startScan and kept free of duplicates by
     * onDiscovery.
     */
    private List<BluetoothDevice> bluetoothDevices;

    public JL_BluetoothRcsp mJLBluetoothRcsp;
    private ConnectContract.ConnectionView connectionView;

    /**
     * Retries made for the current attempt; reset on a new attempt, on success and by stopConnect.
     */
    private int connectCount = 0;

    /**
     * Set just before fetchUuidsWithSdp, so only UUID results that follow this request trigger a
     * profile connection; onDeviceUuidsDiscovery clears it on the first result.
     */
    private boolean isRequestUuid = false;


    public ConnectPresenter(ConnectContract.ConnectionView connectionView, Context context) {
        this.connectionView = connectionView;
        connectionView.setmPresenter(this);
        mJLBluetoothRcsp = JL_BluetoothRcsp.instantiate(context);
        // Registration happens here at construction, and release undoes it.
        start();
    }

    @Override
    public void start() {
        mJLBluetoothRcsp.registerBluetoothCallback(mJL_BluetoothRcspCallback);
        // The list is created here, so startScan and onDiscovery depend on start having run, which
        // the constructor ensures.
        bluetoothDevices = new ArrayList<>();
    }


    @Override
    public void startScan() {
        Logcat.e(tag, "startScan");
        bluetoothDevices.clear();
        // With the adapter off this only enables it; the scan begins later, when onAdapterStatus
        // reports it enabled.
        if (!mJLBluetoothRcsp.isEnabled()) {
            mJLBluetoothRcsp.enable();
        } else {
            mJLBluetoothRcsp.startBLEScan(Constant.SCAN_TIME_OUT);
        }
    }

    @Override
    public void stopScan() {
        mJLBluetoothRcsp.stopScan();
    }


    @Override
    public void connectToDevice(BluetoothDevice device) {
        // A return of 0 begins a fresh attempt, resetting retries and setting isConnecting. 112
        // only reports connecting and leaves the retry state alone. 107 is reported as success,
        // and any other code as failure.
        int ret = mJLBluetoothRcsp.connectToDevice(device);
        Logcat.e(tag, "connectToDevice  ret=" + ret);
        if (ret == 0) {
            connectCount = 0;
            connectionView.onConnecting();
            isConnecting = true;
        } else if (112 == ret) {
            connectionView.onConnecting();
        } else if (ret == 107) {
            connectionView.onConnectSuccessed();
        } else {
            connectionView.onConnectFiled();
        }

    }

    @Override
    public void release() {
        // Stops a running scan and unregisters the callback, after which the view gets no further
        // events from this presenter.
        if (mJLBluetoothRcsp != null) {
            if (mJLBluetoothRcsp.isScanning()) {
                mJLBluetoothRcsp.stopScan();
            }
            mJLBluetoothRcsp.unregisterBluetoothCallback(mJL_BluetoothRcspCallback);
        }
    }

    @Override
    public void stopConnect() {
        // With isConnecting cleared, the next lost connection is not retried.
        isConnecting = false;
        connectCount = 0;
    }

    private JL_BluetoothRcspCallback mJL_BluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
            super.onAdapterStatus(bEnabled, bHasBle);
            if (bEnabled) {
                startScan();
            }
        }

        @Override
        public void onDiscovery(BluetoothDevice device, byte[] scan_record) {
            super.onDiscovery(device, scan_record);
            // Discoveries without a scan record are ignored; contains matches devices by address.
            if (scan_record != null && !bluetoothDevices.contains(device)) {
                bluetoothDevices.add(device);
                connectionView.onFound(device);
            }
        }

        @Override
        public void onDiscoveryStatus(boolean bBle, boolean bStart) {
            super.onDiscoveryStatus(bBle, bStart);
            Logcat.e(tag, "onDiscoveryStatus  " + bStart + "  " + Thread.currentThread().getName());

            if (bStart) {
                connectionView.onSearchStart();
            } else {
                // The end of a scan reaches the view only while no BLE device is connected.
                if (mJLBluetoothRcsp.getConnectedBLEDevice() == null)
                    connectionView.onSearchStop(bluetoothDevices);
            }
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // status 0: connected; 1 or 2: connection lost or failed
            if (status == 0) {
                // The command is sent on every successful connection; if its response code is 5 it
                // is sent once more with no response handler, so a second 5 is not retried.
                final byte[] cmdData = new byte[]{(byte) 0xa8, 2};
                mJLBluetoothRcsp.sendCommandToDevice(cmdData, new JL_BluetoothRcspRespond() {
                    @Override
                    public void onRespond(int ret, int status) {
                        super.onRespond(ret, status);
                        if (ret == 5) {
                            mJLBluetoothRcsp.sendCommandToDevice(cmdData, null);
                        } else if (ret == 0) {
                            Logcat.e(tag, "--------send a8 ok-------");
                        } else if (ret == 1) {
                            Logcat.e(tag, "--------send a8 FAILED-------");
                        }
                    }
                });
            }
            super.onConnection(device, status);
            Logcat.e(tag, "onConnection--" + status);
            if (status == 0 && mJLBluetoothRcsp.isEnabled()) {
                // A null device returns here, after the command above has already gone out.
                if (device == null) return;
                bleDevice = device;
                String breAddress = mJLBluetoothRcsp.exchangeBluetoothAddress(bleDevice.getAddress());
                breDevice = mJLBluetoothRcsp.getRemoteDevice(breAddress);
                connectCount = 0;
                isConnecting = false;
                connectionView.onConnectSuccessed();
                // The view hears of success before the setup commands start.
                startJLBluetoothRcsp();
            } else if (status == 1 || status == 2) {
                // Retries apply only to an attempt started by connectToDevice. From connectCount
                // 0, the first drop retries with the count at 1, the second at 2, and the third
                // reports failure. Drops outside an attempt just reset the state.
                if (isConnecting && mJLBluetoothRcsp.isEnabled()) {
                    if (connectCount < 2) {
                        connectCount++;
                        Logcat.e(tag, "onConnection---------" + connectCount);
                        mJLBluetoothRcsp.connectToDevice(device);
                    } else {
                        isConnecting = false;
                        connectionView.onConnectFiled();
                    }
                } else {
                    isConnecting = false;
                    connectCount = 0;
                }
            }
            Logcat.e(tag, "onConnection--------=" + status);

        }

        @Override
        public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
            super.onDeviceUuidsDiscovery(device, uuids);
            Logcat.e(tag, "onDeviceUuidsDiscovery--------000");
            // UUID results that arrive unrequested, or for another device, are ignored; HFP is
            // preferred over A2DP.
            if (isRequestUuid) {
                isRequestUuid = false;
                if (device != null && breDevice != null && JL_BluetoothRcsp.deviceEquals(device, breDevice)) {
                    if (mJLBluetoothRcsp.deviceHasHfp(breDevice)) {
                        mJLBluetoothRcsp.connectByHfp(breDevice);
                    } else if (mJLBluetoothRcsp.deviceHasA2dp(breDevice)) {
                        mJLBluetoothRcsp.connectByA2dp(breDevice);
                    }
                }
            }

        }

        @Override
        public void onBondStatus(BluetoothDevice device, int bondStatus) {
            super.onBondStatus(device, bondStatus);
            Logcat.e(tag, "onBondStatus--------" + bondStatus);
            // Bond changes for other devices are ignored; once breDevice is bonded,
            // startConnectByBreProfiles resumes the profile connection.
            if (!JL_BluetoothRcsp.deviceEquals(device, breDevice)) {
                Logcat.e(tag, "onBondStatus--------11111");
                return;

            } else {
                if (BluetoothDevice.BOND_BONDED == bondStatus) {
                    startConnectByBreProfiles(device);
                }
                Logcat.e(tag, "onBondStatus--------=");
            }


        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int status) {
            super.onHfpStatus(device, status);
            Logcat.e(tag, "onHfpStatus: " + (device != null ? device.getAddress() : "") + "status:" + status);
            // Devices without HFP are skipped. For breDevice only the connecting state reaches the
            // view; other states are just logged.
            if (!mJLBluetoothRcsp.deviceHasHfp(device)) {
                Logcat.e(tag, "onHfpStatus: -------1111");
                return;
            } else if (JL_BluetoothRcsp.deviceEquals(device, breDevice)) {
                if (BluetoothProfile.STATE_CONNECTED != status) {
                    if (BluetoothProfile.STATE_CONNECTING == status) {
                        connectionView.onConnectToHfp();
                    }
                }
                Logcat.e(tag, "onHfpStatus: -------");
            }

        }

        @Override
        public void onA2dpStatus(BluetoothDevice device, int status) {
            super.onA2dpStatus(device, status);
            // Any A2DP disconnect, for any device, pauses the app's music player before the checks
            // below.
            if(status==BluetoothProfile.STATE_DISCONNECTED){
                MainApplication.getApplication().getJL_MusicPlayer().pause();
            }
            // Devices with HFP return here. An A2DP-only breDevice gets a BLE data block size of
            // 20 on bleDevice when connected, and the view is told when it disconnects.
            if (mJLBluetoothRcsp.deviceHasHfp(device)) {
                Logcat.e(tag, "onA2dpStatus:1111111 " + device.getAddress() + "status:" + status);
                return;
            } else if (mJLBluetoothRcsp.deviceHasA2dp(device) && JL_BluetoothRcsp.deviceEquals(device, breDevice)) {
                if (BluetoothProfile.STATE_CONNECTED == status) {
                    if (bleDevice != null) {
                        mJLBluetoothRcsp.setBleDataBlockSize(bleDevice, 20);
                        Logcat.e(tag, "onHfpStatus: setBleDataBlockSize " + device.getAddress() + "status:" + status);

                    }
                } else if (BluetoothProfile.STATE_DISCONNECTED == status) {
                    connectionView.onConnectToA2dp();
                }
                Logcat.e(tag, "onA2dpStatus:2222222 " + device.getAddress() + "status:" + status);

            }
        }
    };

    /**
     * A BLE device is remapped to its classic counterpart and also kept as bleDevice. An unpaired
     * device is paired, and onBondStatus calls back here once it is bonded. A paired one has its
     * UUIDs fetched, and onDeviceUuidsDiscovery finishes the profile connection.
     */
    public void startConnectByBreProfiles(BluetoothDevice device) {
        breDevice = device;
        if (JL_BluetoothRcsp.isBleDevice(device)) {
            bleDevice = device;
            String breAddress = mJLBluetoothRcsp.exchangeBluetoothAddress(bleDevice.getAddress());
            breDevice = mJLBluetoothRcsp.getRemoteDevice(breAddress);
        }
        if (!mJLBluetoothRcsp.isPaired(breDevice)) {
            mJLBluetoothRcsp.pair(breDevice);
        } else {
            isRequestUuid = true;
            breDevice.fetchUuidsWithSdp();
        }
    }

    /**
     * True from a connectToDevice that returned 0 until success, final failure or stopConnect.
     */
    private boolean isConnecting;

    /**
     * Three single-byte commands run in a chain. The second is sent from the first's response
     * handler whatever its code. After the second's data response, the inquire interval is set to
     * 500 and the third is sent only if breDevice has no profile connection yet.
     */
    private void startJLBluetoothRcsp() {
        mJLBluetoothRcsp.sendCommandToDevice(new byte[]{(byte) 0x80}, new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int ret, int status) {
                super.onRespond(ret, status);
                mJLBluetoothRcsp.sendCommandToDevice(new byte[]{(byte) 0x85}, new JL_BluetoothRcspRespond() {
                    @Override
                    public void onRespond(byte[] data) {
                        super.onRespond(data);
                        mJLBluetoothRcsp.setDeviceInquireTimeInterval(500);
                        if (!mJLBluetoothRcsp.isConnectedByProfile(breDevice)) {
                            mJLBluetoothRcsp.sendCommandToDevice(new byte[]{(byte) 0XA5}, null);
                        }

                    }
                });
            }
        });

    }


}
