/*
 * Stand-in for the APOS A8 terminal's USDK system service interface (aidl, in-process binder
 * only), which cannot be had here: hands out the binders of its printer and fiscal modules.
 */
package com.usdk.apiservice.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import standin.LocalStub;

public interface UDeviceService extends IInterface {
    IBinder getPrinter() throws RemoteException;

    IBinder getFiscal() throws RemoteException;

    abstract class Stub extends LocalStub implements UDeviceService {
        private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.UDeviceService";

        public Stub() {
            super(DESCRIPTOR);
        }

        public static UDeviceService asInterface(IBinder binder) {
            return local(binder, DESCRIPTOR);
        }
    }
}
