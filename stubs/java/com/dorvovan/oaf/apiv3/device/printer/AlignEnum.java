/*
 * Stand-in for the DorvoVan terminal SDK's image alignment.
 */
package com.dorvovan.oaf.apiv3.device.printer;

public enum AlignEnum {
    CENTER
}
