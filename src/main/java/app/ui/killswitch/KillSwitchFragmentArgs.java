/*
 * Carries the single turn_on flag for the kill switch screen and rebuilds it from a navigation
 * Bundle in fromBundle. A missing key gives false, the same as the no-argument constructor.
 * equals, hashCode and toString depend only on that flag.
 */
package app.ui.killswitch;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

/**
 * Navigation arguments for the KillSwitchFragment.
 */
public final class KillSwitchFragmentArgs {

    //region Properties

    public final boolean turnOn;

    //endregion

    //region Lifecycle & Setup

    public KillSwitchFragmentArgs(boolean turnOn) {
        this.turnOn = turnOn;
    }

    public KillSwitchFragmentArgs() {
        this(false);
    }

    //endregion

    //region Methods

    public static KillSwitchFragmentArgs fromBundle(Bundle bundle) {
        // Passing null to checkNotNullParameter always throws, so a null bundle never reaches the
        // reads below.
        if (bundle == null) {
            Intrinsics.checkNotNullParameter(null, "bundle");
        }

        bundle.setClassLoader(KillSwitchFragmentArgs.class.getClassLoader());

        boolean turnOn;
        // containsKey separates an absent key from a stored false. Both end as false here, for
        // example when the bundle comes from a sender that left the key out.
        if (bundle.containsKey("turn_on")) {
            turnOn = bundle.getBoolean("turn_on");
        } else {
            turnOn = false;
        }

        return new KillSwitchFragmentArgs(turnOn);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof KillSwitchFragmentArgs)) return false;
        KillSwitchFragmentArgs that = (KillSwitchFragmentArgs) other;
        return this.turnOn == that.turnOn;
    }

    @Override
    public int hashCode() {
        boolean key = turnOn;
        // The hash is 1 for true and 0 for false, so two equal instances always share a hash.
        return key ? 1 : 0;
    }

    @Override
    public String toString() {
        return "KillSwitchFragmentArgs(turnOn=" + turnOn + ")";
    }

    //endregion
}
