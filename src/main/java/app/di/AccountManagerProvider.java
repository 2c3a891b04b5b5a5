/*
 * Builds an AccountManager from five injected dependencies. get() pulls one value from each stored
 * provider, in field order, and hands them with the module to a static builder. The builder
 * rejects a null module or any null dependency with a NullPointerException before constructing
 * anything. Every call yields a fresh AccountManager, since nothing here caches the result.
 */
package app.di;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import kotlin.jvm.internal.Intrinsics;

import dagger.internal.Preconditions;

public final class AccountManagerProvider implements dagger.internal.Factory {
  public final ModuleHolder module;

  public final javax.inject.Provider<VyprPreferences> preferencesProvider;

  public final javax.inject.Provider<ServersRepository> serversRepositoryProvider;

  public final javax.inject.Provider<ConnectionLogger> connectionLoggerProvider;

  public final javax.inject.Provider<MixpanelHelper> mixpanelHelperProvider;

  public final javax.inject.Provider<NetworkRepository> networkRepositoryProvider;

  public AccountManagerProvider(ModuleHolder module,
      javax.inject.Provider<VyprPreferences> preferencesProvider,
      javax.inject.Provider<ServersRepository> serversRepositoryProvider,
      javax.inject.Provider<ConnectionLogger> connectionLoggerProvider,
      javax.inject.Provider<MixpanelHelper> mixpanelHelperProvider,
      javax.inject.Provider<NetworkRepository> networkRepositoryProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.serversRepositoryProvider = serversRepositoryProvider;
    this.connectionLoggerProvider = connectionLoggerProvider;
    this.mixpanelHelperProvider = mixpanelHelperProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
  }

  @Override
  public Object get() {
    // Every provider is queried before the builder runs, so all five dependencies are resolved,
    // possibly constructing them, even when the module is null and the build then fails.
    return provideAccountManager(module, preferencesProvider.get(), serversRepositoryProvider.get(), connectionLoggerProvider.get(), mixpanelHelperProvider.get(), networkRepositoryProvider.get());
  }

  private static AccountManager provideAccountManager(ModuleHolder instance,
      VyprPreferences vyprPreferences, ServersRepository databaseRepository,
      ConnectionLogger connectionLogger, MixpanelHelper mixpanelHelper,
      NetworkRepository networkRepository) {
    // A null module throws NullPointerException here, ahead of the named parameter checks.
    if (instance == null) {
      throw null;
    }
    if (vyprPreferences == null) {
      // With a null value this Kotlin check throws a NullPointerException naming the parameter;
      // the remaining checks follow the same pattern in argument order.
      Intrinsics.checkNotNullParameter(null, "vyprPreferences");
      throw null;
    }
    if (databaseRepository == null) {
      Intrinsics.checkNotNullParameter(null, "databaseRepository");
      throw null;
    }
    if (connectionLogger == null) {
      Intrinsics.checkNotNullParameter(null, "connectionLogger");
      throw null;
    }
    if (mixpanelHelper == null) {
      Intrinsics.checkNotNullParameter(null, "mixpanelHelper");
      throw null;
    }
    if (networkRepository == null) {
      Intrinsics.checkNotNullParameter(null, "networkRepository");
      throw null;
    }
    // The constructor takes the network repository before the analytics helper, the reverse of
    // this method's parameter order, so keep the positions matched if either signature changes.
    AccountManager manager = new AccountManager(vyprPreferences, databaseRepository, connectionLogger, networkRepository, mixpanelHelper);
    // A freshly constructed object is never null, so this check always passes here.
    Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
    return manager;
  }
}
