/*
 * Checks for an app update through the Baidu auto-update SDK, then either installs a package whose
 * path the SDK already reports or offers the update in a dialog. cpUpdateCheck stores the context
 * and starts the check. MyCPCheckUpdateCallback picks between installing and showUpdate.
 * showUpdate builds the dialog and keeps its views in fields. UpUpdateDownloadCallback later
 * writes progress into those fields and dismisses the dialog when the download fails or finishes,
 * so every step after the check runs on the context of the latest cpUpdateCheck.
 */
package com.jieli.smartbox.baiduautoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.jieli.smartbox.R;

public class UpDate {
    /**
     * The one shared instance, created lazily by getBaiDuUpdate.
     */
    private static UpDate upDate = null;
   /**
    * Context of the latest cpUpdateCheck call, used to build the dialog, show toasts and start
    * download or install; a later check overwrites it.
    */
   private Context context;
    private static final String TAG = "UpDate";
   /**
    * These views belong to the most recent dialog, so a running download always updates whichever
    * dialog showUpdate built last.
    */
   private TextView upOK, upNO;
    private AlertDialog dialog;
    private TextView versionTV;
    private TextView sizeTV;
    private TextView infoTV;
    private TextView progressTV;
    private LinearLayout llHint, llDownload;

    private UpDate() {

    }

    /**
     * Creates the instance on the first call inside a lock on the class, checking for null again
     * there so threads racing past the outer check build just one.
     */
    public static UpDate getBaiDuUpdate() {
        if (upDate == null) {
            synchronized (UpDate.class) {
                if (upDate == null) {
                    upDate = new UpDate();
                }
            }
        }
        return upDate;
    }

    /**
     * The result arrives on MyCPCheckUpdateCallback, which reads the context stored here.
     */
    public void cpUpdateCheck(Context context) {
        this.context = context;
        BDAutoUpdateSDK.cpUpdateCheck(context, new MyCPCheckUpdateCallback());

    }

    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            // A check that answers after its activity has closed lets the activity go and shows
            // nothing on it.
            if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                context = null;
                return;
            }
            // A non-empty install path goes straight to cpUpdateInstall with no dialog; otherwise
            // a non-null info opens the dialog and a null one is only logged.
            if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
                BDAutoUpdateSDK.cpUpdateInstall(context, infoForInstall.getInstallPath());
            } else {
                if (info != null) {
                    showUpdate(info);
                } else {
                    Log.d(TAG, "无新版本 ");
                }

            }
        }


    }

    private void showUpdate(final AppUpdateInfo info) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.app_update, null);

        builder.setView(view);
        versionTV = view.findViewById(R.id.version_tv);
        sizeTV =  view.findViewById(R.id.size_tv);
        infoTV = view.findViewById(R.id.info_tv);
        upOK =  view.findViewById(R.id.up_ok);
        upNO = view.findViewById(R.id.up_no);
        progressTV = view.findViewById(R.id.progress_tv);
        llHint = view.findViewById(R.id.ll_hint);
        llDownload = view.findViewById(R.id.ll_download);


        if (info != null) {
            // Uses getAppPathSize when it is positive and the full app size otherwise; for
            // example, path size 0 and app size 5242880 show " 5.00MB".
            long fileSize = 0;
            if (info.getAppPathSize() > 0) {
                fileSize = info.getAppPathSize();
            } else {
                fileSize = info.getAppSize();
            }
            versionTV.setText(" " + info.getAppVersionCode());
            sizeTV.setText(" " + byteToMb(fileSize));
            infoTV.setText(Html.fromHtml(info.getAppChangeLog()));

        }

        long fileSize = 0;
        if (info.getAppPathSize() > 0) {
            fileSize = info.getAppPathSize();
        } else {
            fileSize = info.getAppSize();
        }
        Log.d(TAG, "AppSize: " + byteToMb(fileSize));
        Log.d(TAG, "AppVersionCode: " + info.getAppVersionCode());
        Log.d(TAG, "AppChangeLog: " + Html.fromHtml(info.getAppChangeLog()));

        // Cancelling only closes the dialog; the field is assigned below, before the dialog is
        // shown and can be clicked.
        upNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirming swaps the hint panel for the download panel and starts the download, whose
        // progress lands in progressTV.
        upOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llHint.setVisibility(View.GONE);
                llDownload.setVisibility(View.VISIBLE);
                if (info != null) {
                    BDAutoUpdateSDK.cpUpdateDownload(context, info, new UpUpdateDownloadCallback());
                }
            }
        });

        dialog = builder.create();
        // Touches outside the dialog don't close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Divides by 1024 × 1024 and keeps two decimals, so 1572864 bytes becomes "1.50MB".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    private String byteToMb(long fileSize) {
        float floatSize = fileSize / (1024f * 1024f);
        return String.format("%.2fMB", floatSize);
    }

    /**
     * Only progress, failure and completion have effects; start and stop do nothing.
     */
    private class UpUpdateDownloadCallback implements CPUpdateDownloadCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onPercent(int percent, long rcvLen, long fileSize) {
            Log.d(TAG, "onPercent: " + percent);
            if (progressTV != null) {
                // A percent of 42 is shown as "42%".
                progressTV.setText(percent+"%");
            }
        }

        @Override
        public void onFail(Throwable error, String content) {
            // On failure the dialog closes and a toast shows the SDK's message appended to the
            // failure text.
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(context, "下载失败！" + content, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDownloadComplete(String path) {
            // Closes the dialog before handing the downloaded file's path to the installer.
            if (dialog != null) {
                dialog.dismiss();
            }
            BDAutoUpdateSDK.cpUpdateInstall(context, path);
        }

    }
}
