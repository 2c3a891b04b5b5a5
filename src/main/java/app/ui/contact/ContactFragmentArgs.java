/*
 * Holds the three arguments for the contact screen and rebuilds them from a navigation Bundle.
 * fromBundle requires type_report_bug, takes email when its key is present and leaves it null
 * otherwise, and defaults include_troubleshooting_log to false. equals and hashCode use all three
 * fields, with email compared null-safely.
 */
package app.ui.contact;

import android.os.Bundle;

import app.common.util.outline.Outlines;

import kotlin.jvm.internal.Intrinsics;

public final class ContactFragmentArgs {

    public final boolean typeReportBug;

    public final String email;

    public final boolean includeTroubleshootingLog;

    public ContactFragmentArgs(boolean typeReportBug, String email, boolean includeTroubleshootingLog) {
        this.typeReportBug = typeReportBug;
        this.email = email;
        this.includeTroubleshootingLog = includeTroubleshootingLog;
    }

    public static final ContactFragmentArgs fromBundle(Bundle bundle) {
        // A null bundle is rejected through Kotlin's parameter check; either that call or the
        // throw after it ends in a NullPointerException.
        if (bundle == null) {
            Intrinsics.checkNotNullParameter(null, "bundle");
            throw null;
        }
        String email = null;
        // Only type_report_bug has no default, so its absence is the one case that reaches the
        // IllegalArgumentException below.
        if (Outlines.hasArgument(ContactFragmentArgs.class, bundle, "type_report_bug")) {
            boolean typeReportBug = bundle.getBoolean("type_report_bug");
            if (bundle.containsKey("email")) {
                // getString can still return null here if the key maps to a null value, which the
                // nullable email field accepts.
                email = bundle.getString("email");
            }
            return new ContactFragmentArgs(typeReportBug, email, bundle.containsKey("include_troubleshooting_log") ? bundle.getBoolean("include_troubleshooting_log") : false);
        }
        throw new IllegalArgumentException("Required argument \"type_report_bug\" is missing and does not have an android:defaultValue");
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ContactFragmentArgs) {
                ContactFragmentArgs other = (ContactFragmentArgs) obj;
                if (this.typeReportBug == other.typeReportBug && Intrinsics.areEqual(this.email, other.email) && this.includeTroubleshootingLog == other.includeTroubleshootingLog) {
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
        boolean reportBug = this.typeReportBug;
        int reportBugHash = reportBug ? 1 : 0;
        int partial = reportBugHash * 31;
        String emailValue = this.email;
        // Combines the fields as ((reportBug ? 1 : 0) * 31 + emailHash) * 31 + (includeLog ? 1 :
        // 0); e.g. true, a null email and true give (31 + 0) * 31 + 1 = 962.
        int hashCode = (partial + (emailValue != null ? emailValue.hashCode() : 0)) * 31;
        boolean includeLog = this.includeTroubleshootingLog;
        return hashCode + (includeLog ? 1 : includeLog ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = Outlines.newBuilder("ContactFragmentArgs(typeReportBug=");
        builder.append(this.typeReportBug);
        builder.append(", email=");
        builder.append(this.email);
        builder.append(", includeTroubleshootingLog=");
        builder.append(this.includeTroubleshootingLog);
        builder.append(")");
        return builder.toString();
    }
}
