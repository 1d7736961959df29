package ru.dratavo.droidcashcore.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class BitmapUtil {

    /**
     * Конвертация битовой карты в массив байт
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        // Мы знаем что на каждый пиксель у нас один бит. Зная ширину делим на 8 с округлением вверх получаем байты, зная высоту- получаем общее количество байт
        byte[] bitmapData = new byte[((bitmap.getWidth() + 7) / 8) * bitmap.getHeight()];
        int bitmapHeight = bitmap.getHeight(),  bitmapWidth = bitmap.getWidth();
        for (int h = 0; h < bitmapHeight; h++) {
            for (int w = 0; w < bitmapWidth; w++) {
                // Индекс текущего байта массива
                int i = (h * ((bitmapWidth + 7) / 8)) + (w / 8);
                // Получаем цвет текущей точки
                int color = bitmap.getPixel(w, h);
                // Считаем его яркость
                double lum = 0.2989 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
                // Если яркость пикселя меньше заданной граници, устанавливаем бит
                if (lum < 128) {
                    // Опять-таки здесь дает о себе знать тот факт, что мы работаем с данными сжатыми по 8 бит. В нашем случае
                    // с помощью сдвига 1 (одного единственного бита) выставляем в текущем байте (опять таки — не индекс, а номер
                    // бита в текущем байте) бит в зависимости от остатка от деления текущего номера бита на 8.
                    bitmapData[i] |=
                            1 << (7 - w % 8);
                }
            }
        }
        return bitmapData;
    }

    public static Bitmap byteArrayToBitmap(byte[] bitmapBuffer, int bitmapWidth, int bitmapHeight) {

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        bitmap.setDensity(0);

        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(0);

        canvas.drawColor(0xffffffff);

        //Координаты пикселей
        for (int y = 0; y < bitmapHeight; y++) {
            for (int x = 0; x < bitmapWidth; x++) {

                int byteIndex = y * ((bitmapWidth + 7) / 8) + (x / 8);
                if (byteIndex > (bitmapBuffer.length - 1)) {
                    return bitmap;
                }

                int mask = 1 << (7 - x%8);

                //TODO если удастся получить цветной слип, сделать тут обработку пикселя
                if ((bitmapBuffer[byteIndex] & mask) > 0) {
                    bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        return bitmap;
    }

    public static Bitmap byteArrayToBitmap(byte[] bitmapBuffer, int bitmapWidth) {
        int bitmapHeight = bitmapBuffer.length / ((bitmapWidth + 7) / 8);
        return byteArrayToBitmap(bitmapBuffer, bitmapWidth, bitmapHeight);
    }
}
