/*
 * Drives a Telpo USB thermal printer behind the printer wrapper interface, as one shared instance
 * created on the first getInstance call. Callers must open it first: every overridden operation
 * except open returns 4 until open succeeds, and again after close. Each driver call runs inside a
 * try block, and explainTelpoException turns any TelpoException into an int code, so driver
 * exceptions never reach the caller. Raster output goes through print, paper moves through
 * feedPaper and cutPaper, and start sends printString to the driver.
 */
package ru.dratavo.droidcashcore.hal;

import android.util.Log;

import com.telpo.tps550.api.DeviceNotOpenException;
import com.telpo.tps550.api.TelpoException;
import com.telpo.tps550.api.printer.NoPaperException;
import com.telpo.tps550.api.printer.OverHeatException;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import ru.dratavo.droidcashcore.MainApplication;

public class TelpoAbstractPrinter extends AbstractPrinterWrapper {
    private static final int PRINTER_LINE_WIDTH = 384;
    /**
     * Read once when the class initializes, so the constructor can hand the application context to
     * the USB driver.
     */
    private static MainApplication mainApplication = MainApplication.getMainApplication();
    private UsbThermalPrinter mUsbThermalPrinter = null;

    /**
     * Private so the holder class below creates the only instance; it fixes the raster width at
     * 384 dots, which print uses to size its rows.
     */
    private TelpoAbstractPrinter() {
        mUsbThermalPrinter = new UsbThermalPrinter(mainApplication);
        m_lineWidth = PRINTER_LINE_WIDTH;
    }

    public static AbstractPrinterWrapper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    @Override
    public int open() {
        // A repeated open leaves the running device alone; a first open stops it before start.
        if (m_opened) {
            return 0;
        }
        Log.d("TELPO", "stop");
        // Stop runs before start without checking whether anything was running; if any later step
        // throws, m_opened stays false, so the next open repeats the whole stop, start and reset
        // sequence.
        mUsbThermalPrinter.stop();
        try {
            Log.d("TELPO", "start");
            mUsbThermalPrinter.start(1);
            Log.d("TELPO", "reset");
            mUsbThermalPrinter.reset();
            Log.d("TELPO", "setLeftIndent(0)");
            mUsbThermalPrinter.setLeftIndent(0);
            Log.d("TELPO", "setLineSpace(0)");
            mUsbThermalPrinter.setLineSpace(0);
            // Set only after every setup call has succeeded.
            m_opened = true;
        } catch (TelpoException e) {
            e.printStackTrace();
            return explainTelpoException(e);
        }
        return 0;
    }

    @Override
    public int getStatus() {
        if (!m_opened) {
            return 4;
        }
        int statusVal;
        try {
            Log.d("TELPO", "checkStatus");
            statusVal = mUsbThermalPrinter.checkStatus();
            Log.d("TELPO GET_STATUS", Integer.toString(statusVal));
        } catch (TelpoException e) {
            e.printStackTrace();
            return explainTelpoException(e);
        }
        // Map the Telpo status code to the wrapper's status code
        switch (statusVal) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public int close() {
        if (!m_opened) {
            return 4;
        }
        // The flag is cleared before stop, so the wrapper counts as closed even though the outcome
        // of stop is not checked.
        m_opened = false;
        Log.d("TELPO", "stop");
        mUsbThermalPrinter.stop();
        return 0;
    }

    /**
     * Maps driver exceptions onto the codes the wrapper returns elsewhere: 1 for no paper, 3 for
     * overheating, 4 for a device that is not open (the code each method returns before open), and
     * -1 for anything else, whose message and description are logged as errors.
     */
    static int explainTelpoException(TelpoException e) {
        Log.d("TELPO EXCEPTION", e.getClass().toString());
        if (e instanceof NoPaperException) {
            Log.d("TELPO EXCEPTION", "NO_PAPER");
            return 1;
        } else if (e instanceof OverHeatException) {
            Log.d("TELPO EXCEPTION", "OVERHEAT");
            return 3;
        } else if (e instanceof DeviceNotOpenException) {
            return 4;
        } else {
            Log.e("TELPO EXCEPTION", "message: " + e.getMessage());
            Log.e("TELPO EXCEPTION", "description: " + e.getDescription());
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int start() {
        if (!m_opened) {
            return 4;
        }
        try {
            Log.d("TELPO", "printString");
            mUsbThermalPrinter.printString();
        } catch (TelpoException e) {
            e.printStackTrace();
            return explainTelpoException(e);
        }
        return 0;
    }

    @Override
    public int print(byte[] data) {
        if (!m_opened) {
            return 4;
        }
        try {
            // Each raster row is getLineWidth()/8 bytes, which is 48 at 384 dots, so 4800 bytes
            // gives 100 rows; integer division drops a trailing partial row.
            int printHeigth = data.length / (getLineWidth() / 8);
            Log.d("TELPO", "printLogo");
            mUsbThermalPrinter.printLogoRaw(data, getLineWidth(), printHeigth);
        } catch (TelpoException e) {
            e.printStackTrace();
            return explainTelpoException(e);
        }
        return 0;
    }

    @Override
    public int feedPaper(int count, int type) {
        if (!m_opened) {
            return 4;
        }
        try {
            Log.d("TELPO", "walkPaper");
            // The driver gets the product of count and type, so count 3 with type 2 walks 6 units.
            mUsbThermalPrinter.walkPaper(count * type);
        } catch (TelpoException e) {
            e.printStackTrace();
            return explainTelpoException(e);
        }
        return 0;
    }

    @Override
    public int cutPaper() {
        if (!m_opened) {
            return 4;
        }
        try {
            Log.d("TELPO", "paperCut");
            mUsbThermalPrinter.paperCut();
        } catch (TelpoException e) {
            e.printStackTrace();
            return explainTelpoException(e);
        }
        return 0;
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization makes that happen only once, even across threads.
     */
    private static class SingletonHolder {
        public static final TelpoAbstractPrinter HOLDER_INSTANCE = new TelpoAbstractPrinter();
    }
}
