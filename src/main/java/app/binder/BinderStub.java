/*
 * Base for the service side of a binder interface. The constructor attaches this object under the
 * given descriptor. onTransact sends framework-range codes to Binder first. For user-range codes
 * it checks the incoming descriptor, then hands the call to the subclass's dispatchTransaction.
 */
package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
    protected BinderStub(String descriptor) {
        super();
        this.attachInterface(this, descriptor);
    }

    @Override  // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    /**
     * Subclasses decode each transaction code here and return true when they handle it.
     */
    protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);

    @Override  // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = false;
        // Codes above the user range go to the framework; others must carry our descriptor
        if(code > 0xFFFFFF) {
            handled = super.onTransact(code, data, reply, flags);
        }
        else {
            // Parcel.enforceInterface throws SecurityException when the caller's interface token
            // does not match the attached descriptor, so such a call never reaches
            // dispatchTransaction.
            data.enforceInterface(this.getInterfaceDescriptor());
        }

        if(handled) {
            return true;
        }
        // Framework codes that Binder did not handle also reach the subclass here.
        return dispatchTransaction(code, data, reply, flags);
    }
}
