/*
 * Adapts the SDK printer from the application's device engine to the abstract printer wrapper.
 * Each SDK result code is turned into the shared status numbering, and the raw code is kept in
 * m_lastVendorError. A caller opens the printer, queues images with print, and then calls start to
 * run the job and wait for its callback. Every operation except setTimeout returns 4 while the
 * printer is not open.
 */
package ru.dratavo.droidcashcore.hal.printer;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.dorvovan.oaf.apiv3.device.printer.AlignEnum;
import com.dorvovan.oaf.apiv3.device.printer.OnPrintListener;
import com.dorvovan.oaf.apiv3.device.printer.Printer;

import ru.dratavo.droidcashcore.MainApplication;
import ru.dratavo.droidcashcore.util.BitmapUtil;

/**
 * Wrapper over the DorvoVan SDK printer. print only queues centred images, and start runs the queued
 * job.
 */
public class DorvoVan extends AbstractPrinterWrapper {
    /**
     * This is set when the singleton is constructed, so the main application and its device engine
     * must exist before the first getInstance call.
     */
    private final Printer m_printer =
            MainApplication.getMainApplication().deviceEngine.getPrinter();

    DorvoVan () {
        m_lineWidth = 384;
    }

    public static AbstractPrinterWrapper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    private static class SingletonHolder {
        /**
         * The holder's class initialisation creates this instance once, on the first getInstance
         * call.
         */
        public static final DorvoVan HOLDER_INSTANCE = new DorvoVan();
    }

    // Maps DorvoVan SDK result codes to the abstract printer status codes
    private int convertFromDorvoVanStatus(int nativeStatus) {
        m_lastVendorError = nativeStatus;
        // Any unlisted code falls to -1, and the raw value is still kept in m_lastVendorError.
        // Both -1004 and -1009 give 8.
        switch(nativeStatus) {
            case 0:
                return 0;
            case -1003:
                return 2;
            case -1004:
                return 8;
            case -1005:
                return 1;
            case -1007:
                return 6;
            case -1008:
                return 3;
            case -1009:
                return 8;
            default:
                return -1;
        }
    }

    @Override
    public int setTimeout(int timeout) {
        super.setMTimeout(timeout);
        return 0;
    }

    @Override
    public int open() {
        int result;
        if(m_opened){
            return 0;
        }
        // A failed attempt leaves m_opened false, so the next open retries initialisation and the
        // typeface and spacing setup.
        result = m_printer.initPrinter();
        if(result == 0){
            m_opened = true;
            m_printer.setTypeface(Typeface.DEFAULT);
            m_printer.setLetterSpacing(0);
        }
        return convertFromDorvoVanStatus(result);
    }

    @Override
    public int getStatus() {
        int result;
        if (!m_opened) {
            return 4;
        }
        result = m_printer.getStatus();
        return convertFromDorvoVanStatus(result);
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

        Bitmap bitmap =  BitmapUtil.byteArrayToBitmap(data, m_lineWidth);
        int result = m_printer.appendImage(bitmap, AlignEnum.CENTER);
        return convertFromDorvoVanStatus(result);
    }

    @Override
    public int start() {
        final boolean[] gotListenerResult = {false};
        // The one-element arrays let the anonymous listener write results that this method can
        // read. The value 9 stays as the answer if the callback has not fired by the time polling
        // ends.
        final int[] result = {9};
        int    timeout = getTimeout();
        int printResult;

        if (!m_opened) {
            return 4;
        }

        printResult = m_printer.startPrint(false, new OnPrintListener() {
            @Override
            public void onPrintResult(int i) {
                gotListenerResult[0] = true;
                result[0] = convertFromDorvoVanStatus(i);
            }
        });

        // A nonzero return means the job did not start, so its converted code is returned without
        // waiting.
        if(printResult != 0) {
            return convertFromDorvoVanStatus(printResult);
        }

        // This polls every 50 ms while the budget is not negative. A timeout of 3000 allows 61
        // sleeps, about 3050 ms, before it gives up.
        while (!gotListenerResult[0] && timeout >= 0) {
            timeout -= 50;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        return result[0];
    }

    @Override
    public int feedPaper(int linesN, int timeout) {
        if (!m_opened) {
            return 4;
        }

        // The timeout argument is unused. The SDK result is converted like a status.
        return convertFromDorvoVanStatus(m_printer.feedPaper(linesN));
    }

    @Override
    public int cutPaper()  {
        if (!m_opened) {
            return 4;
        }
        return convertFromDorvoVanStatus(m_printer.cutPaper());
    }
}
