/*
 * Lazily creates and caches a device handle of type T for subclasses, and turns numeric result
 * codes into readable messages. Every getDevice call first checks the helper's binding. When
 * unbound, it drops the cached handle, asks the helper to bind, and throws, so a later call after
 * rebinding gets a fresh handle from onCreateDevice.
 */
package ru.dratavo.droidcashcore.hal.vendor.apos_a8;

public abstract class BaseProxy<T> {
    protected static final String SERVICE_DISCONNECTED = "Service disconnected, try again";
    protected DeviceHelper helper;
    private T device;

    public BaseProxy() {
        this.helper = DeviceHelper.me();
    }

    /**
     * Throws IllegalStateException whenever the service is unbound. A new handle is created only
     * when none is cached.
     */
    protected T getDevice() throws IllegalStateException {
        checkServiceConnection();
        if (this.device == null) {
            this.device = onCreateDevice();
        }
        return this.device;
    }

    // Starts rebinding when the service is gone; the caller has to retry later
    private void checkServiceConnection() throws IllegalStateException {
        if (!isServiceConnected()) {
            resetDevice();
            this.helper.bindService();
            throw new IllegalStateException(SERVICE_DISCONNECTED);
        }
    }

    protected void resetDevice() {
        this.device = null;
    }

    public boolean isServiceConnected() {
        return this.helper.isBinded();
    }

    /**
     * Clears the cached handle so the next getDevice re-creates it. Returns rather than throws, so
     * callers write throw convertException(e).
     */
    protected IllegalStateException convertException(Exception e) {
        e.printStackTrace();
        resetDevice();
        return new IllegalStateException("RemoteException", e.getCause());
    }

    protected abstract String getModuleErrorDes(int errorCode);

    /**
     * Module text wins: FiscalProxy code 139 gives ERROR_PARAM[139], while 99 has none and yields
     * SERVICE CRASH[99].
     */
    public String getErrorDescription(int errorCode) {
        String result = getModuleErrorDes(errorCode);
        if (result != null) {
            return result + "[" + errorCode + "]";
        }
        switch (errorCode) {
            case 99:
                return "SERVICE CRASH[" + errorCode + "]";
            case 100:
                return "REQUEST EXCEPTION[" + errorCode + "]";
            default:
                return "Unknow error[" + errorCode + "]";
        }
    }

    protected abstract T onCreateDevice() throws IllegalStateException;
}
