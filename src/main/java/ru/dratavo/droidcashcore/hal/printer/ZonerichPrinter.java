/*
 * Adapts a printer library connected on its "USB0" port to the abstract printer wrapper. open,
 * print, feedPaper and cutPaper reduce the library's result to 0 or -1, while close returns the
 * disconnect result as it is. Every call except open returns 4 until open succeeds.
 */
package ru.dratavo.droidcashcore.hal.printer;

import android.graphics.Bitmap;

import com.cydalin.CydaLin;

import ru.dratavo.droidcashcore.MainApplication;
import ru.dratavo.droidcashcore.util.BitmapUtil;

public class ZonerichPrinter extends AbstractPrinterWrapper {
    private static final int PRINTER_LINE_WIDTH = 384;
    private final CydaLin m_printer;

    /**
     * The constructor is public, but getInstance always hands out the single holder instance.
     */
    public ZonerichPrinter () {
        m_printer = new CydaLin();
    }

    public static AbstractPrinterWrapper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    private static class SingletonHolder {
        public static final AbstractPrinterWrapper HOLDER_INSTANCE = new ZonerichPrinter();
    }

    @Override
    public int open() {
        if(this.m_opened) {
            return 0;
        }

        int result = m_printer.Prn_Connect("USB0", MainApplication.getMainApplication());
        if( result == 0) {
            m_opened = true;
            return 0;
        }
        return -1;
    }

    @Override
    public int getStatus() {
        if(! m_opened) {
            return 4;
        }
        // This reports 0 whenever the printer is open, without asking the device.
        return 0;
    }

    @Override
    public int close() {
        if(! m_opened) {
            return 4;
        }
        int result = m_printer.Prn_Disconnect();
        m_opened = false;
        return result;
    }

    @Override
    public int print(byte[] data)  {
    if(!m_opened) {
        return 4;
    }

        // The alignment setting is reapplied on every call.
        m_printer.Prn_SetAlignment(1);
        // The height is data.length divided by getLineWidth()/8. With a width of 384 that is 48
        // bytes per row, so 9600 bytes give 200 rows.
        int height = data.length/(getLineWidth()/8);
        Bitmap bitmap =  BitmapUtil.byteArrayToBitmap(data, getLineWidth(), height);
        int result = m_printer.Prn_PrintBitmap(
                bitmap,
                0
        );
        if( result == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int feedPaper(int linesN, int ignored2) {
        if(! m_opened) {
            return 4;
        }
        int result = m_printer.Prn_LineFeed(linesN);
        if( result == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int cutPaper()  {
        if(! m_opened) {
            return 4;
        }
        int result = m_printer.Prn_CutPaper();
        if( result == 0) {
            return 0;
        } else {
            return -1;
        }
    }
}
