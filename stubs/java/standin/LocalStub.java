/*
 * Stand-in helper, not vendor code: the base of the aidl-style Stub classes of the stand-in
 * interfaces. Their binders live in this process only, so asInterface hands back the object itself.
 */
package standin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class LocalStub extends Binder implements IInterface {

    protected LocalStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T local(IBinder binder, String descriptor) {
        return binder == null ? null : (T) binder.queryLocalInterface(descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
