package app.di;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import app.internal.support.g;

import v.a.b.b.g.m;

/**
 * Builds a new AccountManager on every get(); nothing is cached here.
 */
public final class AccountManagerProvider implements y.d.c {
  public final ModuleHolder module;

  public final b0.a.a<VyprPreferences> preferencesProvider;

  public final b0.a.a<ServersRepository> serversRepositoryProvider;

  public final b0.a.a<ConnectionLogger> connectionLoggerProvider;

  public final b0.a.a<MixpanelHelper> mixpanelHelperProvider;

  public final b0.a.a<NetworkRepository> networkRepositoryProvider;

  public AccountManagerProvider(ModuleHolder module,
      b0.a.a<VyprPreferences> preferencesProvider,
      b0.a.a<ServersRepository> serversRepositoryProvider,
      b0.a.a<ConnectionLogger> connectionLoggerProvider,
      b0.a.a<MixpanelHelper> mixpanelHelperProvider,
      b0.a.a<NetworkRepository> networkRepositoryProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.serversRepositoryProvider = serversRepositoryProvider;
    this.connectionLoggerProvider = connectionLoggerProvider;
    this.mixpanelHelperProvider = mixpanelHelperProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
  }

  @Override
  public Object get() {
    // All five dependencies are fetched before any null check runs, so a failing provider throws
    // before validation.
    return provideAccountManager(module, preferencesProvider.get(), serversRepositoryProvider.get(), connectionLoggerProvider.get(), mixpanelHelperProvider.get(), networkRepositoryProvider.get());
  }

  private static AccountManager provideAccountManager(ModuleHolder instance,
      VyprPreferences vyprPreferences, ServersRepository databaseRepository,
      ConnectionLogger connectionLogger, MixpanelHelper mixpanelHelper,
      NetworkRepository networkRepository) {
    // The module is checked first, then each argument in parameter order; any null ends in a
    // NullPointerException from throw null.
    if (instance == null) {
      throw null;
    }
    if (vyprPreferences == null) {
      g.f("vyprPreferences");
      throw null;
    }
    if (databaseRepository == null) {
      g.f("databaseRepository");
      throw null;
    }
    if (connectionLogger == null) {
      g.f("connectionLogger");
      throw null;
    }
    if (mixpanelHelper == null) {
      g.f("mixpanelHelper");
      throw null;
    }
    if (networkRepository == null) {
      g.f("networkRepository");
      throw null;
    }
    // The constructor takes networkRepository before mixpanelHelper, the reverse of this method's
    // parameters. Keep this order if either signature changes.
    AccountManager manager = new AccountManager(vyprPreferences, databaseRepository, connectionLogger, networkRepository, mixpanelHelper);
    m.z(manager, "Cannot return null from a non-@Nullable @Provides method");
    return manager;
  }
}
