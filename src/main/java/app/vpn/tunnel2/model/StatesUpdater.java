package app.vpn.tunnel2.model;

import com.wireguard.android.model.TunnelManager;

import java.util.Set;

import java9.util.function.Consumer;

/**
 * Marks each tunnel up or down from the names the backend reports running.
 */
@SuppressWarnings("unchecked")
public final class StatesUpdater implements Consumer<Set> {
    public final TunnelManager manager;

    public StatesUpdater(final TunnelManager manager) {
        this.manager = manager;
    }

    @Override
    public void accept(final Set runningNames) {
        manager.updateStates((Set<String>) runningNames);
    }
}
