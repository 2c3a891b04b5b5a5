/*
 * Handles clicks on the three reporting rows by inverting the matching switch, which it reaches
 * through the fragment's view cache. Changing the switch with setChecked fires that switch's own
 * change listener, so storing the value happens there and not here. The fragment is held as an
 * Object and cast on every click, so it must be a ReportingFragment with its view still present.
 */
package com.rallerex.vyprvpn.apr.ui.reporting;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.rallerex.vyprvpn.apr.R;

import kotlin.jvm.internal.Intrinsics;

public final class ReportingRowClickListener implements View.OnClickListener {
    // Which row was clicked: 0 improve VyprVPN, 1 crash reports, 2 connection logs.
    public final int $id;
    /**
     * Held as Object but cast to ReportingFragment on each click; any other type fails with a
     * ClassCastException.
     */
    public final Object fragment;

    public ReportingRowClickListener(int id, Object fragment) {
        this.$id = id;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.$id;
        // Ids 0, 1 and 2 each select a switch; any other id reaches a throw and the click fails.
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    SwitchCompat reportingImproveConnectionLogToggle = (SwitchCompat) ((ReportingFragment) this.fragment).findCachedView(R.id.reportingImproveConnectionLogToggle);
                    Intrinsics.checkExpressionValueIsNotNull(reportingImproveConnectionLogToggle, "reportingImproveConnectionLogToggle");
                    SwitchCompat reportingImproveConnectionLogToggle2 = (SwitchCompat) ((ReportingFragment) this.fragment).findCachedView(R.id.reportingImproveConnectionLogToggle);
                    Intrinsics.checkExpressionValueIsNotNull(reportingImproveConnectionLogToggle2, "reportingImproveConnectionLogToggle");
                    // true ^ checked is the negation, so a checked switch becomes unchecked and
                    // the reverse. Both lookups hit the cache and return the same view.
                    reportingImproveConnectionLogToggle.setChecked(true ^ reportingImproveConnectionLogToggle2.isChecked());
                    return;
                }
                throw null;
            }
            SwitchCompat reportingImproveCrashToggle = (SwitchCompat) ((ReportingFragment) this.fragment).findCachedView(R.id.reportingImproveCrashToggle);
            Intrinsics.checkExpressionValueIsNotNull(reportingImproveCrashToggle, "reportingImproveCrashToggle");
            SwitchCompat reportingImproveCrashToggle2 = (SwitchCompat) ((ReportingFragment) this.fragment).findCachedView(R.id.reportingImproveCrashToggle);
            Intrinsics.checkExpressionValueIsNotNull(reportingImproveCrashToggle2, "reportingImproveCrashToggle");
            reportingImproveCrashToggle.setChecked(true ^ reportingImproveCrashToggle2.isChecked());
            return;
        }
        SwitchCompat reportingImproveVyprToggle = (SwitchCompat) ((ReportingFragment) this.fragment).findCachedView(R.id.reportingImproveVyprToggle);
        Intrinsics.checkExpressionValueIsNotNull(reportingImproveVyprToggle, "reportingImproveVyprToggle");
        SwitchCompat reportingImproveVyprToggle2 = (SwitchCompat) ((ReportingFragment) this.fragment).findCachedView(R.id.reportingImproveVyprToggle);
        Intrinsics.checkExpressionValueIsNotNull(reportingImproveVyprToggle2, "reportingImproveVyprToggle");
        reportingImproveVyprToggle.setChecked(true ^ reportingImproveVyprToggle2.isChecked());
    }
}
