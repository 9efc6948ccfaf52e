package com.lorretra.xysdk.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur over each row and then each column.
 */
public class ImageBlurUtil {

    /**
     * Returns a new ARGB_8888 bitmap and leaves source untouched. The cost does not grow with
     * radius.
     */
    public static Bitmap blurBitmap(Bitmap source, int radius, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Each array holds width * height ints.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[width * height];
        // rows, from pixels into temp
        for (int y = 0; y < height; y++) {
            blurLine(pixels, temp, y * width, 1, width, radius);
        }
        // columns, from temp back into pixels
        for (int x = 0; x < width; x++) {
            blurLine(temp, pixels, x, width, height, radius);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel of one line with its neighbours up to radius away on both sides; the
     * window is cut at the ends of the line.
     */
    private static void blurLine(int[] in, int[] out, int offset, int step, int length, int radius) {
        int a = 0, r = 0, g = 0, b = 0, count = 0;
        // Pre-loads pixels 0 to radius-1. The first add below then completes the window 0..radius
        // for i = 0.
        for (int i = 0; i < Math.min(radius, length); i++) {
            int c = in[offset + i * step];
            // Each channel is summed on its own. >>> keeps alpha in 0..255.
            a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            count++;
        }
        for (int i = 0; i < length; i++) {
            int add = i + radius;
            if (add < length) {
                int c = in[offset + add * step];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                count++;
            }
            // Drops the pixel that has just left the window i-radius..i+radius.
            int remove = i - radius - 1;
            if (remove >= 0) {
                int c = in[offset + remove * step];
                a -= c >>> 24; r -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff;
                count--;
            }
            // Pixel i is always in the window, so count is at least 1. With radius 1 on a line of
            // 3, the ends average 2 pixels and the middle averages 3.
            out[offset + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
        }
    }
}
