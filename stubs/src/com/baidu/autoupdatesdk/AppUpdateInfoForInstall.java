/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any registry
 * here): a newer version that has already been downloaded, ready to install.
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
    private final String installPath;

    AppUpdateInfoForInstall(String installPath) {
        this.installPath = installPath;
    }

    public String getInstallPath() {
        return installPath;
    }
}
