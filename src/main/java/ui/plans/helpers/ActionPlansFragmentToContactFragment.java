/*
 * Navigation action from the plans screen to the contact screen with three arguments: a bug-report
 * flag, an email that may be null, and a flag for including the troubleshooting log. getArguments
 * writes them under type_report_bug, email and include_troubleshooting_log. Equality, hashing and
 * printing cover all three.
 */
package ui.plans.helpers;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionPlansFragmentToContactFragment implements NavDirections {
    public final boolean typeReportBug;
    public final String email;
    public final boolean includeTroubleshootingLog;

    public ActionPlansFragmentToContactFragment(boolean typeReportBug, String email, boolean includeTroubleshootingLog) {
        this.typeReportBug = typeReportBug;
        this.email = email;
        this.includeTroubleshootingLog = includeTroubleshootingLog;
    }

    @Override
    public int getActionId() {
        return R.id.action_plansFragment_to_contactFragment;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ActionPlansFragmentToContactFragment) {
                ActionPlansFragmentToContactFragment actionPlansFragmentToContactFragment = (ActionPlansFragmentToContactFragment) obj;
                // Intrinsics.areEqual treats two null emails as equal, so the no-argument action
                // equals any other with a null email and both flags false.
                if (this.typeReportBug == actionPlansFragmentToContactFragment.typeReportBug && kotlin.jvm.internal.Intrinsics.areEqual(this.email, actionPlansFragmentToContactFragment.email)) {
                    if (this.includeTroubleshootingLog == actionPlansFragmentToContactFragment.includeTroubleshootingLog) {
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
        // The fields are combined in order with a factor of 31, and a null email counts as 0. For
        // example, typeReportBug true, email null and log false give (1*31+0)*31+0 = 961.
        int includeLogHash = 1;
        int typeReportBug = this.typeReportBug ? 1 : 0;
        int result = typeReportBug * 31;
        String email = this.email;
        int hashCode = (result + (email != null ? email.hashCode() : 0)) * 31;
        if (!this.includeTroubleshootingLog) {
            includeLogHash = 0;
        }
        return hashCode + includeLogHash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ActionPlansFragmentToContactFragment(typeReportBug=");
        sb.append(this.typeReportBug);
        sb.append(", email=");
        sb.append(this.email);
        sb.append(", includeTroubleshootingLog=");
        sb.append(this.includeTroubleshootingLog);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Defaults are not a bug report, no email and no troubleshooting log.
     */
    public ActionPlansFragmentToContactFragment() {
        this(false, null, false);
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("type_report_bug", this.typeReportBug);
        // A null email still puts the key into the bundle, with a null value.
        bundle.putString("email", this.email);
        bundle.putBoolean("include_troubleshooting_log", this.includeTroubleshootingLog);
        return bundle;
    }
}
