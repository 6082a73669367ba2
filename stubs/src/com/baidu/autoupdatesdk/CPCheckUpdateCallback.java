/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any registry
 * here): the answer of an update check, on the main thread. Both null: no newer version.
 */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
