/*
 * Stand-in for the APOS A8 terminal's USDK system service interface (aidl, in-process binder
 * only), which cannot be had here: hands out the binders of its printer and fiscal modules.
 */
package com.usdk.apiservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface UDeviceService extends IInterface {
    IBinder getPrinter() throws RemoteException;

    IBinder getFiscal() throws RemoteException;

    abstract class Stub extends Binder implements UDeviceService {
        private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.UDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static UDeviceService asInterface(IBinder binder) {
            return binder == null ? null : (UDeviceService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
