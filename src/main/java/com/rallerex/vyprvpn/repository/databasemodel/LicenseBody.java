/*
 * Wraps one license text string so it can pass between Android components as a Parcelable, writing
 * that single string when parceled and rebuilding it through the nested creator; equality, hash
 * code and text form all come from that string alone.
 */
package com.rallerex.vyprvpn.repository.databasemodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LicenseBody implements Parcelable {
    /**
     * Android finds this static creator by name to rebuild instances from a parcel and to allocate
     * typed arrays.
     */
    public static final LicenseBodyCreator CREATOR = new LicenseBodyCreator(null);
    public final String body;

    public LicenseBody(String body) {
        this.body = body;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.body);
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (!(this == obj)) {
            if (!(obj instanceof LicenseBody) || !Objects.equals(this.body, ((LicenseBody) obj).body)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        if (this.body != null) {
            return this.body.hashCode();
        }
        return 0;
    }

    public String toString() {
        return "LicenseBody(body=" + this.body + ")";
    }

    /**
     * A null string read from the parcel becomes "", so a body written as null comes back as an
     * empty string.
     */
    public LicenseBody(Parcel parcel) {
        String readString = parcel.readString();
        this.body = readString == null ? "" : readString;
    }

    public static final class LicenseBodyCreator implements Creator {
        public LicenseBodyCreator(DefaultConstructorMarker constructorMarker) {
        }

        public Object[] newArray(int size) {
            return new LicenseBody[size];
        }

        public Object createFromParcel(Parcel parcel) {
            return new LicenseBody(parcel);
        }
    }
}
