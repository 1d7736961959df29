/*
 * Drives a printer through the CydaLin library over the USB0 connection, as one lazily built
 * shared instance. Open connects once and sets m_opened, and every other operation returns 4 until
 * then. Library calls that return nonzero become -1, except in close, which passes the disconnect
 * result through. getStatus does not query the device and reports 0 whenever the connection is
 * open.
 */
package ru.dratavo.droidcashcore.hal;

import android.graphics.Bitmap;

import com.cydalin.CydaLin;

import ru.dratavo.droidcashcore.MainApplication;

public class ZonerichPrinter extends AbstractPrinterWrapper {
    private static final int PRINTER_LINE_WIDTH = 384;
    private final CydaLin m_printer = new CydaLin();

    public static AbstractPrinterWrapper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    @Override
    public int open() {
        if (m_opened) {
            return 0;
        }
        // A failed connect leaves m_opened false, so the next open tries to connect again.
        if (m_printer.Prn_Connect("USB0", MainApplication.getMainApplication()) != 0) {
            return -1;
        }
        m_opened = true;
        return 0;
    }

    @Override
    public int getStatus() {
        if (!m_opened) {
            return 4;
        }
        return 0;
    }

    @Override
    public int close() {
        if (!m_opened) {
            return 4;
        }
        int ret = m_printer.Prn_Disconnect();
        // Cleared even when disconnect reports an error.
        m_opened = false;
        return ret;
    }

    @Override
    public int print(byte[] data) {
        if (!m_opened) {
            return 4;
        }
        m_printer.Prn_SetAlignment(1);
        // Rows are getLineWidth()/8 bytes each; the packed bytes become a Bitmap of that width and
        // height before the library prints it.
        int printHeigth = data.length / (getLineWidth() / 8);
        Bitmap bitmap = BitmapUtil.byteArrayToBitmap(data, getLineWidth(), printHeigth);
        if (m_printer.Prn_PrintBitmap(bitmap, 0) != 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public int feedPaper(int count, int type) {
        if (!m_opened) {
            return 4;
        }
        // Only count reaches the library, so type has no effect here.
        if (m_printer.Prn_LineFeed(count) != 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public int cutPaper() {
        if (!m_opened) {
            return 4;
        }
        if (m_printer.Prn_CutPaper() != 0) {
            return -1;
        }
        return 0;
    }

    private static class SingletonHolder {
        public static final AbstractPrinterWrapper HOLDER_INSTANCE = new ZonerichPrinter();
    }
}
