/*
 * Compares two WifiNetwork lists for DiffUtil as rows that start with one fixed extra row at
 * position 0. Both sizes add one. Network rows at position p read list index p - 1 and are matched
 * by SSID.
 */
package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import app.database.model.WifiNetwork;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * DiffUtil Callback for network lists that start with one extra row.
 */
public final class TrustedNetworkDiffCallback extends DiffUtil.Callback {

    public List<WifiNetwork> newList;
    public List<WifiNetwork> oldList;

    /**
     * Constructor for TrustedNetworkDiffCallback.
     *
     * @param newList The updated list.
     * @param oldList The previous list.
     */
    public TrustedNetworkDiffCallback(final List<WifiNetwork> newList, final List<WifiNetwork> oldList) {
        if (newList == null) {
            Intrinsics.checkNotNullParameter(null, "newList");
            throw null;
        }
        if (oldList == null) {
            Intrinsics.checkNotNullParameter(null, "oldList");
            throw null;
        }
        this.newList = newList;
        this.oldList = oldList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getOldListSize() {
        return oldList.size() + 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getNewListSize() {
        return newList.size() + 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean areItemsTheSame(final int oldItemPosition,
            final int newItemPosition) {
        final boolean functionValue;
        if (oldItemPosition == 0 || newItemPosition == 0) {
            // The extra row matches only itself: position 0 against 0 is true, and against any
            // network row it is false.
            functionValue = oldItemPosition == newItemPosition;
        } else {
            // Example: old position 3 and new position 1 compare oldList index 2 with newList
            // index 0.
            functionValue =  Intrinsics.areEqual(
                    oldList.get(oldItemPosition - 1).ssid,
                    newList.get(newItemPosition - 1).ssid);
        }
        return functionValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean areContentsTheSame(final int oldItemPosition,
            final int newItemPosition) {
        // Contents are equal whenever identity is, so rows with the same SSID are never rebound,
        // even if other fields changed.
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
