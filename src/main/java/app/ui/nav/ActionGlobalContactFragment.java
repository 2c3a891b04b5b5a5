/*
 * Navigation directions for the global action to the contact screen. The three fields are fixed at
 * construction, and getArguments packs them into a new Bundle under the keys the destination
 * reads. equals, hashCode and toString compare and print the same three values.
 */
package app.ui.nav;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionGlobalContactFragment implements NavDirections {

    public final boolean typeReportBug;

    public final String email;

    public final boolean includeTroubleshootingLog;

    /**
     * Builds a fresh Bundle on every call, so a caller may change it without affecting this
     * object; email is stored even when it is null.
     */
    @Override
    public Bundle getArguments() {
        Bundle result = new Bundle();
        result.putBoolean("type_report_bug", this.typeReportBug);
        result.putString("email", this.email);
        result.putBoolean("include_troubleshooting_log", this.includeTroubleshootingLog);
        return result;
    }

    public ActionGlobalContactFragment(boolean typeReportBug, String email, boolean includeTroubleshootingLog) {
        this.typeReportBug = typeReportBug;
        this.email = email;
        this.includeTroubleshootingLog = includeTroubleshootingLog;
    }

    @Override
    public int getActionId() {
        return R.id.action_global_contactFragment;
    }

    /**
     * Defaults: not a bug report, no email, and no troubleshooting log.
     */
    public ActionGlobalContactFragment() {
        this(false, null, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ActionGlobalContactFragment) {
                ActionGlobalContactFragment other = (ActionGlobalContactFragment) o;
                // Intrinsics.areEqual treats two null emails as equal and otherwise compares them
                // with String.equals.
                if (this.typeReportBug != other.typeReportBug || !kotlin.jvm.internal.Intrinsics.areEqual(this.email, other.email) || this.includeTroubleshootingLog != other.includeTroubleshootingLog) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields in order with multiplier 31; for (true, null, false) this gives (1 *
        // 31 + 0) * 31 + 0 = 961.
        int flag = this.typeReportBug ? 1 : 0;
        int partial = (flag) * 31;
        String email = this.email;
        int result = (partial + (email != null ? email.hashCode() : 0)) * 31;
        flag = this.includeTroubleshootingLog ? 1 : 0;
        return result + (flag);
    }

    @Override
    public String toString() {
        return "ActionGlobalContactFragment(typeReportBug=" + this.typeReportBug + ", email=" + this.email + ", includeTroubleshootingLog=" + this.includeTroubleshootingLog + ")";
    }
}
