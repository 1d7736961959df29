/*
 * Converts between packed one-bit-per-pixel rows, most significant bit first with a set bit
 * meaning black, and Android ARGB bitmaps, in both directions.
 */
package ru.dratavo.droidcashcore.hal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class BitmapUtil {

    /**
     * Starts from an all-white bitmap and only paints set bits black, so if the data runs short,
     * the rows it never reaches stay white.
     */
    public static Bitmap byteArrayToBitmap(byte[] data, int width, int height) {
        int pixel;
        int defaultWidth = width;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setDensity(Bitmap.DENSITY_NONE);
        Canvas canvas = new Canvas(bmp);
        canvas.setDensity(Bitmap.DENSITY_NONE);
        canvas.drawColor(Color.WHITE);

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Each row spans (width + 7) / 8 bytes; for width 10, pixel (j=9, i=1) sits in
                // byte 2*1 + 1 = 3 at bit 7 - 1 = 6.
                int bytePosition = ((defaultWidth + 7) / 8) * i + j / 8;
                if (bytePosition > data.length - 1) {
                    return bmp;
                }

                int bitPosition = 7 - j % 8;
                int one = 0x1 << bitPosition;
                pixel = data[bytePosition] & one;
                if (pixel > 0) {
                    bmp.setPixel(j, i, Color.BLACK);
                }
            }
        }

        return bmp;
    }

    public static byte[] bitmapToByteArray(Bitmap bmp) {
        // Each row takes whole bytes; a partial last byte is padded with clear bits.
        byte[] temp = new byte[((bmp.getWidth() + 7) / 8) * bmp.getHeight()];

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int bytePosition = ((width + 7) / 8) * i + j / 8;
                int bitPosition = 7 - j % 8;
                int pixel = bmp.getPixel(j, i);
                // Luma weights turn the color into gray; anything darker than mid-gray 128 sets
                // its bit, so pure white stays clear.
                int y = (int) (0.2989 * Color.red(pixel)
                        + 0.5870 * Color.green(pixel)
                        + 0.1140 * Color.blue(pixel));
                int one = 0x1 << bitPosition;
                if (y < 128) {
                    temp[bytePosition] |= one;
                }
            }
        }

        return temp;
    }

    public static Bitmap byteArrayToBitmap(byte[] data, int lineWidth) {
        // The height comes from the data size: width 576 gives 72 bytes per row, so 7200 bytes
        // yield 100 rows, and a partial row left over is dropped.
        return byteArrayToBitmap(data, lineWidth, data.length / ((lineWidth + 7) / 8));
    }
}
