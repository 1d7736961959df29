/*
 * Stand-in for the USDK service's print completion callback (aidl, in-process binder only).
 */
package com.usdk.apiservice.aidl.printer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import standin.LocalStub;

public interface OnPrintListener extends IInterface {
    void onFinish() throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends LocalStub implements OnPrintListener {
        private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.printer.OnPrintListener";

        public Stub() {
            super(DESCRIPTOR);
        }

        /**
         * No Proxy here: a binder from another process gives null.
         */
        public static OnPrintListener asInterface(IBinder binder) {
            return local(binder, DESCRIPTOR);
        }
    }
}
