/*
 * Keeps the sorted, observable list of tunnel entries and coordinates their state between a config
 * store, the backend reached through the WireGuard manager, and stored preferences. restoreState
 * fills the list from stored and running names, restores the last used tunnel, brings up the
 * tunnels recorded as enabled, and completes the tunnels future. A state change loads the config
 * if needed, runs the backend call on the manager's tunnel executor, and then updates the entry,
 * the last used tunnel and the enabled set. A broadcast receiver refreshes every entry's state
 * from the backend's running names.
 */
package com.wireguard.android.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.android.util.ObservableKeyedArrayList;
import com.wireguard.android.util.ObservableSortedKeyedArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;

import java9.util.Comparators;
import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;
import java9.util.stream.Collectors;
import java9.util.stream.StreamSupport;



import com.wireguard.config.Config;
import app.vpn.tunnel2.WireGuardManager;
import com.wireguard.android.backend.Statistics;
import app.vpn.tunnel2.model.GetConfigCallback;
import app.vpn.tunnel2.model.StatesUpdater;
import app.vpn.tunnel2.model.TunnelEntry;
import app.vpn.tunnel2.model.TunnelMapper;
import app.vpn.tunnel2.store.ConfigStore;

/**
 * Maintains and mediates changes to the set of available WireGuard tunnels.
 */
public final class TunnelManager {
    /**
     * Compares names case-insensitively and breaks ties by natural order, so "Home" and "home"
     * stay distinct keys, with "Home" first because 'H' (72) sorts before 'h' (104).
     */
    public static final Comparator<String> NAME_ORDER = Comparators.thenComparing(
            String.CASE_INSENSITIVE_ORDER, Comparators.naturalOrder());
    public final ConfigStore          configStore;
    /**
     * Completed with the tunnel list at the end of restoreState, so callers can wait for loading
     * to finish.
     */
    public final CompletableFuture<ObservableKeyedArrayList<String, TunnelEntry>> tunnelsFuture = new CompletableFuture<>();
    public final WireGuardManager backend;
    /**
     * Shares its monitor with loaded; restoreState copies and clears these futures under that lock
     * and settles them with the outcome of bringing enabled tunnels up.
     */
    public final ArrayList<CompletableFuture<Void>> pendingFutures = new ArrayList<>();
    public final ObservableSortedKeyedArrayList<String, TunnelEntry> tunnels = new ObservableSortedKeyedArrayList<>(TunnelManager.NAME_ORDER);
    public       boolean                   loaded;
    public       TunnelEntry               lastUsed;

    public TunnelManager(ConfigStore configStore, WireGuardManager backend) {
        this.configStore = configStore;
        this.backend = backend;
    }

    /**
     * Gives every future the same outcome: a null throwable completes it normally with v, any
     * other completes it exceptionally with that throwable; futures already completed keep their
     * earlier result.
     */
    public static void completeAll(final CompletableFuture[] futures, final Void v, final Throwable throwable) {
        for (final CompletableFuture future : futures) {
            if (throwable == null) {
                future.complete(v);
            } else
                future.completeExceptionally(throwable);
        }
    }

    /**
     * Check if a TunnelEntry's name is contained in a set of strings
     *
     * @param enabledNames the set of names to search the config for
     * @param config       the {@link TunnelEntry} to search
     * @return whether the set of names contains the config
     */
    public static boolean isEnabled(final Set<String> enabledNames, final TunnelEntry config) {
        return enabledNames.contains(config.name);
    }

    /**
     * Check if a tunnel is in an "up" state
     *
     * @param config the {@link TunnelEntry} to check
     * @return whether the config is "up"
     */
    public static boolean isUp(final TunnelEntry config) {
        return config.state == Tunnel.State.UP;
    }

    /**
     * If inserting throws IllegalArgumentException, the entry holding the same name is removed and
     * the insert retried, so the new entry takes that name's place.
     */
    public final TunnelEntry addTunnel(final String s, final Config c, final Tunnel.State state) {
        final TunnelEntry tunnel = new TunnelEntry(this, s, c, state);
        try {
            this.tunnels.insert(tunnel);
        } catch (final IllegalArgumentException ex) {
            this.tunnels.removeKey(tunnel.name);
            this.tunnels.insert(tunnel);
        }
        return tunnel;
    }

    /**
     * Loads the config from the store on the tunnel executor, then passes it through a
     * GetConfigCallback bound to the entry; a store failure makes the returned stage fail.
     */
    public CompletionStage<Config> getConfigAsync(final TunnelEntry config) {
        return this.backend.tunnelExecutor
                .supplyAsync(() -> TunnelManager.this.loadConfig(config))
                .thenApply(new GetConfigCallback(config));
    }

    public Config createConfig(final String name, final Config config) throws Throwable {
        return this.configStore.create(name,config);
    }

    public TunnelEntry addDownTunnel(final String s, final Config c) {
        return this.addTunnel(s, c, Tunnel.State.DOWN);
    }

    /**
     * For UP, the backend tunnel is taken down first and the stored config under its name is then
     * deleted. If the delete throws, an UP tunnel is brought back up with its current config
     * before the exception is rethrown.
     */
    public void setState(final Tunnel.State state, final TunnelEntry tunnel) throws Throwable {
        if (state == Tunnel.State.UP) {
            this.backend.getBackend().setState(tunnel, Tunnel.State.DOWN, null);
        }
        try {
            this.configStore.delete(tunnel.name);
        } catch (final Exception storeConfigException) {
            if (state == Tunnel.State.UP) {
                this.backend.getBackend().setState(tunnel, Tunnel.State.UP, tunnel.getConfig());
            }
            throw storeConfigException;
        }
    }

    /**
     * Completion handler for a removal: only on failure is the entry put back into the list and,
     * if it had been last used, made last used again; success changes nothing.
     */
    public void removeOnError(final TunnelEntry tunnel, final boolean wasLastUsed, final Void ignored, final Throwable throwable) {
        if (throwable != null) {
            this.tunnels.insert(tunnel);
            if (wasLastUsed) {
                this.setLastUsed(tunnel);
            }
        }
    }

    public Config loadConfig(final TunnelEntry tunnel) throws Throwable {
        return this.configStore.load(tunnel.name);
    }

    public Statistics getStatistics(final TunnelEntry tunnel) throws Throwable {
        return this.backend.getBackend().getStatistics(tunnel);
    }

    public Set getRunningNames() throws Throwable {
        return this.backend.getBackend().getRunningTunnelNames();
    }

    /**
     * Any tunnel whose name is absent from runningNames is marked DOWN, so an empty set marks
     * every tunnel DOWN.
     */
    public void updateStates(final Set<String> runningNames) {
        for (final TunnelEntry tunnel : this.tunnels) {
            tunnel.updateState(runningNames.contains(tunnel.name) ? Tunnel.State.UP : Tunnel.State.DOWN);
        }
    }

    public Set fetchRunningNames() throws Throwable {
        return this.backend.getBackend().getRunningTunnelNames();
    }

    public Config saveConfig(final TunnelEntry tunnel, final Config config) throws Throwable {
        // The backend is reconfigured at the tunnel's current state before the store save, so if
        // that call throws, nothing is saved.
        this.backend.getBackend().setState(tunnel, tunnel.state, config);
        return this.configStore.save(tunnel.name, config);
    }

    public CompletionStage<Tunnel.State> setStateAsync(final TunnelEntry tunnel, final Tunnel.State state, final Config config) {
        return this.backend.tunnelExecutor.supplyAsync(() -> TunnelManager.this.backend
                .getBackend().setState(tunnel, state, config));
    }

    public void onStateChanged(final TunnelEntry tunnel, final Tunnel.State state, final Throwable throwable) {
        // On failure the entry keeps its existing state; only a successful UP makes it last used,
        // while the enabled set is saved in either case.
        tunnel.updateState((throwable == null) ? state : tunnel.state);
        if (throwable == null && state == Tunnel.State.UP)
            setLastUsed(tunnel);
        saveEnabledConfigs();
    }

    public final void restoreState(final Iterable<String> present, final Collection<String> running) {
        // Each present name becomes an entry with no config loaded yet, UP when it is also in
        // running and DOWN otherwise.
        for (final String name : present) {
            final Tunnel.State state = running.contains(name) ? Tunnel.State.UP : Tunnel.State.DOWN;
            this.addTunnel(name, null, state);
        }
        final String prevTunnel = this.backend.preferences.getString("last_used_tunnel", null);
        if (prevTunnel != null) {
            // A negative index means the remembered tunnel is no longer listed, so null is passed
            // on to setLastUsed.
            final int index = this.tunnels.indexOfKey(prevTunnel);
            this.setLastUsed(index >= 0 ? this.tunnels.get(index) : null);
        }
        final CompletableFuture[] pendingFuturesCopy;
        // Setting loaded and taking the pending futures under one lock means a future added before
        // this point is copied, and none is lost between copy and clear.
        synchronized (this.pendingFutures) {
            this.loaded = true;
            pendingFuturesCopy = this.pendingFutures.toArray(new CompletableFuture[this.pendingFutures.size()]);
            this.pendingFutures.clear();
        }
        // Until loading has finished, a pending future stands in for bringing the enabled tunnels up
        CompletionStage<Void> restored = null;
        synchronized (this.pendingFutures) {
            if (!this.loaded) {
                final CompletableFuture<Void> pending = new CompletableFuture<>();
                this.pendingFutures.add(pending);
                restored = pending;
            }
        }
        if (restored == null) {
            // Every tunnel named in the stored enabled set is brought UP concurrently; the
            // combined stage completes when all have finished and fails if any of them fails.
            final Set<String> enabledNames = this.backend.preferences.getStringSetForKey("enabled_configs");
            restored = CompletableFuture.allOf(StreamSupport.stream(this.tunnels)
                    .filter(tunnel -> TunnelManager.isEnabled(enabledNames, tunnel))
                    .map(tunnel -> TunnelManager.this.changeState(tunnel, Tunnel.State.UP))
                    .toArray(CompletableFuture[]::new));
        }
        // Futures that were waiting on loading finish with the outcome of this restore.
        restored.whenComplete((result, throwable) -> completeAll(pendingFuturesCopy, result, throwable));
        // Completes right away, without waiting for the enabled tunnels to come up.
        this.tunnelsFuture.complete(this.tunnels);
    }

    /**
     * Stores the names of every tunnel now UP, mapped through TunnelMapper, as the enabled set
     * that restoreState reads on the next load.
     */
    public void saveEnabledConfigs() {
        this.backend.preferences.putStringSet("enabled_configs",
                StreamSupport.stream(this.tunnels)
                        .filter(TunnelManager::isUp)
                        .map(TunnelMapper.INSTANCE)
                        .collect(Collectors.toSet()));
    }

    public final void setLastUsed(final TunnelEntry last) {
        // Compares by reference; passing the current entry again skips the preference write, and a
        // null entry removes the stored name.
        if (last == this.lastUsed) {
            return;
        }
        this.lastUsed = last;
        if (last != null) {
            this.backend.preferences.putString("last_used_tunnel", last.name);
        } else {
            this.backend.preferences.remove("last_used_tunnel");
        }
    }

    public CompletionStage<Tunnel.State> changeState(final TunnelEntry tunnel, final Tunnel.State state) {
        final Config config = tunnel.config;

        // An entry that already holds a config skips the store load; otherwise the config is
        // loaded first. Then the backend state is set, and onStateChanged runs whether the chain
        // succeeds or fails.
        return (config != null ? CompletableFuture.completedFuture(config) : tunnel.manager.getConfigAsync(tunnel))
                .thenCompose(loadedConfig -> setStateAsync(tunnel, state, loadedConfig))
                .whenComplete((result, throwable) -> onStateChanged(tunnel, result, throwable));
    }

    /**
     * Reacts only to the refresh-tunnel-states action, fetching running names on the tunnel
     * executor and passing them to a StatesUpdater. It returns early when no WireGuardManager
     * instance is available, or when the intent or its action is null.
     */
    public static final class IntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            WireGuardManager wireGuardManager;
            // Both a missing instance holder and a holder that yields null leave the receiver with
            // nothing to do.
            wireGuardManager = WireGuardManager.instance != null ? WireGuardManager.instance.get() : null;
            if (wireGuardManager == null)
                return;
            final TunnelManager tunnelManager = wireGuardManager.tunnelManager;
            if (intent == null)
                return;
            final String action = intent.getAction();
            if (action == null)
                return;
            if ("com.wireguard.android.action.REFRESH_TUNNEL_STATES".equals(action))
                tunnelManager.backend.tunnelExecutor.supplyAsync(tunnelManager::fetchRunningNames)
                        .thenAccept(new StatesUpdater(tunnelManager));
        }
    }
}
