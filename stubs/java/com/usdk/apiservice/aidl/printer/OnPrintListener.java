/*
 * Stand-in for the USDK service's print completion callback (aidl, in-process binder only).
 */
package com.usdk.apiservice.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnPrintListener extends IInterface {
    void onFinish() throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends Binder implements OnPrintListener {
        private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.printer.OnPrintListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OnPrintListener asInterface(IBinder binder) {
            return binder == null ? null : (OnPrintListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
