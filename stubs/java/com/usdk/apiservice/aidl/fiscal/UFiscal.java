/*
 * Stand-in for the USDK service's fiscal module interface (aidl, in-process binder only).
 */
package com.usdk.apiservice.aidl.fiscal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.data.BytesValue;

import standin.LocalStub;

public interface UFiscal extends IInterface {
    int open(int mode) throws RemoteException;

    int close() throws RemoteException;

    int writeData(byte[] data) throws RemoteException;

    int readData(int timeout, BytesValue data) throws RemoteException;

    abstract class Stub extends LocalStub implements UFiscal {
        private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.fiscal.UFiscal";

        public Stub() {
            super(DESCRIPTOR);
        }

        /**
         * Unlike AIDL-generated Stubs, builds no Proxy: a binder from elsewhere gives null.
         */
        public static UFiscal asInterface(IBinder binder) {
            return local(binder, DESCRIPTOR);
        }
    }
}
