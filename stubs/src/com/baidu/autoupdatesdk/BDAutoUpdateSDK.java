/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any registry
 * here). The update descriptor is <standin.server.url>/files/update/update.json (the setting is a
 * system property, unset on a phone), a JSON object: appVersionCode, appVersionName (shown nowhere by
 * the app), appSize, appChangeLog (HTML), appUrl ("{base}" becomes the server's URL).
 * - cpUpdateCheck reports the descriptor only when its version code is above the app's
 *   (PackageManager versionCode), with the installer too when that version has already been
 *   downloaded; nothing (null, null) otherwise, without the setting or when the server fails.
 * - cpUpdateDownload fetches appUrl into the cache directory (update/<file name>), reporting start,
 *   percent and completion (the file's path) or failure.
 * - cpUpdateInstall hands the file to the system's package installer (ACTION_VIEW with the
 *   package-archive MIME type).
 * Callbacks come on the main thread; the network work runs on a worker thread.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BDAutoUpdateSDK {
    private static final String SETTING = "standin.server.url";
    private static final String DESCRIPTOR = "/files/update/update.json";
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private BDAutoUpdateSDK() {
    }

    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        final Context app = context.getApplicationContext();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                AppUpdateInfo info = null;
                AppUpdateInfoForInstall forInstall = null;
                String base = System.getProperty(SETTING);
                try {
                    if (base != null) {
                        String json = new String(read(base + DESCRIPTOR), StandardCharsets.UTF_8).replace("{base}", base);
                        AppUpdateInfo found = new Gson().fromJson(json, AppUpdateInfo.class);
                        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
                        if (found != null && found.appVersionCode > installed) {
                            info = found;
                            File file = target(app, found);
                            if (file.isFile() && file.length() == found.appSize) {
                                forInstall = new AppUpdateInfoForInstall(file.getAbsolutePath());
                            }
                        }
                    }
                } catch (Exception e) {
                    info = null;
                }
                final AppUpdateInfo result = info;
                final AppUpdateInfoForInstall resultForInstall = forInstall;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCheckUpdateCallback(result, resultForInstall);
                    }
                });
            }
        });
    }

    public static void cpUpdateDownload(Context context, final AppUpdateInfo info, final CPUpdateDownloadCallback callback) {
        final File file = target(context.getApplicationContext(), info);
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File part = new File(file.getPath() + ".part");
                try {
                    file.getParentFile().mkdirs();
                    HttpURLConnection conn = open(info.appUrl);
                    long size = conn.getContentLength() > 0 ? conn.getContentLength() : info.appSize;
                    long received = 0;
                    int lastPercent = -1;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[256];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            received += n;
                            final int percent = size > 0 ? (int) (received * 100 / size) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                final long rcvLen = received;
                                final long fileSize = size;
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onPercent(percent, rcvLen, fileSize);
                                    }
                                });
                            }
                        }
                    }
                    if (!part.renameTo(file)) throw new IOException("cannot write " + file);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadComplete(file.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    part.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    public static void cpUpdateInstall(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Where a version's package is kept: the cache directory's update/<last part of appUrl>. */
    private static File target(Context context, AppUpdateInfo info) {
        String url = info.appUrl == null ? "" : info.appUrl;
        return new File(new File(context.getCacheDir(), "update"), url.substring(url.lastIndexOf('/') + 1));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
        }
        return conn;
    }

    private static byte[] read(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = open(url).getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
