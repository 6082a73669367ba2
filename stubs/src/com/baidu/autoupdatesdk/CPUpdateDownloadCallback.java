/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any registry
 * here): the course of a download, on the main thread. The stand-in never stops a download, so
 * onStop is not called.
 */
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {
    void onStart();

    void onPercent(int percent, long rcvLen, long fileSize);

    void onFail(Throwable error, String content);

    void onStop();

    void onDownloadComplete(String path);
}
