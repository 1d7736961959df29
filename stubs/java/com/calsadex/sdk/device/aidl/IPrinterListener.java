/*
 * Stand-in for the SZZT device service's aidl print callback (in-process binder only).
 */
package com.calsadex.sdk.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterListener extends IInterface {
    void PrinterNotify(int result) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterListener {
        private static final String DESCRIPTOR = "com.calsadex.sdk.device.aidl.IPrinterListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterListener asInterface(IBinder binder) {
            return binder == null ? null : (IPrinterListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
