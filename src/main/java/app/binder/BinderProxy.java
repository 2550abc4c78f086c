/*
 * Base for the client side of a binder interface. It holds the remote IBinder returned by
 * asBinder, and the interface descriptor string alongside it.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected BinderProxy(IBinder remote, String descriptor) {
        super();
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override  // android.os.IInterface
    public IBinder asBinder() {
        return this.remote;
    }
}
