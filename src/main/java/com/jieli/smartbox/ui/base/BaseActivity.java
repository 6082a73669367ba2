/*
 * Base activity that, in onCreate, fills the application, Bluetooth and WifiHelper fields
 * subclasses read, and releases the WifiHelper in onDestroy. Subclasses must call super.onCreate
 * before using these fields. changeFragment shows one fragment in a container, hiding the one
 * given as from and adding the target only the first time.
 */
package com.jieli.smartbox.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.util.WifiHelper;

/**
 * Activity基类：提供应用、蓝牙、网络监听对象和Fragment切换
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected String tag = getClass().getSimpleName();
    protected MainApplication mApplication;
    protected JL_BluetoothRcsp mJL_BluetoothRcsp;
    protected WifiHelper mWifiHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MainApplication.getApplication();
        // Obtained with the application context, not the activity, so the object does not hold
        // this activity.
        mJL_BluetoothRcsp = JL_BluetoothRcsp.instantiate(getApplicationContext());
        mWifiHelper = new WifiHelper(this);
    }

    @Override
    protected void onDestroy() {
        if (mWifiHelper != null) {
            // Released before super.onDestroy while the activity is still valid.
            mWifiHelper.release();
        }
        super.onDestroy();
    }

    /**
     * 在容器中显示Fragment（未添加时以tag添加）
     */
    protected void changeFragment(int containerId, Fragment fragment, String fragmentTag) {
        changeFragment(containerId, null, fragment, fragmentTag);
    }

    /**
     * 隐藏from，显示to（未添加时以tag添加）
     */
    protected void changeFragment(int containerId, Fragment from, Fragment to, String fragmentTag) {
        // A null target or a finishing activity makes the call do nothing.
        if (to == null || isFinishing()) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // from is skipped when it is the target itself or was never added, so hide is never paired
        // with show on one fragment.
        if (from != null && from != to && from.isAdded()) {
            transaction.hide(from);
        }
        // Added once under fragmentTag; later calls only show and hide it, so its view and state
        // stay alive.
        if (!to.isAdded()) {
            transaction.add(containerId, to, fragmentTag);
        }
        transaction.show(to);
        // Allowed after onSaveInstanceState; such a change can be lost if the activity is restored
        // from saved state.
        transaction.commitAllowingStateLoss();
    }
}
