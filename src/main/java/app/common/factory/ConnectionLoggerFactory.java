/*
 * Dagger factory that builds a new ConnectionLogger on each get call, pulling the three event DAOs
 * and the preferences from their providers at that moment. Nothing is cached here, so how many
 * loggers exist depends on how often the factory is asked.
 */
package app.common.factory;

import app.database.dao.ConnectionEventDao;
import app.database.dao.OpenVpnEventDao;
import app.database.dao.WireGuardEventDao;

import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import dagger.internal.Factory;

public final class ConnectionLoggerFactory implements Factory<ConnectionLogger> {

    public final javax.inject.Provider<ConnectionEventDao> sinkProvider;

    public final javax.inject.Provider<OpenVpnEventDao> sourceProvider;

    public final javax.inject.Provider<WireGuardEventDao> repositoryProvider;

    public final javax.inject.Provider<VyprPreferences> preferencesProvider;

    public ConnectionLogger get() {
        // The providers are queried in declaration order and their values passed to the logger in
        // that same order.
        return new ConnectionLogger(this.sinkProvider.get(), this.sourceProvider.get(), this.repositoryProvider.get(), this.preferencesProvider.get());
    }

    public ConnectionLoggerFactory(javax.inject.Provider<ConnectionEventDao> sinkProvider, javax.inject.Provider<OpenVpnEventDao> sourceProvider, javax.inject.Provider<WireGuardEventDao> repositoryProvider, javax.inject.Provider<VyprPreferences> preferencesProvider) {
        this.sinkProvider = sinkProvider;
        this.sourceProvider = sourceProvider;
        this.repositoryProvider = repositoryProvider;
        this.preferencesProvider = preferencesProvider;
    }

}
