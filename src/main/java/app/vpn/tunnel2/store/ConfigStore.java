package app.vpn.tunnel2.store;

import com.wireguard.config.Config;

import java.util.Set;

/**
 * Where tunnel configs are kept, by tunnel name.
 */
public interface ConfigStore {
    Config create(String name, Config config) throws Exception;

    void delete(String name) throws Exception;

    Set<String> enumerate();

    Config load(String name) throws Exception;

    Config save(String name, Config config) throws Exception;
}
