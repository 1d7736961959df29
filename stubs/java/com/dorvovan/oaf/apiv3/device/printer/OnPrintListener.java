/*
 * Stand-in for the DorvoVan terminal SDK's print completion callback.
 */
package com.dorvovan.oaf.apiv3.device.printer;

public interface OnPrintListener {
    void onPrintResult(int result);
}
