/*
 * Ties a Bluetooth connection screen to its presenter: the presenter scans, connects and stops,
 * while the view hears about scan start and end, each device found, and each connection stage.
 */
package com.jieli.smartbox.contracts;

import android.bluetooth.BluetoothDevice;

import com.jieli.smartbox.ui.base.BasePresenter;
import com.jieli.smartbox.ui.base.BaseView;

import java.util.List;

public interface ConnectContract {

    interface ConnectionView extends BaseView<ConnectPrester> {

        void onSearchStart();

        /**
         * Receives every device gathered during the scan that just ended.
         */
        void onSearchStop(List<BluetoothDevice> bluetoothDevices);

        void onFound(BluetoothDevice device);

        void onConnecting();

        void onConnectSuccessed();

        void onConnectToHfp();

        void onConnectToA2dp();

        void onConnectFiled();
    }

    interface ConnectPrester extends BasePresenter {
        void startScan();

        void stopScan();

        void connectToDevice(BluetoothDevice device);

        void release();

        void stopConnect();
    }
}
