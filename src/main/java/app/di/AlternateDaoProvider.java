/*
 * Returns the WireGuard event DAO held by the database, creating and caching it on first request.
 * get() resolves the database from its provider and passes it with the module to a static builder,
 * which rejects nulls before touching the DAO field.
 */
package app.di;

import com.rallerex.vyprvpn.repository.database.VyprDatabase;
import com.rallerex.vyprvpn.repository.database.VyprDatabase_Impl;

import app.database.dao.WireGuardEventDao;
import app.database.dao.WireGuardEventDaoImpl;

import kotlin.jvm.internal.Intrinsics;

import dagger.internal.Preconditions;

public final class AlternateDaoProvider implements dagger.internal.Factory {
  public final RepositoryModule module;

  public final javax.inject.Provider<VyprDatabase> databaseProvider;

  public AlternateDaoProvider(RepositoryModule module,
      javax.inject.Provider<VyprDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public Object get() {
    return provideAlternateDao(module, databaseProvider.get());
  }

  private static WireGuardEventDao provideAlternateDao(RepositoryModule instance,
      VyprDatabase vyprDatabase) {
    if (instance == null) {
      throw null;
    }
    if (vyprDatabase == null) {
      Intrinsics.checkNotNullParameter(null, "vyprDatabase");
      throw null;
    }
    // The cast throws ClassCastException if the provider yields any other VyprDatabase
    // implementation.
    VyprDatabase_Impl impl = (VyprDatabase_Impl) vyprDatabase;
    WireGuardEventDao dao;
    // the DAO is created lazily once and cached on the database
    if (impl._wireGuardEventDao != null) {
      dao = impl._wireGuardEventDao;
    } else {
      // Re-checking under the database's lock means two threads that both saw null still create
      // only one DaoImpl.
      synchronized (impl) {
        if (impl._wireGuardEventDao == null) {
          impl._wireGuardEventDao = new WireGuardEventDaoImpl(impl);
        }
        dao = impl._wireGuardEventDao;
      }
    }
    Preconditions.checkNotNull(dao, "Cannot return null from a non-@Nullable @Provides method");
    return dao;
  }
}
