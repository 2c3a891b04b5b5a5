/*
 * Holds a single boolean argument and rebuilds it from a Bundle in fromBundle, treating a missing
 * key as false, the same value the no-argument constructor uses. equals, hashCode and toString
 * depend only on that boolean.
 */
package app.gallenia;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class BlockMaliciousSitesFragmentArgs {

    public final boolean turnOn;

    public BlockMaliciousSitesFragmentArgs() {
        this.turnOn = false;
    }

    public BlockMaliciousSitesFragmentArgs(boolean turnOn) {
        this.turnOn = turnOn;
    }

    public static final BlockMaliciousSitesFragmentArgs fromBundle(Bundle bundle) {
        if (bundle == null) {
            Intrinsics.checkNotNullParameter(null, "bundle");
            throw null;
        }
        bundle.setClassLoader(BlockMaliciousSitesFragmentArgs.class.getClassLoader());

        boolean turnOn;
        // The key is checked before reading, and an absent key and a stored false both end up as
        // false.
        if (bundle.containsKey("turn_on")) {
            turnOn = bundle.getBoolean("turn_on");
        } else {
            turnOn = false;
        }
        return new BlockMaliciousSitesFragmentArgs(turnOn);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof BlockMaliciousSitesFragmentArgs) {
                BlockMaliciousSitesFragmentArgs that = (BlockMaliciousSitesFragmentArgs) other;
                if (this.turnOn == that.turnOn) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Maps true to 1 and false to 0, so equal objects share a hash.
        byte result = this.turnOn ? (byte) 1 : (byte) 0;
        return result;
    }

    @Override
    public String toString() {
        return "BlockMaliciousSitesFragmentArgs(turnOn=" + this.turnOn + ")";
    }
}
