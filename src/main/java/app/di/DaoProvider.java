/*
 * Returns the Wi-Fi network DAO held by the database, creating and caching it on first use. get()
 * fetches the database from its provider and passes it with the module to a static builder that
 * rejects nulls first.
 */
package app.di;

import com.rallerex.vyprvpn.repository.database.VyprDatabase;
import com.rallerex.vyprvpn.repository.database.VyprDatabase_Impl;

import app.database.dao.WifiNetworkDao;
import app.database.dao.WifiNetworkDaoImpl;

import kotlin.jvm.internal.Intrinsics;

import dagger.internal.Preconditions;

public final class DaoProvider implements dagger.internal.Factory {

  public final RepositoryModule module;
  public final javax.inject.Provider<VyprDatabase> databaseProvider;

  public DaoProvider(RepositoryModule module,
    javax.inject.Provider<VyprDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public Object get() {
    return provideDao(module, databaseProvider.get());
  }

  private static WifiNetworkDao provideDao(RepositoryModule instance, VyprDatabase vyprDatabase) {
    if (instance == null) {
      throw null;
    }
    if (vyprDatabase == null) {
      Intrinsics.checkNotNullParameter(null, "vyprDatabase");
      throw null;
    }
    // A database that is not this implementation class makes the cast throw ClassCastException.
    VyprDatabase_Impl impl = (VyprDatabase_Impl) vyprDatabase;
    WifiNetworkDao dao;
    // the DAO is created lazily once and cached on the database
    if (impl._wifiNetworkDao != null) {
      dao = impl._wifiNetworkDao;
    } else {
      // The second null check under the database's lock keeps racing threads from creating two
      // DaoImpl objects.
      synchronized (impl) {
        if (impl._wifiNetworkDao == null) {
          impl._wifiNetworkDao = new WifiNetworkDaoImpl(impl);
        }
        dao = impl._wifiNetworkDao;
      }
    }
    Preconditions.checkNotNull(dao, "Cannot return null from a non-@Nullable @Provides method");
    return dao;
  }
}
