/*
 * Turns a bitmap into a byte stream for a serial printer. The image is first padded to a width
 * that is a multiple of eight, on a white background. It is then split into bands of up to 24
 * rows, and each band is written as an eight-byte header followed by rows of packed one-bit
 * pixels.
 */
package com.dorvinix;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Arrays;

public class Data_Bmp {
    /**
     * 图片转为适用于串口打印机的转码数据。
     * 横向数据按字节循环处理，高位在前，低位在后。1表示打印，0表示不打印。
     *
     * @param bmp 原始bitmap图片
     * @return 转码数据
     */
    public static byte[] convertImg(Bitmap bmp) {
        byte[] data = null;
        int nMode = 0;
        // 处理图片，横向补齐为8的倍数
        int nWidth = bmp.getWidth();
        int nHeight = bmp.getHeight();
        int nOldWidth = nWidth;
        // 宽度取8的倍数
        int v = 0x07;
        v = ~v;
        nWidth += 0x07;
        nWidth &= v;
        // 创建新图片
        Bitmap tmpbp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        // 创建画布对象,并将tmpbp作为底图(创建新bitmap时会清空其数据)
        Canvas tmpCanvas = new Canvas(tmpbp);
        // The white fill makes the padding columns and any transparent source pixels count as
        // unprinted.
        tmpCanvas.drawColor(0xFFFFFFFF);
        // 将原BITMAP绘制到底图上
        tmpCanvas.drawBitmap(bmp, 0, 0, null);
        // bmp now points at the padded copy, so the recycle at the end frees only that copy and
        // leaves the caller's bitmap alone.
        bmp = tmpbp;
        // 计算数据块大小
        int nDataBytes = nWidth * nHeight / 8;
        int nLine = nHeight / 24;
        int nByteLen = nDataBytes + 50 * (nHeight % 24 != 0 ? nLine + 1 : nLine);
        // 分配空间
        data = new byte[nByteLen];
        int nIndex = 0;
        // 图片数据转码
        int y = 0;
        while (y < nHeight) {
            // 图拆分成小块打印
            if (y % 24 == 0) {
                data[nIndex++] = (byte) 0x1d;
                data[nIndex++] = (byte) 0x76;
                data[nIndex++] = (byte) 0x30;
                data[nIndex++] = (byte) nMode;
                // The header carries the width in bytes and the band height, each written as low
                // byte then high byte.
                data[nIndex++] = (byte) (nWidth / 8 & 0x00ff);
                data[nIndex++] = (byte) (nWidth / 8 >> 8);
                // The last band may be shorter: a height of 50 gives bands of 24, 24 and 2 rows.
                int nTemp = nHeight - y < 24 ? (nHeight - y) : 24;
                data[nIndex++] = (byte) (nTemp & 0x00ff);
                data[nIndex++] = (byte) (nTemp >> 8);
            }
            // 逐行处理，8个像素点压成一个字节数据
            int nPtCount = 0;
            byte value = 0x00;
            int x = 0;
            while (x < nOldWidth) {
                // 像数值
                int grey = bmp.getPixel(x, y);
                // 取RGB各分量
                int blue = grey & 0xff;
                grey = (grey >> 8);
                int green = grey & 0xff;
                grey = (grey >> 8);
                int red = grey & 0xff;
                // This is a weighted luminance with rounding, and alpha is ignored. Pure red gives
                // (76245 + 500) / 1000 = 76, which is below 224, so it prints.
                grey = (red * 299 + green * 587 + blue * 114 + 500) / 1000;
                // 该点是否打印
                if (grey < 224) {
                    value |= (0x80 >> nPtCount);
                }
                nPtCount++;
                // 新字节计算
                if (nPtCount == 8) {
                    data[nIndex++] = value;
                    nPtCount = 0;
                    value = 0x00;
                }
                x++;
            }
            // 尾字节处理
            if (nPtCount > 0 && nPtCount < 8)
                data[nIndex++] = value;
            y++;
        }
        if (bmp != null)
            bmp.recycle();

        // Only the bytes actually written are returned.
        return Arrays.copyOf(data, nIndex);
    }
}
