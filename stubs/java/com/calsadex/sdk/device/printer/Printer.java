/*
 * Stand-in for the SZZT SDK's printer device: the methods its PrinterImpl implements.
 */
package com.calsadex.sdk.device.printer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.aidl.IPrinterListener;

public abstract class Printer extends Device {
    public static final int TYPE = 4;

    public Printer() {
        mType = TYPE;
    }

    public abstract int open();

    public abstract int close();

    public abstract int getStatus();

    public abstract int print(byte[] data);

    public abstract int start(IPrinterListener listener);

    public abstract int setConfig(Bundle config);

    public abstract int addStr(String content, int textSize, boolean isBold);

    public abstract int addStr(String content, int textSize, boolean isBold, int align);

    public abstract int addImg(byte[] data);

    public abstract int addImg(Bitmap image);

    public abstract int addFeedPaper(int lines, int space);

    public abstract int addCutPaper();

    public abstract int addBarCode(String content);

    public abstract int addQrCode(String content);
}
