/*
 * Base activity that keeps one remembered RCSP device connected. The address lives in the static
 * currentDeviceAdress and in the "current_device" preference, and is reloaded from the preference
 * whenever the field is empty. Creation and adapter-enable events start a presenter scan, and
 * onFound connects when a scanned address matches the preference. A2DP/HFP connections are mapped
 * to their BLE address and connected when that address matches. disconnectBTDeviceActived
 * unregisters the RCSP callback and clears both stores, so no reconnect follows; the
 * ConnectionView callbacks show toasts only when DeviceConnectActivity is not on top.
 */
package com.jieli.smartbox.ui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jieli.bluetooth.CHexConver;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.contracts.ConnectContract;
import com.jieli.smartbox.presenters.ConnectPresenter;
import com.jieli.smartbox.ui.base.BaseActivity;
import com.jieli.smartbox.util.Logcat;
import com.jieli.smartbox.util.PreferencesHelper;

import java.util.List;

public class BtStateActivity extends BaseActivity implements ConnectContract.ConnectionView {
    private ConnectContract.ConnectPrester mPrester;
    /**
     * Static, so every activity extending this class shares one remembered address; an empty
     * string means no device is remembered.
     */
    protected static String currentDeviceAdress;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrester = new ConnectPresenter(this,getApplicationContext());
        // The preference is read only when the field is empty, so a non-empty value already set by
        // another instance or by onConnection is kept.
        if(TextUtils.isEmpty(currentDeviceAdress)) {
            SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(getApplicationContext());
            currentDeviceAdress = sharedPreferences.getString("current_device", "");
        }

        // Reconnect on creation: scan only when no BLE device is connected, an address is
        // remembered and the adapter is on; the match is connected in onFound.
        if(mJL_BluetoothRcsp.getConnectedBLEDevice()==null&&!TextUtils.isEmpty(currentDeviceAdress)&&mJL_BluetoothRcsp.isEnabled()){
            mPrester.startScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, and removed only in onDestroy or disconnectBTDeviceActived.
        mJL_BluetoothRcsp.registerBluetoothCallback(mJl_bluetoothRcspCallback);
        if(TextUtils.isEmpty(currentDeviceAdress)) {
            SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(getApplicationContext());
            currentDeviceAdress = sharedPreferences.getString("current_device", "");
        }
        // Enabling runs on a new thread; once the adapter reports enabled, onAdapterStatus starts
        // a scan.
        if(!mJL_BluetoothRcsp.isEnabled()){//蓝牙没打开
            new Thread() {
                public void run() {
                    mJL_BluetoothRcsp.enable();
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is removed before the presenter is released, so the callbacks below stop
        // using it first.
        mJL_BluetoothRcsp.unregisterBluetoothCallback(mJl_bluetoothRcspCallback);
        mPrester.release();
        super.onDestroy();
    }


    private JL_BluetoothRcspCallback mJl_bluetoothRcspCallback = new JL_BluetoothRcspCallback(){
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Status 0 stores the connected address in both the static field and the preference.
            // Status 2 with no connected device shows a toast and then reconnects straight to the
            // remembered address, with no scan, if one exists and the adapter is on.
            if(status==0){
                currentDeviceAdress=mJL_BluetoothRcsp.getConnectedDevice().getAddress();
                PreferencesHelper.putStringValue(MainApplication.getApplication(),"current_device",device.getAddress());
            }else if(mJL_BluetoothRcsp.getConnectedDevice()==null&&status==2){
                Toast.makeText(BtStateActivity.this, "蓝牙设备连接已断开", Toast.LENGTH_SHORT).show();
                if(!TextUtils.isEmpty(currentDeviceAdress)&&mJL_BluetoothRcsp.isEnabled()) {
                    Logcat.e(tag,"-------蓝牙重连------");
                    mPrester.connectToDevice(mJL_BluetoothRcsp.getRemoteDevice(currentDeviceAdress));
                }
            }


        }

        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
            super.onAdapterStatus(bEnabled, bHasBle);
            // Disabling only shows a toast. Enabling always starts a scan, even with no remembered
            // address; in that case onFound matches nothing, because the preference value is
            // empty.
            if (!bEnabled) {
                Toast.makeText(BtStateActivity.this, "蓝牙设备已关闭", Toast.LENGTH_SHORT).show();

            }else{
                mPrester.startScan();
            }
            Logcat.e(tag,"蓝牙设备状态="+bEnabled);
        }

        @Override
        public void onA2dpStatus(BluetoothDevice device, int status) {
            super.onA2dpStatus(device, status);
            Logcat.e(tag,"onA2dpStatus: "+(device!=null?device.getAddress():"") + " status: "+status);
            // Only a change to STATE_CONNECTED triggers the BLE connect; any other state is just
            // logged.
            if (status == BluetoothProfile.STATE_CONNECTED)
                connectBleWhenBreConnected(device);

        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int status) {
            super.onHfpStatus(device, status);
            Logcat.e(tag,"onHfpStatus: "+(device!=null?device.getAddress():"") + " status: "+status);
            if (status == BluetoothProfile.STATE_CONNECTED) {
                connectBleWhenBreConnected(device);
            }

        }

        @Override
        public boolean onDeviceCommand(byte[] command, byte[] status) {
            // An empty command array goes straight to the superclass. When the first byte, read
            // unsigned, is 0xA5 and an RCSP device is connected, the presenter connects that
            // device's classic profiles; the superclass result is returned in every case.
            if (command.length > 0) {
                Logcat.e(tag,"command="+CHexConver.byteToHexString(command[0]));
                if (((command[0] & 0xFF) == 0xA5) && (mJL_BluetoothRcsp.getConnectedDevice() != null))  {
                    ((ConnectPresenter)mPrester).startConnectByBreProfiles(mJL_BluetoothRcsp.getConnectedDevice());
                }
            }
            return super.onDeviceCommand(command, status);
        }

        @Override
        public void onBondStatus(BluetoothDevice device, int status) {
            super.onBondStatus(device, status);
        }
    };
    /**
     * 经典蓝牙连接后,连接对应的BLE设备
     * @param breDevice 已连接的经典蓝牙设备
     */
    private void connectBleWhenBreConnected(BluetoothDevice breDevice) {
        Logcat.e(tag,"connectBleWhenBreConnected");
        if (breDevice != null && mJL_BluetoothRcsp.isEnabled()) {
            if (mPrester != null) {
                // exchangeBluetoothAddress maps the classic address to the paired BLE address. A
                // connect is requested only when that BLE address equals the remembered one; any
                // other device is only logged.
                String bleAddress = mJL_BluetoothRcsp.exchangeBluetoothAddress(breDevice.getAddress());
                BluetoothDevice bluetoothDevice = mJL_BluetoothRcsp.getRemoteDevice(bleAddress);
                if (bluetoothDevice != null) {
                    if (bluetoothDevice.getAddress().equals(currentDeviceAdress))
                        mPrester.connectToDevice(bluetoothDevice);
                    else{
                        Logcat.e(tag,"connectBleWhenBreConnected---------"+currentDeviceAdress+"--"+ bluetoothDevice.getAddress());
                    }
                }
            }
        }
    }

    @Override
    public void setmPresenter(ConnectContract.ConnectPrester mPresenter) {
        mPrester = mPresenter;
    }

    @Override
    public void onSearchStart() {
        // Toasts are skipped while DeviceConnectActivity is on top, because that activity
        // implements the same view with its own screen state.
        if(!(mApplication.peekActivity() instanceof DeviceConnectActivity))
            mApplication.showToastShort("设备扫描中");
    }

    @Override
    public void onSearchStop(List<BluetoothDevice> searchList) {
        Logcat.e(tag,"curren"+currentDeviceAdress);

        // The "no device" toast appears only when the remembered address is not among the results,
        // which includes an empty list or an empty remembered address.
        if(!(mApplication.peekActivity() instanceof DeviceConnectActivity)) {
            boolean isExists = false;
            for (BluetoothDevice bluetoothDevice : searchList) {
                Logcat.e(tag,bluetoothDevice.getAddress());
                if (bluetoothDevice.getAddress().equals(currentDeviceAdress)) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists)
                mApplication.showToastShort("停止扫描，没有发现设备...");
        }
    }

    @Override
    public void onConnectSuccessed() {
        if(!(mApplication.peekActivity() instanceof DeviceConnectActivity)) {
            mApplication.showToastShort("蓝牙连接成功!");
            MainApplication.getApplication().setMac(mJL_BluetoothRcsp.getConnectedDevice().getAddress());

            Log.d("当前连接上的蓝牙", "onConnectSuccessed: "+mJL_BluetoothRcsp.getConnectedDevice().getAddress());
        }
    }

    @Override
    public void onConnectFiled() {
        if(!(mApplication.peekActivity() instanceof DeviceConnectActivity)) {
            mApplication.showToastShort("蓝牙连接失败！");
        }
    }

    @Override
    public void onConnectToHfp() {
    }

    @Override
    public void onFound(BluetoothDevice bluetoothDevice) {
        Logcat.e(tag,"onFound");
        if(!(mApplication.peekActivity() instanceof DeviceConnectActivity)) {
            SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(this.getApplicationContext());
            // The local shadows the static field, so the match uses the saved preference, not
            // currentDeviceAdress.
            String currentDeviceAdress = sharedPreferences.getString("current_device", "");

            if(currentDeviceAdress.equals(bluetoothDevice.getAddress())){
                mPrester.connectToDevice(bluetoothDevice);
                // Scanning stops right after the connect request, so later results cannot start a
                // second connect.
                mJL_BluetoothRcsp.stopScan();
            }
        }
    }

    @Override
    public void onConnectToA2dp() {
    }

    @Override
    public void onConnecting() {
        Logcat.e(tag,"onConnecting");
    }

    /**
     * 断开所有的蓝牙设备
     */
    protected  void disconnectBTDeviceActived() {

        // Unregistering first keeps onConnection from reconnecting when the disconnects below
        // report status 2. Clearing the preference leaves onCreate and onFound nothing to
        // reconnect to.
        mJL_BluetoothRcsp.unregisterBluetoothCallback(mJl_bluetoothRcspCallback);
        PreferencesHelper.putStringValue(MainApplication.getApplication(),"current_device","");
        mPrester.stopScan();
        mPrester.stopConnect();
        disconnectBTDevice();
        // The remembered device is disconnected on its own, in case it is not the one currently
        // connected; the field is cleared only afterwards because this step still needs its value.
        if (!TextUtils.isEmpty(currentDeviceAdress)) {
            BluetoothDevice disconnectdevice = mJL_BluetoothRcsp.getRemoteDevice(currentDeviceAdress);
            mJL_BluetoothRcsp.disconnectFromDevice(disconnectdevice);
        }
        currentDeviceAdress="";
    }

    /**
     * 关闭 A2DP/HFP/RCSP
     */
    protected void disconnectBTDevice() {
        BluetoothDevice connectedDevice = mJL_BluetoothRcsp.getConnectedDevice();
        if (connectedDevice != null) {
            // The RCSP device's address is mapped to its classic counterpart, so A2DP/HFP profiles
            // are dropped, if connected, before the RCSP link itself is closed.
            BluetoothDevice  connectedBREDevice= mJL_BluetoothRcsp.getRemoteDevice(mJL_BluetoothRcsp.exchangeBluetoothAddress(connectedDevice.getAddress()));
            if (connectedBREDevice!= null) {
                if(mJL_BluetoothRcsp.isConnectedByProfile(connectedBREDevice)){
                    mJL_BluetoothRcsp.disconnectFromProfiles(connectedBREDevice);
                }
            }
            mJL_BluetoothRcsp.disconnectFromDevice(connectedDevice);
        }



    }
}
