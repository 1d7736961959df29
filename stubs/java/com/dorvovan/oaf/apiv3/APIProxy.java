/*
 * Stand-in for the DorvoVan terminal SDK (com.dorvovan.oaf.apiv3), which cannot be had here.
 * Hands out the one device engine of the terminal.
 */
package com.dorvovan.oaf.apiv3;

import android.content.Context;

public class APIProxy {
    private static DeviceEngine sEngine;

    public static synchronized DeviceEngine getDeviceEngine(Context context) {
        if (sEngine == null) sEngine = new DeviceEngine();
        return sEngine;
    }
}
