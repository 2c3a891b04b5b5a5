/*
 * Gives DiffUtil the sizes and entries of an old and a new list of Wi-Fi networks.
 */
package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import app.database.model.WifiNetwork;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Old and new entries are matched only by passing their ssid values to Intrinsics.areEqual, and
 * both callbacks below do the same.
 */
public final class ListDiffCallback extends DiffUtil.Callback {
    public List<WifiNetwork> newList;
    public List<WifiNetwork> oldList;

    /**
     * Arguments come new list first, then old; swapping them reverses every reported insertion and
     * removal.
     */
    public ListDiffCallback(List<WifiNetwork> newList, List<WifiNetwork> oldList) {
        if (oldList == null) {
            Intrinsics.checkNotNullParameter(null, "oldList");
            throw null;
        }
        this.newList = newList;
        this.oldList = oldList;
    }

    /**
     * Because contents are also judged by ssid, an entry whose other fields change while its ssid
     * stays is reported unchanged and not redrawn.
     */
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return Intrinsics.areEqual(this.oldList.get(oldItemPosition).ssid, this.newList.get(newItemPosition).ssid);
    }

    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Intrinsics.areEqual treats two null ssids as equal.
        return Intrinsics.areEqual(this.oldList.get(oldItemPosition).ssid, this.newList.get(newItemPosition).ssid);
    }

    public int getNewListSize() {
        return this.newList.size();
    }

    public int getOldListSize() {
        return this.oldList.size();
    }

}
