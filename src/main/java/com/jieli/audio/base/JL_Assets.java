package com.jieli.audio.base;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files packed in the app's assets out to a folder, so code that opens files by path can
 * read them.
 */
public class JL_Assets {
    private static final String TAG = "JL_Assets";
    private Context mContext;

    public JL_Assets(Context context) {
        mContext = context;
    }

    /**
     * Copies the asset assetName to destDir/assetName, creating destDir. A missing asset is logged
     * and nothing is written.
     */
    public void copyFileToDest(String assetName, String destDir) {
        File dir = new File(destDir);
        if (!dir.exists() && !dir.mkdirs()) {
            Logcat.e(TAG, "cannot create " + destDir);
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = mContext.getAssets().open(assetName);
            out = new FileOutputStream(new File(dir, assetName));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Logcat.e(TAG, "copy " + assetName + " failed: " + e);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
