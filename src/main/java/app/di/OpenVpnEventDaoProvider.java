/*
 * Hands out the OpenVPN-event DAO taken from the database that the injected provider returns. Null
 * module references and null DAOs both end in a NullPointerException.
 */
package app.di;

import app.database.dao.OpenVpnEventDao;
import com.rallerex.vyprvpn.repository.database.VyprDatabase;
import com.rallerex.vyprvpn.repository.database.VyprDatabase_Impl;

import dagger.internal.Preconditions;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class OpenVpnEventDaoProvider implements Factory {
    public final RepositoryModule module;
    public final Provider<VyprDatabase> vyprDatabaseProvider;

    public OpenVpnEventDaoProvider(RepositoryModule module, Provider<VyprDatabase> vyprDatabaseProvider) {
        this.module = module;
        this.vyprDatabaseProvider = vyprDatabaseProvider;
    }

    @Override
    public Object get() {
        RepositoryModule module = this.module;
        // The database is fetched before the module check, so its provider is still consulted on
        // the path that throws.
        VyprDatabase vyprDatabase = this.vyprDatabaseProvider.get();
        if (module != null) {
            // The cast requires the provided database to be the concrete _Impl class; any other
            // subclass raises a ClassCastException here.
            OpenVpnEventDao openVpnEventDao = ((VyprDatabase_Impl) vyprDatabase).openVpnEventDao();
            Preconditions.checkNotNull(openVpnEventDao, "Cannot return null from a non-@Nullable @Provides method");
            return openVpnEventDao;
        }
        // Reached only when module is null; throwing null raises a NullPointerException.
        throw null;
    }
}
