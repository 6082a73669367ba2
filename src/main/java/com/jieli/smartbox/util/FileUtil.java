/*
 * Checks that a path names an existing file, and deletes a file or a whole directory tree,
 * children before their parent.
 */
package com.jieli.smartbox.util;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

    public static boolean checkFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 删除文件（目录连同其内容）
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return false;
        // listFiles gives null for a plain file, which ends the recursion; failures on children
        // are ignored, so only the final delete decides the result.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
