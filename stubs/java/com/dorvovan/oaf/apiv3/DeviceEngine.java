/*
 * Stand-in for the DorvoVan terminal SDK's device engine: the terminal's devices, here its printer.
 */
package com.dorvovan.oaf.apiv3;

import com.dorvovan.oaf.apiv3.device.printer.Printer;

public class DeviceEngine {
    private final Printer m_printer = new Printer();

    DeviceEngine() {
    }

    public Printer getPrinter() {
        return m_printer;
    }
}
