/*
 * Keeps tunnel configs in memory, in a ConcurrentHashMap keyed by name. Each method is a single
 * map call that checks and changes at once, so concurrent create, save and delete cannot
 * interleave between the check and the write. create only adds new names and save only replaces
 * existing ones; delete, load and save report a missing name as FileNotFoundException.
 */
package app.vpn.tunnel2.store;

import com.wireguard.config.Config;

import java.io.FileNotFoundException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the configs of the tunnels for as long as the process lives; each connection registers a
 * new key, so a config is not worth keeping across restarts.
 */
public final class TunnelStore implements ConfigStore {
    private final ConcurrentHashMap<String, Config> configs = new ConcurrentHashMap<>();

    @Override
    public Config create(final String name, final Config config) {
        // A duplicate name keeps the first config and throws; a null name or config makes the map
        // throw NullPointerException.
        if (configs.putIfAbsent(name, config) != null) {
            throw new IllegalStateException("Configuration for " + name + " already exists");
        }
        return config;
    }

    @Override
    public void delete(final String name) throws FileNotFoundException {
        if (configs.remove(name) == null) {
            throw new FileNotFoundException("Configuration for " + name + " not found");
        }
    }

    @Override
    public Set<String> enumerate() {
        // Copying the keys into a TreeSet returns a sorted snapshot that later changes to the map
        // do not alter.
        return new TreeSet<>(configs.keySet());
    }

    @Override
    public Config load(final String name) throws FileNotFoundException {
        final Config config = configs.get(name);
        if (config == null) {
            throw new FileNotFoundException("Configuration for " + name + " not found");
        }
        return config;
    }

    @Override
    public Config save(final String name, final Config config) throws FileNotFoundException {
        if (configs.replace(name, config) == null) {
            throw new FileNotFoundException("Configuration for " + name + " not found");
        }
        return config;
    }
}
