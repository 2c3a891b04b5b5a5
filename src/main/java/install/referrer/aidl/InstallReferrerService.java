/*
 * Binder interface for asking a service for install referrer data: the caller sends a request
 * Bundle and gets a reply Bundle back. Stub.asInterface turns an IBinder into this interface,
 * returning the service object itself when it lives in the same process and a Proxy otherwise. The
 * Proxy marshals each call into a Parcel, sends it across the binder, and unmarshals the reply.
 */
package install.referrer.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.binder.BundleParcelHelper;
import ipc.binder.RemoteBinderBase;
import ipc.binder.ServiceBinder;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;
    abstract class Stub extends ServiceBinder implements InstallReferrerService {
        /**
         * A null binder gives null; the descriptor must match the one the service registered, or a
         * same-process object is wrapped in a Proxy instead.
         */
        public static InstallReferrerService asInterface(IBinder binder) {
            if (binder != null) {
                IInterface iInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                if (iInterface instanceof InstallReferrerService) {
                    return (InstallReferrerService) iInterface;
                }
                return new Proxy(binder);
            }
            return null;
        }
        public static class Proxy extends RemoteBinderBase implements InstallReferrerService {
            public Proxy(IBinder binder) {
                super(binder, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            }
            @Override
            public final Bundle getInstallReferrer(Bundle request) throws RemoteException {
                Parcel requestParcel = Parcel.obtain();
                // The interface token lets the receiving side reject a transaction meant for
                // another interface.
                requestParcel.writeInterfaceToken(descriptor);
                BundleParcelHelper.writeParcelable(requestParcel, request);
                Parcel replyParcel = Parcel.obtain();
                try {
                    binder.transact(IBinder.FIRST_CALL_TRANSACTION, requestParcel, replyParcel, 0);
                    // Rethrows as a local exception any exception the service wrote into the
                    // reply.
                    replyParcel.readException();
                } catch (RuntimeException e) {
                    replyParcel.recycle();
                    throw e;
                } finally {
                    requestParcel.recycle();
                }
                // The reply holds an int flag before the Bundle: non-zero means a Bundle follows,
                // zero means the service returned null.
                Bundle response = 0 != replyParcel.readInt() ? Bundle.CREATOR.createFromParcel(replyParcel) : null;
                replyParcel.recycle();
                return response;
            }
        }
    }
}
