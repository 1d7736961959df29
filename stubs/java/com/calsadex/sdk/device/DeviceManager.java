/*
 * Stand-in for the SZZT SDK's device manager: connects to the terminal's device service (here the
 * in-process stand-in, see standin.SzztPrinterService) and hands out its devices.
 */
package com.calsadex.sdk.device;

import android.content.Context;

import com.calsadex.sdk.device.impl.DeviceManagerImpl;
import com.calsadex.sdk.device.impl.PrinterImpl;
import com.calsadex.sdk.device.printer.Printer;

public class DeviceManager {
    private static DeviceManager sInstance;
    private volatile DeviceManagerImpl mImpl;
    private Printer mPrinter;

    public static synchronized DeviceManager getInstance() {
        if (sInstance == null) sInstance = new DeviceManager();
        return sInstance;
    }

    public synchronized void connect(Context context) {
        if (mImpl == null) mImpl = new DeviceManagerImpl();
    }

    public synchronized void disconnect() {
        mImpl = null;
        mPrinter = null;
    }

    public boolean isDeviceManagerConnetcted() {
        return mImpl != null;
    }

    public synchronized Printer getPrinter() {
        if (mPrinter == null && mImpl != null) mPrinter = new PrinterImpl(mImpl);
        return mPrinter;
    }
}
