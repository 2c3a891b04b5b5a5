/*
 * Value object for one saved Wi-Fi network, identified only by its SSID; two networks are equal
 * exactly when their SSID strings are equal.
 */
package app.database.model;

import kotlin.jvm.internal.Intrinsics;

public final class WifiNetwork {

    public String ssid;

    /**
     * A null ssid throws a NullPointerException, so a newly built network always holds a non-null
     * ssid.
     */
    public WifiNetwork(String ssid) {
        if (ssid != null) {
            this.ssid = ssid;
        } else {
            Intrinsics.checkNotNullParameter(null, "ssid");
            throw null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof WifiNetwork) && Intrinsics.areEqual(this.ssid, ((WifiNetwork) obj).ssid);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ssid != null ? ssid.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("WifiNetwork(ssid=");
        builder.append(this.ssid);
        builder.append(")");
        return builder.toString();
    }
}
