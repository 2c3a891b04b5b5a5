/*
 * Value class pairing an installed app, by package name and display name, with its per-app VPN
 * setting. All three fields are required at construction. Equality and hashing take all three, so
 * the same package with a different setting is a different rule.
 */
package app.database.model;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting;

public final class PerAppRule {
    public String packageName;

    public String appName;

    public PerAppSetting vpnSetting;

    /**
     * Checks run in the order packageName, appName, vpnSetting; the first null throws a
     * NullPointerException naming that parameter.
     */
    public PerAppRule(String packageName, String appName, PerAppSetting vpnSetting) {
        if (packageName == null) {
            Intrinsics.checkNotNullParameter(null, "packageName");
            throw null;
        }
        if (appName == null) {
            Intrinsics.checkNotNullParameter(null, "appName");
            throw null;
        }
        if (vpnSetting == null) {
            Intrinsics.checkNotNullParameter(null, "vpnSetting");
            throw null;
        }
        this.packageName = packageName;
        this.appName = appName;
        this.vpnSetting = vpnSetting;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PerAppRule) {
                PerAppRule perAppRule = (PerAppRule) obj;
                // vpnSetting is compared through its own equals via areEqual.
                if (Intrinsics.areEqual(this.packageName, perAppRule.packageName) && Intrinsics.areEqual(this.appName, perAppRule.appName) && Intrinsics.areEqual(this.vpnSetting, perAppRule.vpnSetting)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The result is (p * 31 + a) * 31 + v, where p, a and v are the hashes of packageName,
        // appName and vpnSetting.
        int hash = (packageName != null ? packageName.hashCode() : 0) * 31;
        hash = (hash + (appName != null ? appName.hashCode() : 0)) * 31;
        return hash + (vpnSetting != null ? vpnSetting.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("PerApp(packageName=");
        builder.append(this.packageName);
        builder.append(", appName=");
        builder.append(this.appName);
        builder.append(", vpnSetting=");
        builder.append(this.vpnSetting);
        builder.append(")");
        return builder.toString();
    }
}
