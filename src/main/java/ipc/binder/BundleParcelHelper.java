package ipc.binder;

import android.os.Parcel;
import android.os.Parcelable;

public class BundleParcelHelper {
    /**
     * Writes 0 for a null value, else 1 followed by the value, as AIDL proxies write a Parcelable.
     */
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
