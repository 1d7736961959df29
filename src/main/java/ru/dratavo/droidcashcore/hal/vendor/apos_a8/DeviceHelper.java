/*
 * Keeps one process-wide binding to the USDK device service and hands out its fiscal and printer
 * modules as AIDL proxies. init must set the context before bindService or unbindService is
 * called. The connection callbacks set or clear the service reference, and the getters use it, so
 * they work only while it is connected.
 */
package ru.dratavo.droidcashcore.hal.vendor.apos_a8;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.fiscal.UFiscal;
import com.usdk.apiservice.aidl.printer.UPrinter;

/**
 * Binds the APOS A8 terminal's USDK system service and hands out its fiscal and printer modules.
 */
public class DeviceHelper implements ServiceConnection {
    /**
     * The fixed package and class of the service to bind; StartApp installs a binder under this
     * same name under the test host.
     */
    public static final ComponentName USDK_SERVICE =
            new ComponentName("com.usdk.apiservice", "com.usdk.apiservice.DeviceService");
    private static final DeviceHelper me = new DeviceHelper();
    private Context context;
    // Null while the service is not connected
    private volatile UDeviceService deviceService;

    public static DeviceHelper me() {
        return me;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void bindService() {
        // Binding is asynchronous: the service reference stays null until onServiceConnected runs,
        // so isBinded has to report true before the getters are used.
        context.bindService(new Intent().setComponent(USDK_SERVICE), this, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        // Cleared before unbinding so that isBinded reports false at once, whatever the callbacks
        // do afterwards.
        deviceService = null;
        context.unbindService(this);
    }

    public boolean isBinded() {
        return deviceService != null;
    }

    /**
     * A RemoteException from the service is rethrown as IllegalStateException, so callers handle a
     * single unchecked type.
     */
    public UFiscal getFiscal() throws IllegalStateException {
        try {
            return UFiscal.Stub.asInterface(deviceService.getFiscal());
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each call fetches the printer binder from the service again and wraps it in a new proxy.
     */
    public UPrinter createPrinter() throws IllegalStateException {
        try {
            return UPrinter.Stub.asInterface(deviceService.getPrinter());
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Written by the connection callbacks and read by the getters; the field is volatile, so a
        // read on another thread sees the latest value.
        deviceService = UDeviceService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        deviceService = null;
    }
}
