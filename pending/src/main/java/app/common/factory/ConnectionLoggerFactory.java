package app.common.factory;

import app.database.dao.ConnectionEventDao;
import app.database.dao.OpenVpnEventDao;
import app.database.dao.WireGuardEventDao;

import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import y.d.c;

/**
 * Each get call builds a new ConnectionLogger, taking a fresh value from every provider at that
 * moment.
 */
public final class ConnectionLoggerFactory implements c {

    public final b0.a.a<ConnectionEventDao> sinkProvider;

    public final b0.a.a<OpenVpnEventDao> sourceProvider;

    public final b0.a.a<WireGuardEventDao> repositoryProvider;

    public final b0.a.a<VyprPreferences> preferencesProvider;

    public Object get() {
        // Arguments go in this order: connection event DAO, OpenVPN event DAO, WireGuard event
        // DAO, then preferences.
        return new ConnectionLogger(this.sinkProvider.get(), this.sourceProvider.get(), this.repositoryProvider.get(), this.preferencesProvider.get());
    }

    public ConnectionLoggerFactory(b0.a.a<ConnectionEventDao> sinkProvider, b0.a.a<OpenVpnEventDao> sourceProvider, b0.a.a<WireGuardEventDao> repositoryProvider, b0.a.a<VyprPreferences> preferencesProvider) {
        this.sinkProvider = sinkProvider;
        this.sourceProvider = sourceProvider;
        this.repositoryProvider = repositoryProvider;
        this.preferencesProvider = preferencesProvider;
    }

}
