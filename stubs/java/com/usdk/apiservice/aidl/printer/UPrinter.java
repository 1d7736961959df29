/*
 * Stand-in for the USDK service's printer module interface (aidl, in-process binder only).
 */
package com.usdk.apiservice.aidl.printer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import standin.LocalStub;

public interface UPrinter extends IInterface {
    int getStatus() throws RemoteException;

    void setAscSize(int fontSize) throws RemoteException;

    void setAscScale(int scale) throws RemoteException;

    void setHzSize(int fontSize) throws RemoteException;

    void setHzScale(int scale) throws RemoteException;

    void setPrnGray(int level) throws RemoteException;

    void setXSpace(int xSpace) throws RemoteException;

    void setYSpace(int ySpace) throws RemoteException;

    void feedLine(int lineNum) throws RemoteException;

    void feedPix(int pix) throws RemoteException;

    void addText(int align, String text) throws RemoteException;

    void addMixText(int align, List<Bundle> lstData) throws RemoteException;

    void addImage(int align, byte[] image) throws RemoteException;

    void addBarCode(int align, int height, int width, String data) throws RemoteException;

    void addQrCode(int align, int width, int level, String data) throws RemoteException;

    void addBmpImage(int align, int recover, byte[] data) throws RemoteException;

    void addBmpPath(int align, int recover, String filePath) throws RemoteException;

    void autoCutPaper() throws RemoteException;

    void setPrintFormat(int space, int height) throws RemoteException;

    void startPrint(OnPrintListener listener) throws RemoteException;

    abstract class Stub extends LocalStub implements UPrinter {
        private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.printer.UPrinter";

        public Stub() {
            super(DESCRIPTOR);
        }

        /**
         * Unlike an AIDL-generated asInterface, which wraps a binder from another process in a
         * Proxy, this returns only an in-process UPrinter and null otherwise.
         */
        public static UPrinter asInterface(IBinder binder) {
            return local(binder, DESCRIPTOR);
        }
    }
}
