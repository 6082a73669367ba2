/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any registry
 * here): a newer version, as the update descriptor on the stand-in server gives it
 * (stubs/data/update/update.json; see BDAutoUpdateSDK).
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    int appVersionCode;
    /** Size of the whole package, bytes. */
    long appSize;
    /** Size of a patch against the installed version, bytes (0: none, the stand-in has none). */
    long appPathSize;
    String appChangeLog;
    /** Where the package is fetched ("{base}" is the stand-in server's URL). */
    String appUrl;

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public long getAppSize() {
        return appSize;
    }

    public long getAppPathSize() {
        return appPathSize;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }
}
