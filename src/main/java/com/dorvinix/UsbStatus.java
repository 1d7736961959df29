/*
 * Plain mutable flags that UsbPrinter sets from printer status frames and shares with callers.
 */
package com.dorvinix;

public class UsbStatus {
    public boolean isNoPaper;
    public boolean isOverheat;
    public boolean isCoverOpen;
    public boolean isNormal;
}
