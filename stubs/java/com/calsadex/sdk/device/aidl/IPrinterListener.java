/*
 * Stand-in for the SZZT device service's aidl print callback (in-process binder only).
 */
package com.calsadex.sdk.device.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import standin.LocalStub;

public interface IPrinterListener extends IInterface {
    void PrinterNotify(int result) throws RemoteException;

    abstract class Stub extends LocalStub implements IPrinterListener {
        private static final String DESCRIPTOR = "com.calsadex.sdk.device.aidl.IPrinterListener";

        public Stub() {
            super(DESCRIPTOR);
        }

        /**
         * Builds no Proxy: a binder from another process gives null.
         */
        public static IPrinterListener asInterface(IBinder binder) {
            return local(binder, DESCRIPTOR);
        }
    }
}
