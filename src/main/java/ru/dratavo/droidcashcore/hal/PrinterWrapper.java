/*
 * Routes each static printer call to one vendor printer singleton, chosen again on every call from
 * what the running MainApplication has connected.
 */
package ru.dratavo.droidcashcore.hal;

import ru.dratavo.droidcashcore.MainApplication;
import ru.dratavo.droidcashcore.hal.printer.AbstractPrinterWrapper;
import ru.dratavo.droidcashcore.hal.printer.BitmapPrinter;
import ru.dratavo.droidcashcore.hal.printer.DorvoVan;
import ru.dratavo.droidcashcore.hal.printer.SzztAbstractPrinter;

/**
 * Static facade over the printer of the terminal the app runs on.
 */
public class PrinterWrapper {

    /**
     * The order sets precedence: a device engine selects DorvoVan even when a device manager is
     * also present, a device manager alone selects the SZZT printer, and with neither the bitmap
     * printer is used.
     */
    private static AbstractPrinterWrapper printer() {
        final MainApplication app = MainApplication.getMainApplication();
        if (app.deviceEngine != null) {
            return DorvoVan.getInstance();
        }
        if (app.getDeviceManager() != null) {
            return SzztAbstractPrinter.getInstance();
        }
        return BitmapPrinter.getInstance();
    }

    /**
     * Passes back the chosen printer's status code unchanged.
     */
    public static int open() {
        return printer().open();
    }

    public static int print(byte[] data) {
        return printer().print(data);
    }

    public static int start() {
        return printer().start();
    }
}
