/*
 * Carries two required string arguments, a package name and an app name, and rebuilds them from a
 * Bundle in fromBundle. Both keys must be present and hold non-null strings, or fromBundle throws
 * IllegalArgumentException, and the constructor also rejects null. equals, hashCode and toString
 * treat the two strings as the object's value.
 */
package app.vpn.behavior;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class VpnBehaviorFragmentArgs {

    public final String packageName;

    public final String appName;

    /**
     * A null for either argument never produces an instance: Intrinsics.checkNotNullParameter
     * throws or throw null raises a NullPointerException.
     */
    public VpnBehaviorFragmentArgs(String packageName, String appName) {
        if (packageName == null) {
            Intrinsics.checkNotNullParameter(null, "packageName");
            throw null;
        }
        if (appName == null) {
            Intrinsics.checkNotNullParameter(null, "appName");
            throw null;
        }
        this.packageName = packageName;
        this.appName = appName;
    }

    public static final VpnBehaviorFragmentArgs fromBundle(Bundle bundle) {
        if (bundle == null) {
            Intrinsics.checkNotNullParameter(null, "bundle");
            throw null;
        }
        bundle.setClassLoader(VpnBehaviorFragmentArgs.class.getClassLoader());
        // Absence and a null value are checked separately, so a missing key and a key mapped to
        // null both fail, each with its own message. packageName is fully checked before appName
        // is read, so when both are missing the packageName error is the one reported.
        if (!bundle.containsKey("packageName")) {
            throw new IllegalArgumentException("Required argument \"packageName\" is missing and does not have an android:defaultValue");
        }
        String packageName = bundle.getString("packageName");
        if (packageName == null) {
            throw new IllegalArgumentException("Argument \"packageName\" is marked as non-null but was passed a null value.");
        }
        if (!bundle.containsKey("appName")) {
            throw new IllegalArgumentException("Required argument \"appName\" is missing and does not have an android:defaultValue");
        }
        String appName = bundle.getString("appName");
        if (appName != null) {
            return new VpnBehaviorFragmentArgs(packageName, appName);
        }
        throw new IllegalArgumentException("Argument \"appName\" is marked as non-null but was passed a null value.");
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof VpnBehaviorFragmentArgs) {
                VpnBehaviorFragmentArgs that = (VpnBehaviorFragmentArgs) other;
                if (Intrinsics.areEqual(this.packageName, that.packageName) && Intrinsics.areEqual(this.appName, that.appName)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String value = this.packageName;
        // The hash is 31 * hash(packageName) + hash(appName), using 0 for a null string; because
        // of the factor 31, swapping the two strings generally changes the hash.
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.appName;
        return result + (value != null ? value.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "VpnBehaviorFragmentArgs(packageName=" + this.packageName + ", appName=" + this.appName + ")";
    }
}
