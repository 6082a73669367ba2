/*
 * Static helpers for an Android app: reading a raw resource into bytes, formatting a millisecond
 * duration as a clock string, converting dp to pixels, building and creating directory paths under
 * external storage, reading a field by reflection, and copying an asset to a file. The methods are
 * independent and share no state. Most failures are printed or absorbed and yield null, zero or an
 * unchanged path rather than an exception.
 */
package com.jieli.smartbox.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * APP工具类
 */
public class AppUtil {
    private static final String TAG = "AppUtil";

    /**
     * 获取从raw下内容转化得到原始二进制数据
     *
     * @param context       上下文
     * @param rawResourceId raw的Resource ID
     */
    public static byte[] getFromRaw(Context context, int rawResourceId) {
        // Stays null unless at least one byte is read, so callers get null both for an empty
        // resource and for any read failure.
        byte[] data = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(rawResourceId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readLength;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((readLength = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                out.write(buffer, 0, readLength);
            }
            if (out.size() > 0) {
                data = out.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the resource stream is released even when reading throws.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * 格式化时间字符串. hh:mm:ss
     */
    public static String formatTime(int milliseconds) {
        // Zero and negative durations short-circuit to "00:00".
        if (milliseconds <= 0) {
            return "00:00";
        }
        StringBuilder sb = new StringBuilder();
        // Integer division drops the sub-second remainder, so 999 ms formats as "00:00".
        milliseconds /= 1000;// 转换为秒
        // Hours appear only when present; e.g. 3725000 ms is 3725 s, giving "01:" here, then
        // minutes 125 / 60 = 2 and seconds 5, so "01:02:05".
        if (milliseconds / 3600 > 0) {
            sb.append(String.format("%02d", milliseconds / 3600));
            sb.append(":");
        }
        // Minutes are taken modulo the hour, so 3600 s passes this test with 0 minutes and yields
        // "01:00:00"; below one minute the field is padded as "00:".
        if (milliseconds / 60 > 0) {
            sb.append(String.format("%02d", milliseconds % 3600 / 60));
            sb.append(":");
        } else {
            sb.append("00:");
        }
        sb.append(String.format("%02d", milliseconds % 60));
        return sb.toString();
    }

    /**
     * dp转换px
     *
     * @param context 上下文
     * @param dp      dp值
     * @return px 值
     */
    public static int dp2px(Context context, int dp) {
        // A null context gives 0 instead of throwing.
        if (context == null) return 0;
        // applyDimension multiplies by the display density and the cast truncates, so 10 dp at
        // density 2.625 is 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 拼接目录路径（根目录及最多三级子目录），不存在的目录会被创建
     */
    public static String splicingFilePath(String firstDirName, String secondDirName, String threeDirName, String fourDirName) {
        // Every returned path starts at the external storage root; if firstDirName is empty, that
        // root is returned unchanged and the later names are ignored.
        String path = Environment.getExternalStorageDirectory().getPath();
        // 创建根目录
        if (!TextUtils.isEmpty(firstDirName)) {
            // A root name with separators is split and created one level at a time; empty pieces
            // from a leading or doubled separator are skipped, so "/a//b" becomes root/a/b.
            if (firstDirName.contains(File.separator)) {
                String[] dirNames = firstDirName.split(File.separator);
                for (String name : dirNames) {
                    if (!TextUtils.isEmpty(name)) {
                        path += (File.separator + name);
                        File dir = new File(path);
                        if (!dir.exists()) {
                            // mkdir creates only the last level, which works here because each
                            // parent was created on the previous pass; a failed mkdir is not
                            // reported and the path is still extended.
                            boolean isSuccess = dir.mkdir();
                            if (isSuccess) {
                                Logcat.w(TAG, "create root dir success! path : " + path);
                            }
                        }
                    }
                }
            } else {
                path += File.separator + firstDirName;
                File rootDir = new File(path);
                if (!rootDir.exists()) {
                    boolean isSuccess = rootDir.mkdir();
                    if (isSuccess) {
                        Logcat.w(TAG, "create root dir success! path : " + path);
                    }
                }
            }
            // 创建第一级子目录
            if (!TextUtils.isEmpty(secondDirName)) {
                path += File.separator + secondDirName;
                File oneSubDir = new File(path);
                if (!oneSubDir.exists()) {
                    boolean isSuccess = oneSubDir.mkdir();
                    if (isSuccess) {
                        Logcat.w(TAG, "create one dir success!");
                    }
                }
                // 创建第二级子目录
                if (!TextUtils.isEmpty(threeDirName)) {
                    path += File.separator + threeDirName;
                    File twoSubDir = new File(path);
                    if (!twoSubDir.exists()) {
                        boolean isSuccess = twoSubDir.mkdir();
                        if (isSuccess) {
                            Logcat.w(TAG, "create two dir success!");
                        }
                    }
                    // 创建第三级子目录
                    if (!TextUtils.isEmpty(fourDirName)) {
                        path += File.separator + fourDirName;
                        File threeSubDir = new File(path);
                        if (!threeSubDir.exists()) {
                            boolean isSuccess = threeSubDir.mkdir();
                            if (isSuccess) {
                                Logcat.w(TAG, "create three sub dir success!");
                            }
                        }
                    }
                }
            }
        }
        return path;
    }

    /**
     * 遍历查找该类及其父类的成员变量
     *
     * @param target    实例对象
     * @param fieldName 成员变量名称
     * @return 返回该实例在相应成员变量的值，找不到时返回null
     * @throws Exception 声明的异常
     */
    public static Object getValue(Object target, String fieldName) throws Exception {

        if (target == null || TextUtils.isEmpty(fieldName)) {
            return null;
        }

        // The search starts at the runtime class, so a subclass field hides a same-named
        // superclass field.
        Class objClass = target.getClass();

        // Fields declared on Object itself are never searched; reaching it ends the loop with
        // null.
        while (objClass != Object.class) {
            try {

                Field field = objClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);

            } catch (Exception e) {
                objClass = objClass.getSuperclass();
            }
        }

        return null;
    }

    /**
     * 从asset拷贝文件到sd卡.
     *
     * @param context   context
     * @param assetName asset文件名
     * @param outPath   输出路径
     */
    public static void copyFromAssetsToSdcard(Context context, String assetName, String outPath) {

        if (TextUtils.isEmpty(assetName) || TextUtils.isEmpty(outPath)) {
            return;
        }

        File file = new File(outPath);

        // An existing file is left as is and never overwritten, even if its content differs from
        // the asset.
        if (file.exists()) {
            return;
        }

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getResources().getAssets().open(assetName);
            // The output file is created or truncated here; its parent directory must already
            // exist.
            fos = new FileOutputStream(outPath);
            int len;
            byte[] buffer = new byte[1024];
            while ((len = is.read(buffer, 0, buffer.length)) >= 0) {
                fos.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            // A FileNotFoundException is only printed; unlike the IOException branch below, it
            // deletes nothing.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy is removed, so a later call copies the asset again.
            file.delete();
        } finally {
            // Both streams are closed in finally, output first, each guarded so one failed close
            // does not skip the other.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
