/*
 * Stand-in for the SZZT device service's aidl printer interface (in-process binder only).
 */
package com.calsadex.sdk.device.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import standin.LocalStub;

public interface IPrinter extends IInterface {
    int open() throws RemoteException;

    int close() throws RemoteException;

    int queryStatus() throws RemoteException;

    int printData(byte[] data) throws RemoteException;

    int start(IPrinterListener listener) throws RemoteException;

    int setConfig2(Bundle config) throws RemoteException;

    int addStr(byte[] gbkText, int textSize, int bold) throws RemoteException;

    int addImg(byte[] path) throws RemoteException;

    int addGoPaper(int lines, int space) throws RemoteException;

    int addCutPaper() throws RemoteException;

    int addBarCode(String content) throws RemoteException;

    int addQrCode(String content) throws RemoteException;

    abstract class Stub extends LocalStub implements IPrinter {
        private static final String DESCRIPTOR = "com.calsadex.sdk.device.aidl.IPrinter";

        public Stub() {
            super(DESCRIPTOR);
        }

        /**
         * Returns only an in-process IPrinter; any other binder gives null, where AIDL-generated
         * code would wrap it in a Proxy.
         */
        public static IPrinter asInterface(IBinder binder) {
            return local(binder, DESCRIPTOR);
        }
    }
}
