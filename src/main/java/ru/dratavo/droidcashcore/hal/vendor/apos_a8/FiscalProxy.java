/*
 * Singleton wrapper over the fiscal module obtained from the helper, exposing open, close, write
 * and read calls. Each call goes through getDevice, so it throws at once while the service is
 * unbound. A nonzero result code becomes an IllegalStateException with text from
 * getErrorDescription. A RemoteException clears the cached module through convertException, so the
 * next call fetches it again.
 */
package ru.dratavo.droidcashcore.hal.vendor.apos_a8;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.fiscal.UFiscal;

public class FiscalProxy extends BaseProxy<UFiscal> {
    /**
     * Created when the class loads; the private constructor means all callers share this one
     * cached module.
     */
    private static FiscalProxy me = new FiscalProxy();

    public static FiscalProxy me() {
        return me;
    }

    private FiscalProxy() {
    }

    @Override
    protected UFiscal onCreateDevice() throws IllegalStateException {
        return this.helper.getFiscal();
    }

    public void open() throws IllegalStateException {
        try {
            int result = getDevice().open(0);
            if (result != 0) {
                throw new IllegalStateException("open fail:" + getErrorDescription(result));
            }
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void close() throws IllegalStateException {
        try {
            int result = getDevice().close();
            if (result != 0) {
                throw new IllegalStateException("close fail:" + getErrorDescription(result));
            }
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void writeData(byte[] data) throws IllegalStateException {
        try {
            int result = getDevice().writeData(data);
            if (result != 0) {
                throw new IllegalStateException(getErrorDescription(result));
            }
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public byte[] readData(int timeout) throws IllegalStateException {
        try {
            // The service fills this holder, and its data is returned only on result 0; result
            // 141, for example, throws ERROR_DEVICE_DISABLE[141].
            BytesValue bytesValue = new BytesValue();
            int result = getDevice().readData(timeout, bytesValue);
            if (result == 0) {
                return bytesValue.getData();
            }
            throw new IllegalStateException(getErrorDescription(result));
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    @Override
    protected String getModuleErrorDes(int errorCode) {
        // Returning null leaves the code to the base class fallbacks, which handle 99, 100 and any
        // other unknown value.
        switch (errorCode) {
            case 1:
                return "ERROR_FAIL";
            case 139:
                return "ERROR_PARAM";
            case 141:
                return "ERROR_DEVICE_DISABLE";
            default:
                return null;
        }
    }
}
