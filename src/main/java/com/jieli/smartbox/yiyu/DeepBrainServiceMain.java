/*
 * Turns recognized speech text into a DeepBrain request for this device. It builds an ApiAccount
 * from fixed app and robot ids plus the device MAC, then calls DeepBrainServiceInvoker.ask, which
 * itself speaks the answer or starts playback. The returned CommandData is then examined by its
 * dataType, and any exception is logged rather than thrown to the caller.
 */
package com.jieli.smartbox.yiyu;

import android.util.Log;

import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.yiyu.struct.ApiAccount;
import com.jieli.smartbox.yiyu.struct.CommandData;
import com.jieli.smartbox.yiyu.struct.CommonAttribute;
import com.jieli.smartbox.yiyu.struct.LinkResource;
import com.jieli.smartbox.yiyu.struct.ServiceResponse;

import java.util.List;

public class DeepBrainServiceMain {

    private static final String TAG = "[DeepBrainServiceMain]";
    /**
     * Expects MainApplication to be initialized, since the MAC is read from it.
     */
    public static void deepBrainRequest(String text) {
        Log.d(TAG, "deepBrainRequest() : text = " + text) ;

        ApiAccount apiAccount = new ApiAccount();
        apiAccount.setAppId("YOUR_APP_ID");
        apiAccount.setRobotId("YOUR_ROBOT_ID");
        // The MAC serves as both device id and user id, so every request from one device shares a
        // single user identity.
        apiAccount.setDeviceId(MainApplication.getApplication().getMac());
        apiAccount.setUserId(MainApplication.getApplication().getMac());

        try {
            //调用DeepBrainServiceInvoker
            ServiceResponse response = DeepBrainServiceInvoker.ask(apiAccount, text);
            // ask returns null when it fails before parsing, and commandData can be null if the
            // reply sets it so; both are checked before dataType is read.
            if(response != null && response.getCommandData() != null) {
                CommandData commandData = response.getCommandData();

                if("text".equalsIgnoreCase(commandData.getDataType())) {

                }else if("hylink".equalsIgnoreCase(commandData.getDataType())){
                    List<LinkResource> resourceList = commandData.getLinkResources();

                    // Walk Through resourceList
                    if(resourceList.isEmpty()) {
                    }else {
                        for(LinkResource data:resourceList) {
                            // Walk through resAttrs
                            if(data.getResAttrs().isEmpty()) {
                                continue;
                            }else {
                                for(CommonAttribute item:data.getResAttrs()) {
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Covers exceptions thrown by ask or by the resource walk.
            Log.d("[DeepBrainServiceMain]", "deepBrainRequest() : Exception = " + e) ;
        }
    }
}
