/*
 * Client-side base for binder proxies, holding the remote binder and the interface descriptor that
 * subclasses write into each transaction.
 */
package ipc.binder;

import android.os.IBinder;
import android.os.IInterface;

public class RemoteBinderBase implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public RemoteBinderBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
