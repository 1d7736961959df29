/*
 * Adapts a USB thermal printer to the abstract printer wrapper and sends raw raster bytes straight
 * to the device without building a bitmap. Each SDK call can throw TelpoException, and
 * explainTelpoException maps its type to a status: 1 for no paper, 3 for overheat, 4 for a device
 * not open and -1 for anything else. Until open succeeds, every other operation returns 4. close
 * stops the device and clears m_opened, so a later open runs the full stop, start and reset
 * sequence again.
 */
package ru.dratavo.droidcashcore.hal.printer;

import android.util.Log;

import com.telpo.tps550.api.DeviceNotOpenException;
import com.telpo.tps550.api.TelpoException;
import com.telpo.tps550.api.printer.NoPaperException;
import com.telpo.tps550.api.printer.OverHeatException;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import ru.dratavo.droidcashcore.MainApplication;

public class TelpoAbstractPrinter extends AbstractPrinterWrapper {
    /**
     * This is read when the class is initialised, so the application must exist before the first
     * getInstance call.
     */
    private static MainApplication mainApplication = MainApplication.getMainApplication();
    private static final int PRINTER_LINE_WIDTH = 384;
    private UsbThermalPrinter mUsbThermalPrinter = null;

    private TelpoAbstractPrinter() {
        // The SDK object is built once with the application context and is reused across open and
        // close cycles.
        mUsbThermalPrinter = new UsbThermalPrinter(mainApplication);
        m_lineWidth = PRINTER_LINE_WIDTH;
    }

    public static AbstractPrinterWrapper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    private static class SingletonHolder {
        public static final TelpoAbstractPrinter HOLDER_INSTANCE = new TelpoAbstractPrinter();
    }

    @Override
    public int open() {
        // A repeated open leaves the running device alone; a first open stops it before start.
        if(m_opened) {
            return 0;
        }
        Log.d("TELPO", "stop");
        mUsbThermalPrinter.stop();

        try {
            Log.d("TELPO", "start");
            // start, reset and the indent and line-space settings run in this order. If any of
            // them throws, m_opened stays false and the mapped exception code is returned.
            mUsbThermalPrinter.start(1);
            Log.d("TELPO", "reset");
            mUsbThermalPrinter.reset();
            Log.d("TELPO", "setLeftIndent(0)");
            mUsbThermalPrinter.setLeftIndent(0);
            Log.d("TELPO", "setLineSpace(0)");
            mUsbThermalPrinter.setLineSpace(0);
            m_opened = true;
            return 0;
        } catch (TelpoException e) {
            e.printStackTrace();
            return explainTelpoException(e);
        }
    }

    @Override
    public int getStatus() {
        int vendorStatus;
        if(!m_opened) {
            return 4;
        }

        try {
            Log.d("TELPO", "checkStatus");
            vendorStatus = mUsbThermalPrinter.checkStatus();
            Log.d("TELPO GET_STATUS", Integer.toString(vendorStatus));
            m_lastVendorError = vendorStatus;
            // Maps the Telpo status to the abstract printer status codes
            switch (vendorStatus) {
                // Vendor 16 and vendor 1 both give 1. Any other unlisted value returns -1, with
                // the raw code kept in m_lastVendorError.
                case 16:
                case 1: return 1;
                case 2: return 3;
                case 3: return 2;
                case 0: return 0;
            }
            return -1;
        } catch (TelpoException e) {
            e.printStackTrace();
            return explainTelpoException(e);
        }
    }

    @Override
    public int close() {
        if(! m_opened) {
            return 4;
        }
        m_opened = false;
        Log.d("TELPO", "stop");
        mUsbThermalPrinter.stop();
        return 0;
    }

    /**
     * This method is static, so it reads no instance state. Only the three listed exception types
     * get a specific code.
     */
    static int explainTelpoException(TelpoException e) {
        Log.d("TELPO EXCEPTION", e.getClass().toString());
        if (e instanceof NoPaperException) {
            Log.d("TELPO EXCEPTION", "NO_PAPER");
            return 1;
        }
        if (e instanceof OverHeatException) {
            Log.d("TELPO EXCEPTION", "OVERHEAT");
            return 3;
        }
        if (e instanceof DeviceNotOpenException) {
            return 4;
        }

        Log.e("TELPO EXCEPTION", "message: " + e.getMessage());
        Log.e("TELPO EXCEPTION", "description: " + e.getDescription());
        e.printStackTrace();
        return -1;
    }

    @Override
    public int start() {
        if(!m_opened) {
            return 4;
        }
        try {
            Log.d("TELPO", "printString");
            mUsbThermalPrinter.printString();
            return 0;
        } catch (TelpoException e) {
            e.printStackTrace();
            return explainTelpoException(e);
        }
    }

    @Override
    public int print(byte[] data)  {
        if(!m_opened) {
            return 4;
        }

        try {
            // Each row is taken as getLineWidth()/8 bytes, which is 48 at a width of 384, so 4800
            // bytes give 100 rows. Bytes left over after the last whole row are dropped by the
            // integer division.
            int height = data.length/(getLineWidth()/8);
            Log.d("TELPO", String.format("printLogoRaw image:%d %d %d",
                    data.length, getLineWidth(), height));
            mUsbThermalPrinter.printLogoRaw(data, getLineWidth(), height);
            return 0;
        } catch (TelpoException e) {
            e.printStackTrace();
            return explainTelpoException(e);
        }
    }

    @Override
    public int feedPaper(int linesN, int timeout) {
        if(!m_opened) {
            return 4;
        }

        try {
            Log.d("TELPO", "walkPaper");
            mUsbThermalPrinter.walkPaper(linesN * timeout);
            return 0;
        } catch (TelpoException e) {
            e.printStackTrace();
            return explainTelpoException(e);
        }
    }

    @Override
    public int cutPaper()  {
        if(!m_opened) {
            return 4;
        }

        try {
            Log.d("TELPO", "paperCut");
            mUsbThermalPrinter.paperCut();
            return 0;
        } catch (TelpoException e) {
            e.printStackTrace();
            return explainTelpoException(e);
        }
    }
}
