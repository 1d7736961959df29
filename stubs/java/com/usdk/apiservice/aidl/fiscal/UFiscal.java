/*
 * Stand-in for the USDK service's fiscal module interface (aidl, in-process binder only).
 */
package com.usdk.apiservice.aidl.fiscal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.data.BytesValue;

public interface UFiscal extends IInterface {
    int open(int mode) throws RemoteException;

    int close() throws RemoteException;

    int writeData(byte[] data) throws RemoteException;

    int readData(int timeout, BytesValue data) throws RemoteException;

    abstract class Stub extends Binder implements UFiscal {
        private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.fiscal.UFiscal";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static UFiscal asInterface(IBinder binder) {
            return binder == null ? null : (UFiscal) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
