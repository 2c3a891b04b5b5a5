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
    public final int compare(T t, T t2) {
        // Items must be ServerAdapter.ServerItem, or the casts throw. A host that is absent from
        // the ping map and a host reporting -1 both map to Integer.MAX_VALUE, so they share one
        // key.
        Integer num = (Integer) this.viewModel.getPingValues().get(((ServerAdapter.ServerItem) t).serverHost);
        int i = Integer.MAX_VALUE;
        int intValue = (num == null || num.intValue() == -1) ? Integer.MAX_VALUE : num.intValue();
        Integer num2 = (Integer) this.viewModel.getPingValues().get(((ServerAdapter.ServerItem) t2).serverHost);
        if (!(num2 == null || num2.intValue() == -1)) {
            i = num2.intValue();
        }
        return ComparisonsKt.compareValues(intValue, i);
    }
}
