/*
 * Compares two app-rule lists for DiffUtil as rows of ConnectionPerAppAdapter, where positions 0
 * and 1 are the fixed header and search rows and app rows follow. Both size methods add those two
 * rows. Each comparison maps a row position p above 1 to list index p - 2.
 */
package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import app.database.model.PerAppRule;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * DiffUtil Callback for comparing Apps in ConnectionPerApp.
 */
public final class AppDiffCallback extends DiffUtil.Callback {

    public List<PerAppRule> newList;
    public List<PerAppRule> oldList;

    /**
     * A null oldList ends construction with an exception; newList is stored as given.
     */
    public AppDiffCallback(final List<PerAppRule> newList, final List<PerAppRule> oldList) {
        if (oldList == null) {
            Intrinsics.checkNotNullParameter(null, "oldList");
            throw null;
        }
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public final boolean areContentsTheSame(final int oldItemPosition,
            final int newItemPosition) {
        final boolean functionValue;
        // The header at 0 and the search row at 1 always match themselves and never match any
        // other row, so they stay in place across updates.
        if (oldItemPosition == 0 && newItemPosition == 0) {
            functionValue = true;
        } else if (oldItemPosition == 1 && newItemPosition == 1) {
            functionValue = true;
        } else if (oldItemPosition == 0
                || oldItemPosition == 1
                || newItemPosition == 0
                || newItemPosition == 1) {
            functionValue = false;
        } else {
            // Example: old position 5 and new position 3 compare oldList index 3 with newList
            // index 1.
            final String oldAppName = oldList.get(oldItemPosition - 2).appName;
            final String newAppName = newList.get(newItemPosition - 2).appName;
            if (!Intrinsics.areEqual(oldAppName, newAppName)) {
                functionValue = false;
            } else {
                // Rows with the same name but a changed vpnSetting count as changed contents, so
                // DiffUtil rebinds the row and its state label updates.
                if (oldList.get(oldItemPosition - 2).vpnSetting != newList.get(newItemPosition - 2).vpnSetting) {
                    functionValue = false;
                } else {
                    functionValue = true;
                }
            }
        }
        return functionValue;
    }

    @Override
    public final boolean areItemsTheSame(final int oldItemPosition,
            final int newItemPosition) {
        final boolean functionValue;
        if (oldItemPosition == 0 && newItemPosition == 0) {
            functionValue = true;
        } else if (oldItemPosition == 1 && newItemPosition == 1) {
            functionValue = true;
        } else if (oldItemPosition == 0
                || oldItemPosition == 1
                || newItemPosition == 0
                || newItemPosition == 1) {
            functionValue = false;
        } else {
            // Identity is the app name alone, so two rules with equal names are treated as the
            // same row.
            functionValue = Intrinsics.areEqual(oldList.get(oldItemPosition - 2).appName, newList.get(newItemPosition - 2).appName);
        }
        return functionValue;
    }

    @Override
    public final int getNewListSize() {
        return newList.size() + 2;
    }

    @Override
    public final int getOldListSize() {
        return oldList.size() + 2;
    }
}
