package com.jieli.smartbox.ui.widget;

import android.graphics.Bitmap;

/**
 * 图片模糊: a box blur, once along the rows and once along the columns. Each pixel becomes the
 * mean of the 2 * radius + 1 pixels around it, the edge pixels repeated past the border.
 */
public class FastBlur {

    /**
     * Blurs the bitmap in place when canReuseInBitmap is true and it is mutable, else a mutable
     * ARGB_8888 copy. A radius below 1 returns the bitmap unchanged.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null || radius < 1) {
            return sentBitmap;
        }
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            blurLine(pix, tmp, y * w, 1, w, radius);
        }
        for (int x = 0; x < w; x++) {
            blurLine(tmp, pix, x, w, h, radius);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One line of len pixels from start, step apart: a running sum over the window of each channel. */
    private static void blurLine(int[] src, int[] dst, int start, int step, int len, int radius) {
        int div = 2 * radius + 1;
        long a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = src[start + clamp(i, len) * step];
            a += p >>> 24;
            r += (p >> 16) & 0xFF;
            g += (p >> 8) & 0xFF;
            b += p & 0xFF;
        }
        for (int i = 0; i < len; i++) {
            dst[start + i * step] = (int) (a / div) << 24 | (int) (r / div) << 16 | (int) (g / div) << 8 | (int) (b / div);
            int out = src[start + clamp(i - radius, len) * step];
            int in = src[start + clamp(i + radius + 1, len) * step];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
            g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
            b += (in & 0xFF) - (out & 0xFF);
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
