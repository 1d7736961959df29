/*
 * Stand-in for the SZZT SDK (com.calsadex), which cannot be had here: the base of the SDK's
 * devices, with the state its device classes keep.
 */
package com.calsadex.sdk.device;

public abstract class Device {
    // Device type, the key of the device's binder in the terminal's device service
    protected int mType;
    protected int mStatus;
    protected boolean mbForceClosed;
    protected boolean mbForceCancle;
}
