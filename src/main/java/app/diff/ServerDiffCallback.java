/*
 * Compares two ServerItem lists for DiffUtil with no extra rows, so positions index the lists
 * directly. areItemsTheSame matches by item type and server host. areContentsTheSame builds on it
 * and also compares name, secondary text and the favorite flag.
 */
package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import com.rallerex.vyprvpn.apr.adapter.ServerAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * DiffUtil Callback for comparing server list items.
 */
public final class ServerDiffCallback extends DiffUtil.Callback {

    public List<ServerAdapter.ServerItem> newList;
    public List<ServerAdapter.ServerItem> oldList;

    public ServerDiffCallback(final List<ServerAdapter.ServerItem> newList, final List<ServerAdapter.ServerItem> oldList) {
        // A null oldList ends construction with an exception; newList is stored as given.
        if (oldList == null) {
            Intrinsics.checkNotNullParameter(null, "oldList");
            throw null;
        }
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public final int getOldListSize() {
        return oldList.size();
    }

    @Override
    public final int getNewListSize() {
        return newList.size();
    }

    @Override
    public final boolean areItemsTheSame(final int oldItemPosition,
            final int newItemPosition) {
        // Identity is the item type together with the server host; their contents then decide
        // whether the row rebinds.
        return oldList.get(oldItemPosition).type == newList.get(newItemPosition).type
                && Intrinsics.areEqual(oldList.get(oldItemPosition).serverHost,
                        newList.get(newItemPosition).serverHost);
    }

    @Override
    public final boolean areContentsTheSame(final int oldItemPosition,
            final int newItemPosition) {
        // Contents can match only when the items match, so two different servers are never
        // reported as unchanged.
        if (areItemsTheSame(oldItemPosition, newItemPosition)) {
            final String serverHost = oldList.get(oldItemPosition).serverHost;
            final String serverHost2 = newList.get(newItemPosition).serverHost;
            if (Intrinsics.areEqual(serverHost, serverHost2)) {
                // Example: for the same host, if the favorite flag flips from false to true, the
                // name and secondary text checks pass but the last check fails, so DiffUtil
                // rebinds that row.
                final String name = oldList.get(oldItemPosition).name;
                final String name2 = newList.get(newItemPosition).name;
                if (Intrinsics.areEqual(name, name2)) {
                    final String secondaryText = oldList.get(oldItemPosition).secondaryText;
                    final String secondaryText2 = newList.get(newItemPosition).secondaryText;
                    if (Intrinsics.areEqual(secondaryText, secondaryText2)) {
                        final boolean oldFavorite = oldList.get(oldItemPosition).favorite;
                        final boolean newFavorite = newList.get(newItemPosition).favorite;
                        if (oldFavorite == newFavorite) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
