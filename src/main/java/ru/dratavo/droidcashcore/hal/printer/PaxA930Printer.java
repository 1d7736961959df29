/*
 * Adapts the DAL printer to the abstract printer wrapper with a blocking print. Each print call
 * hands one bitmap to the SDK and then polls until the success or error listener fires or the
 * timeout runs out. SDK failures arrive as PrinterDevException, and its error code goes through
 * convertToAbstractStatus like any other vendor code; each converted code is also kept in
 * m_lastVendorError. Every operation except open and setTimeout returns 4 until open succeeds.
 */
package ru.dratavo.droidcashcore.hal.printer;

import android.graphics.Bitmap;
import android.util.Log;

import com.pax.dal.IPrinter;
import com.pax.dal.exceptions.PrinterDevException;
import com.pax.neptunelite.api.NeptuneLiteUser;

import ru.dratavo.droidcashcore.MainApplication;
import ru.dratavo.droidcashcore.util.BitmapUtil;

public class PaxA930Printer extends AbstractPrinterWrapper {
    private static final String TAG = "PAX_930";
    /**
     * This stays null if fetching the printer in the constructor throws, because that exception is
     * only printed.
     */
    IPrinter m_printer = null;

    private PaxA930Printer() {
        try {
            m_printer = NeptuneLiteUser.getInstance().getDal(MainApplication.getMainApplication()).getPrinter();
            // This sets a default wait of 3000 ms for print. It is skipped if the printer lookup
            // above throws.
            setTimeout(3*1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void printException(PrinterDevException e) {
        Log.e(TAG, e.getErrMsg());
    }

    /**
     * Several vendor codes share one result: -0x05 and 0x02 both give 1, and 0x01 and -0x10 both
     * give 8. Anything unlisted gives -1.
     */
    private int convertToAbstractStatus(int nativeStatus) {
        Log.d(TAG, "convertToAbstractStatus( nativeStatus: " +
                Integer.toString(nativeStatus) + ")");
        m_lastVendorError = nativeStatus;
        if (nativeStatus == 0x00) {
            return 0;
        }
        switch (nativeStatus) {
            case 0x08:
                return 3;
            case -0x05:
            case 0x02:
                return 1;
            case 0x01:
            case -0x10:
                return 8;
            case 0x09:
                return 5;
            case -0x06:
                return 7;
            case 0x04:
                return 6;
            case -0x02:
                return 2;
            default:
                return -1;
        }
    }


        public static AbstractPrinterWrapper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    private static class SingletonHolder {
        static final PaxA930Printer HOLDER_INSTANCE = new PaxA930Printer();
    }

        @Override
    public int open() {
        if (m_opened) {
            return 0;
        }
            try {
                // m_opened is set only after init and the spacing call both succeed. If either
                // throws, the next open retries from the start.
                m_printer.init();
                m_printer.spaceSet((byte) 0, (byte) 0);
                m_opened = true;
                return 0;
            } catch (PrinterDevException e) {
                printException(e);
                e.printStackTrace();
                return convertToAbstractStatus(e.getErrCode());
            }
    }

    @Override
    public int getStatus() {
        if (!m_opened) {
            return 4;
        }
        try {
            return convertToAbstractStatus(m_printer.getStatus());
        } catch (PrinterDevException e) {
            printException(e);
            return convertToAbstractStatus(e.getErrCode());
        }
    }

    @Override
    public int setTimeout(int timeout) {
        setMTimeout(timeout);
        return 0;
    }

    @Override
    public int close() {
        if (!m_opened) {
            return 4;
        }
        return 0;
    }

    @Override
    public int print(byte[] data) {
        if (!m_opened) {
            return 4;
        }
        final boolean[] gotListenerResult = {false};
        // The one-element arrays let the listener report back. result stays 9 if neither callback
        // arrives before the wait ends.
        final int[] result = {9};

        Bitmap bitmap =  BitmapUtil.byteArrayToBitmap(data, getLineWidth());
        m_printer.print(bitmap, new IPrinter.IPinterListener() {
        @Override
        public void onSucc() {
            Log.d(TAG, "onSucc:");
            gotListenerResult[0] = true;
            result[0] = 0;
        }

        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "onError: " + errorCode);
            gotListenerResult[0] = true;
            result[0] = convertToAbstractStatus(errorCode);
        }
        });

        int localTimeout = getTimeout();
        Log.d(TAG, "localTimeout:" + localTimeout);
        // The calling thread blocks here, sleeping 50 ms per pass while localTimeout is not
        // negative. With the constructor's 3000 ms, that is up to 61 passes.
        while (!gotListenerResult[0] && localTimeout >= 0) {
            localTimeout -= 50;
            try {
                Thread.sleep(50);
                Log.d(TAG, "localTimeout:" + localTimeout);
            } catch (InterruptedException ignored) {

            }
        }
        return result[0];
    }

    @Override
    public int feedPaper(int linesN, int timeout) {
        if (!m_opened) {
            return 4;
        }
        return 0;
    }

    @Override
    public int cutPaper() {
        if (!m_opened) {
            return 4;
        }
        try {
            m_printer.cutPaper(0);
            return 0;
        } catch (PrinterDevException e) {
            printException(e);
            return convertToAbstractStatus(e.getErrCode());
        }
    }
}
