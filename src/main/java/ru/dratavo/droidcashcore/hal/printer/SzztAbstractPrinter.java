/*
 * Adapts a printer obtained from the application's DeviceManager to the abstract printer wrapper.
 * print, feedPaper and cutPaper each add a step to the printer's queue. feedPaper and cutPaper
 * then call start, which runs everything queued so far, including images from earlier print calls,
 * and polls for the completion notify. The SDK printer object is fetched lazily and cached in a
 * static field.
 */
package ru.dratavo.droidcashcore.hal.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.aidl.IPrinterListener;
import com.calsadex.sdk.device.printer.Printer;

import ru.dratavo.droidcashcore.MainApplication;
import ru.dratavo.droidcashcore.util.BitmapUtil;

public class SzztAbstractPrinter extends AbstractPrinterWrapper {
    private static String TAG = "SZZT_PRINTER";
    private static final int PRINTER_LINE_WIDTH = 384;
    /**
     * This is a static cache that nnPrinter fills on first use. Every method reaches the device
     * through nnPrinter rather than reading this field directly.
     */
    private static Printer mPrinter;
    /**
     * This is captured when the class is initialised, so the application must already exist by
     * then.
     */
    private static MainApplication mainApplication = MainApplication.getMainApplication();

    public static AbstractPrinterWrapper getInstance() {
        return SzztAbstractPrinter.SingletonHolder.HOLDER_INSTANCE;
    }


    private static Printer nnPrinter() {
        if (mPrinter == null) {
            Log.d(TAG, "m_printer null, getting from DeviceManager");
            if (mainApplication == null) {Log.e(TAG, "mainApplication null fatal error");}
            DeviceManager deviceManager = mainApplication.getDeviceManager();
            if (deviceManager == null) { Log.e(TAG, "DeviceManager null fatal error"); }

            // This waits in 30 ms steps, with no upper bound, until the manager reports a
            // connection, so the first printer call can block the caller.
            while(!deviceManager.isDeviceManagerConnetcted()) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mPrinter = deviceManager.getPrinter();
        }
        if (mPrinter == null) { Log.e(TAG, "Java Printer object still null"); }
        return mPrinter;
    }

    private SzztAbstractPrinter () {
        m_lineWidth = PRINTER_LINE_WIDTH;
    }

    @Override
    public int setTimeout(int timeout) {
        super.setMTimeout(timeout);
        return 0;
    }

    @Override
    public int open() {
        int ret;
        if(m_opened) {
            return 0;
        }

        // The raw vendor code is returned here without conversion.
        ret = nnPrinter().open();
        if (ret == 0) {
            m_opened = true;
        } else {
            m_opened = false;
        }
        return ret;
    }

    private int convertToAbstractError(int nativeError) {
        // Only three codes are mapped: 0 to 0, -112 to 4 and -106 to 9. Any other code gives -1,
        // and the raw value is kept in m_lastVendorError.
        int res = -1;
        m_lastVendorError = nativeError;
        switch (nativeError) {
            case 0: res = 0; break;
            case -112:
                res = 4; break;
            case -106:
                res = 9; break;
        }
        return res;
    }

    // Maps the SZZT printer status to the abstract printer status codes
    @Override
    public int getStatus() {
        int ret;
        int res;
        // There is no m_opened check here, so the device is queried through nnPrinter whenever
        // this is called. Vendor 1 maps to 0 and vendor 0 maps to 1.
        ret = nnPrinter().getStatus();
        m_lastVendorError = ret;
        switch (ret) {
            case 1: res = 0; break;
            case 0: res = 1; break;
            case 2: res = 6; break;
            case 3: res = 3; break;
            case 4: res = 5; break;
            case 5: res = 7; break;
            case 6: res = 8; break;
            default:
                res = -1;
        }
        return res;
    }

    @Override
    public int close() {
        if(! m_opened) {
            return -1;
        }
        // m_opened is cleared before the device close, so it stays false even when the returned
        // vendor code is nonzero.
        m_opened = false;
        return nnPrinter().close();
    }

    @Override
    public int print(byte[] data)  {
        Bitmap bitmap = BitmapUtil.byteArrayToBitmap(data, getLineWidth());
        int ret = nnPrinter().addImg(bitmap);
        if (ret != 0) {
            return convertToAbstractError(ret);
        }
        return ret;
    }


    @Override
    public int feedPaper(int lines, int type) {
        int ret = nnPrinter().addFeedPaper(lines, type);
        if(ret!=0)
        {
            return convertToAbstractError(ret);
        }
        return start();
    }

    @Override
    public int cutPaper() {
        int ret = nnPrinter().addCutPaper();
        if(ret!= 0)
        {
            return convertToAbstractError(ret);
        }
        return start();
    }

    @Override
    public int start() {
        // One-element arrays carry the callback result. 9 remains if PrinterNotify never fires in
        // time. The notify value is converted like the other SDK results.
        final boolean[] gotListenerResult = {false};
        final int[] result = {9};
        int ret;
        int timeout = getTimeout();

        IPrinterListener.Stub printListener=new IPrinterListener.Stub()
        {

            @Override
            public void PrinterNotify(int i) throws RemoteException{
                gotListenerResult[0] = true;
                result[0] = convertToAbstractError(i);
                Log.d("start notify","ret=" + String.valueOf(i));
            }
        };
        ret = nnPrinter().start(printListener);
        Log.d("start","ret=" + String.valueOf(ret));
        // A nonzero start result is converted and returned without waiting for the notify.
        if (ret != 0) {
            return convertToAbstractError(ret);
        }

        // This polls in 50 ms steps while timeout is not negative. A timeout of 1000 gives 21
        // sleeps, about 1050 ms.
        while (!gotListenerResult[0] && timeout >= 0) {
            timeout -= 50;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        return result[0];
    }

    private static class SingletonHolder {
        public static final SzztAbstractPrinter HOLDER_INSTANCE = new SzztAbstractPrinter();
    }
}
