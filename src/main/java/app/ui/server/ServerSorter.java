/*
 * Orders server list items by the ping times the server view model currently holds, looking up
 * each item by its host.
 */
package app.ui.server;

import com.rallerex.vyprvpn.apr.adapter.ServerAdapter;
import com.rallerex.vyprvpn.apr.ui.server.ServerViewModel;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ServerSorter<T> implements Comparator<T> {
    public final ServerViewModel viewModel;

    public ServerSorter(ServerViewModel serverViewModel) {
        this.viewModel = serverViewModel;
    }

    // Servers with no ping value (missing or -1) sort last.
    @Override
    public final int compare(T first, T second) {
        // Both items must be ServerAdapter.ServerItem or the cast throws; the ping map is read
        // afresh on every comparison, so a sort sees whatever values are current.
        Integer firstPing = (Integer) this.viewModel.getPingValues().get(((ServerAdapter.ServerItem) first).serverHost);
        int secondKey = Integer.MAX_VALUE;
        int firstKey = (firstPing == null || firstPing.intValue() == -1) ? Integer.MAX_VALUE : firstPing.intValue();
        Integer secondPing = (Integer) this.viewModel.getPingValues().get(((ServerAdapter.ServerItem) second).serverHost);
        if (!(secondPing == null || secondPing.intValue() == -1)) {
            secondKey = secondPing.intValue();
        }
        // Example: pings 40 and missing give keys 40 and MAX_VALUE, so the first sorts earlier;
        // two missing or -1 pings compare as equal.
        return ComparisonsKt.compareValues(firstKey, secondKey);
    }
}
