/*
 * Carries the package name and app name of one app from the per-app connection screen to the VPN
 * behavior screen as a navigation action. A caller builds it with both strings. The navigation
 * framework reads getActionId for the action to run and getArguments for the Bundle the
 * destination receives. equals, hashCode and toString work on the pair by value, so two instances
 * with the same strings are interchangeable.
 */
package app.ui.connectionperapp;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import app.common.util.outline.Outlines;

import com.rallerex.vyprvpn.apr.R;

import kotlin.jvm.internal.Intrinsics;

public final class ActionConnectionPerAppFragmentToVpnBehaviorFragment implements NavDirections {

    public final String packageName;

    public final String appName;

    /**
     * Either string may be null; getArguments stores it as is, and equals and hashCode treat null
     * as a value of its own.
     */
    public ActionConnectionPerAppFragmentToVpnBehaviorFragment(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // The keys "packageName" and "appName" must match the argument names the destination
        // reads, or it will not find them.
        bundle.putString("packageName", this.packageName);
        bundle.putString("appName", this.appName);
        return bundle;
    }

    @Override
    public int getActionId() {
        return R.id.action_connectionPerAppFragment_to_vpnBehaviorFragment;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ActionConnectionPerAppFragmentToVpnBehaviorFragment) {
                ActionConnectionPerAppFragmentToVpnBehaviorFragment other = (ActionConnectionPerAppFragmentToVpnBehaviorFragment) obj;
                if (Intrinsics.areEqual(this.packageName, other.packageName) && Intrinsics.areEqual(this.appName, other.appName)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String packageNameValue = this.packageName;
        int appNameHash = 0;
        // Null fields hash as 0; e.g. packageName "a" (hash 97) and appName null give 97 * 31 + 0
        // = 3007.
        int hashCode = (packageNameValue != null ? packageNameValue.hashCode() : 0) * 31;
        String appNameValue = this.appName;
        if (appNameValue != null) {
            appNameHash = appNameValue.hashCode();
        }
        return hashCode + appNameHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = Outlines.newBuilder("ActionConnectionPerAppFragmentToVpnBehaviorFragment(packageName=");
        builder.append(this.packageName);
        builder.append(", appName=");
        return Outlines.appendStringAndBuild(builder, this.appName, ")");
    }
}
