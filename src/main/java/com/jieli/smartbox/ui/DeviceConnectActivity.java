/*
 * Drives the manual connect screen. A button click starts a presenter scan, and the ConnectionView
 * callbacks move the button, tip text and centre image through searching, result, connecting,
 * success and failure states. A scan that finds devices opens a NotifyDialog with a selectable
 * list, and confirming it connects the selected device. On success the address is written to the
 * "current_device" preference that BtStateActivity reads, the presenter is released and
 * MainActivity replaces this screen. All images share one Glide RequestOptions, and the success
 * and failure GIFs play once through requestListener.
 */
package com.jieli.smartbox.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.R;
import com.jieli.smartbox.contracts.ConnectContract;
import com.jieli.smartbox.presenters.ConnectPresenter;
import com.jieli.smartbox.ui.adapter.DeviceListAdapter;
import com.jieli.smartbox.ui.base.BaseActivity;
import com.jieli.smartbox.ui.dialog.NotifyDialog;
import com.jieli.smartbox.util.AppUtil;
import com.jieli.smartbox.util.PreferencesHelper;

import java.util.List;

public class DeviceConnectActivity extends BaseActivity implements ConnectContract.ConnectionView {
    private Button mBtn;
    private TextView mTipTv;
    private ConnectContract.ConnectPrester mPresenter;
    private ImageView mCenterIv;
    private NotifyDialog notifyDialog;
    private RecyclerView recyclerView;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Shared by every image load: 225x150 dp passed through dp2px, fit-centred, with only the
     * transformed resource cached on disk.
     */
    private RequestOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connect);
        mTipTv = findViewById(R.id.tv_connect_tip);
        mBtn = findViewById(R.id.btn_connect_state);
        mCenterIv = findViewById(R.id.iv_device_connent_center);
        mBtn.setOnClickListener(mOnClickListener);
        mPresenter = new ConnectPresenter(this,getApplicationContext());
        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .override(AppUtil.dp2px(this,225), AppUtil.dp2px(this,150))
                .fitCenter();
        Glide.with(this).load(R.mipmap.ic_connect_begin).apply(options).into(mCenterIv);
    }

    @Override
    public void setmPresenter(ConnectContract.ConnectPrester mPresenter) {
        this.mPresenter = mPresenter;
    }

    @Override
    public void onSearchStart() {
        // Dimming and disabling the button blocks a second scan until onSearchStop enables it
        // again.
        mBtn.setAlpha(0.6f);
        mBtn.setClickable(false);
        mTipTv.setText(getString(R.string.bt_searching));
        Glide.with(this).asGif().load(R.drawable.gif_search).apply(options).into(mCenterIv);
    }

    @Override
    public void onSearchStop(List<BluetoothDevice> searchList) {
        mBtn.setAlpha(1f);
        mBtn.setClickable(true);
        mTipTv.setText(getString(R.string.bt_mode_tip));
        // A null or empty list shows the failure image and relabels the button for another search.
        // Otherwise the chooser opens and the start image returns.
        if(null!=searchList&&searchList.size()>0) {
            showChooseDialog(searchList);
            Glide.with(this).load(R.mipmap.ic_connect_begin).apply(options).into(mCenterIv);
        } else{
            mTipTv.setText(getString(R.string.bt_search_null));
            mBtn.setText(getString(R.string.bt_search_again));
            Glide.with(this).load(R.mipmap.ic_connect_search_failed).apply(options).into(mCenterIv);
        }

    }


    @Override
    protected void onDestroy() {
        // The presenter is released and then cleared; the dialog is dismissed only if it is
        // showing and the activity is not yet destroyed, and then its reference is dropped.
        if(mPresenter!=null)
            mPresenter.release();
        setmPresenter(null);
        if(notifyDialog!=null){
            if(notifyDialog.isShowing()&&!isDestroyed())
                notifyDialog.dismiss();
            notifyDialog = null;

        }
        super.onDestroy();
    }

    @Override
    public void onConnecting() {
        mTipTv.setText(getString(R.string.bt_connecting));
        Glide.with(this).asGif().load(R.mipmap.gif_connecting).apply(options).into(mCenterIv);
        // The button is disabled while connecting; onConnectFiled makes it clickable again.
        mBtn.setText(getString(R.string.bt_connect));
        mBtn.setClickable(false);
    }

    @Override
    public void onFound(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onConnectSuccessed() {
        // Saving under "current_device" lets BtStateActivity subclasses rescan for this device and
        // reconnect it later.
        PreferencesHelper.putStringValue(MainApplication.getApplication(),"current_device",mJL_BluetoothRcsp.getConnectedDevice().getAddress());
        MainApplication.getApplication().setMac(mJL_BluetoothRcsp.getConnectedDevice().getAddress());
        Log.d("当前连接上的蓝牙", "onConnectSuccessed: "+mJL_BluetoothRcsp.getConnectedDevice().getAddress());
        // The chooser is closed before the success state is shown.
        notifyDialog.dismiss();
        mBtn.setText(getString(R.string.bt_connect_successed));
        mBtn.setClickable(false);
        mTipTv.setText(getString(R.string.bt_jieli_box));
        Glide.with(this).asGif().load(R.mipmap.gif_connect_successed).apply(options).listener(requestListener).into(mCenterIv);
        Intent intent = new Intent(this,MainActivity.class);
        // The presenter is released before MainActivity starts, and this activity finishes right
        // after.
        mPresenter.release();
        startActivity(intent);
        finish();
    }

    @Override
    public void onConnectFiled() {
        // Checked for null because the chooser exists only after a scan has returned devices.
        if(notifyDialog!=null&&notifyDialog.isShowing())
            notifyDialog.dismiss();
        mBtn.setText(getString(R.string.bt_search_again));
        mBtn.setClickable(true);
        mTipTv.setText(getString(R.string.bt_connect_failed));
        Glide.with(this).asGif().load(R.mipmap.gif_connect_failed).apply(options).listener(requestListener).into(mCenterIv);
    }

    @Override
    public void onConnectToHfp() {

    }

    @Override
    public void onConnectToA2dp() {

    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click starts a new scan; the button is unclickable while searching and while
            // connecting.
            mPresenter.startScan();
        }
    };



    private RequestListener<GifDrawable> requestListener = new RequestListener<GifDrawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
            // Returning false lets Glide handle the failure in its usual way.
            return false;
        }

        @Override
        public boolean onResourceReady(final GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
            try{
                // A loop count of 1 makes the success and failure GIFs play once from the first
                // frame. Any error is only printed, and returning false still lets Glide set the
                // drawable on the view.
                resource.setLoopCount(1);
                resource.startFromFirstFrame();
            }catch (Throwable t){
                t.printStackTrace();
            }
            return false;
        }
    };
    private void showChooseDialog(final List<BluetoothDevice> devices){
        // The dialog is built only once; later scans reuse it and only replace the adapter's
        // device list.
        if(notifyDialog==null){
            notifyDialog = NotifyDialog.newInstance(R.string.bt_searched_tip,0,R.string.bt_cancle,R.string.bt_connect, new NotifyDialog.OnNegativeClickListener() {
                @Override
                public void onClick() {
                    notifyDialog.dismiss();
                }
            }, new NotifyDialog.OnPositiveClickListener() {
                // Confirm connects the adapter's selected device and closes the dialog; with
                // nothing selected it shows a toast and stays open.
                @Override
                public void onClick() {
                    //连接选中的设备
                    if(deviceListAdapter.getSelectDevice()!=null) {
                        mPresenter.connectToDevice(deviceListAdapter.getSelectDevice());
                        notifyDialog.dismiss();
                    }else{
                        Toast.makeText(DeviceConnectActivity.this, getString(R.string.bt_select_device), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The temporary RelativeLayout only supplies layout params for inflation; attachToRoot
            // is false, and the view is handed to the dialog.
            RelativeLayout parent = new RelativeLayout(this);
            View itemView = LayoutInflater.from(this).inflate(R.layout.dialog_device_list, parent,false);
            recyclerView = itemView.findViewById(R.id.device_rc);
            recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
            deviceListAdapter = new DeviceListAdapter(devices,this);
            deviceListAdapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos, BluetoothDevice device) {
                  // The adapter keeps the selection by position, and the confirm button reads it
                  // through getSelectDevice.
                  deviceListAdapter.setSelect(pos);
                }
            });
            recyclerView.setAdapter(deviceListAdapter);
            notifyDialog.setItemView(itemView);

        }else{
            deviceListAdapter.setDevices(devices);
        }
        // Showing is skipped when the dialog is already visible, so a repeated scan result only
        // refreshes the list.
        if(!notifyDialog.isShowing())
            notifyDialog.show(getSupportFragmentManager(),"choose_device");

    }
}
