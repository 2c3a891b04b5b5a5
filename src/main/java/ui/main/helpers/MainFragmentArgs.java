/*
 * Arguments for the main fragment, read from a navigation bundle under the keys connectVpn and
 * nextDestination. Equality, hashing and printing all use those two fields.
 */
package ui.main.helpers;

import android.os.Bundle;

public final class MainFragmentArgs {
    public final boolean connectVpn;
    public final int nextDestination;

    public MainFragmentArgs(boolean connectVpn, int nextDestination) {
        this.connectVpn = connectVpn;
        this.nextDestination = nextDestination;
    }

    /**
     * A null bundle throws before anything is read. A missing key falls back to false or -1, the
     * same values the no-argument constructor uses.
     */
    public static final MainFragmentArgs fromBundle(Bundle bundle) {
        if (bundle == null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "bundle");
            throw null;
        }
        // The class loader is set before any read so the bundle resolves its contents with this
        // class's loader.
        bundle.setClassLoader(MainFragmentArgs.class.getClassLoader());
        return new MainFragmentArgs(bundle.containsKey("connectVpn") ? bundle.getBoolean("connectVpn") : false, bundle.containsKey("nextDestination") ? bundle.getInt("nextDestination") : -1);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MainFragmentArgs) {
                MainFragmentArgs mainFragmentArgs = (MainFragmentArgs) obj;
                if (this.connectVpn == mainFragmentArgs.connectVpn) {
                    if (this.nextDestination == mainFragmentArgs.nextDestination) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The boolean counts as 1 or 0; for example, connectVpn true with nextDestination -1 gives
        // 1*31-1 = 30.
        int connectVpn = this.connectVpn ? 1 : 0;
        if (connectVpn != 0) {
            connectVpn = 1;
        }
        return (connectVpn * 31) + this.nextDestination;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MainFragmentArgs(connectVpn=");
        sb.append(this.connectVpn);
        sb.append(", nextDestination=");
        sb.append(this.nextDestination);
        sb.append(")");
        return sb.toString();
    }

    public MainFragmentArgs() {
        this(false, -1);
    }
}
