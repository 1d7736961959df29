/*
 * Stand-in for the SZZT SDK's connection to the terminal's device service: the binder of each
 * device type. The service is the in-process stand-in standin.SzztPrinterService.
 */
package com.calsadex.sdk.device.impl;

import android.os.IBinder;

import com.calsadex.sdk.device.printer.Printer;

import standin.SzztPrinterService;

public class DeviceManagerImpl {
    private static SzztPrinterService sPrinterService;

    public DeviceManagerImpl() {
        synchronized (DeviceManagerImpl.class) {
            if (sPrinterService == null) sPrinterService = new SzztPrinterService();
        }
    }

    public IBinder getDeviceBinderByType(int type) {
        return type == Printer.TYPE ? sPrinterService : null;
    }
}
