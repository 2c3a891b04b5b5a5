package app.di;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger;
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogicVpn;
import com.rallerex.vyprvpn.apr.service.businesslogic.StateMachine;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository;
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import app.internal.support.g;

import kotlinx.coroutines.CoroutineExceptionHandler;

import v.a.b.b.g.m;

/**
 * Builds a new BusinessLogicVpn on every get() from ten distinct dependencies plus the module.
 */
public final class BusinessLogicVpnProvider implements y.d.c {
  public final ModuleHolder module;

  public final b0.a.a<ServersRepository> serversRepositoryProvider;

  public final b0.a.a<NetworkRepository> networkRepositoryProvider;

  public final b0.a.a<VyprPreferences> preferencesProvider;

  public final b0.a.a<ConnectionLogger> connectionLoggerProvider;

  public final b0.a.a<GlobalStateManager> globalStateManagerProvider;

  public final b0.a.a<MixpanelHelper> mixpanelHelperProvider;

  public final b0.a.a<StateMachine> stateMachineProvider;

  public final b0.a.a<Application> applicationProvider;

  public final b0.a.a<PerAppRepository> perAppRepositoryProvider;

  public final b0.a.a<CoroutineExceptionHandler> errorHandlerProvider;

  public BusinessLogicVpnProvider(ModuleHolder module,
      b0.a.a<ServersRepository> serversRepositoryProvider,
      b0.a.a<NetworkRepository> networkRepositoryProvider,
      b0.a.a<VyprPreferences> preferencesProvider,
      b0.a.a<ConnectionLogger> connectionLoggerProvider,
      b0.a.a<GlobalStateManager> globalStateManagerProvider,
      b0.a.a<MixpanelHelper> mixpanelHelperProvider, b0.a.a<StateMachine> stateMachineProvider,
      b0.a.a<Application> applicationProvider,
      b0.a.a<PerAppRepository> perAppRepositoryProvider,
      b0.a.a<CoroutineExceptionHandler> errorHandlerProvider) {
    this.module = module;
    this.serversRepositoryProvider = serversRepositoryProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.connectionLoggerProvider = connectionLoggerProvider;
    this.globalStateManagerProvider = globalStateManagerProvider;
    this.mixpanelHelperProvider = mixpanelHelperProvider;
    this.stateMachineProvider = stateMachineProvider;
    this.applicationProvider = applicationProvider;
    this.perAppRepositoryProvider = perAppRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public Object get() {
    // All ten dependencies are fetched in field order before any null check, so a provider that
    // throws stops construction before validation.
    return provideBusinessLogicVpn(module, serversRepositoryProvider.get(), networkRepositoryProvider.get(), preferencesProvider.get(), connectionLoggerProvider.get(), globalStateManagerProvider.get(), mixpanelHelperProvider.get(), stateMachineProvider.get(), applicationProvider.get(), perAppRepositoryProvider.get(), errorHandlerProvider.get());
  }

  /**
   * Apart from the repeated globalStateManager, arguments reach the constructor in this method's
   * parameter order. The CoroutineExceptionHandler goes last and comes from errorHandlerProvider.
   */
  private static BusinessLogicVpn provideBusinessLogicVpn(ModuleHolder instance,
      ServersRepository serverRepository, NetworkRepository networkRepository,
      VyprPreferences vyprPreferences, ConnectionLogger connectionLogger,
      GlobalStateManager globalStateManager, MixpanelHelper mixpanelHelper,
      StateMachine stateMachine, Application application, PerAppRepository perAppRepository,
      CoroutineExceptionHandler baseCoroutineErrorHandler) {
    // The module is checked first, then every argument in parameter order. The first null ends in
    // a NullPointerException from throw null, so later ones go unchecked.
    if (instance == null) {
      throw null;
    }
    if (serverRepository == null) {
      g.f("serverRepository");
      throw null;
    }
    if (networkRepository == null) {
      g.f("networkRepository");
      throw null;
    }
    if (vyprPreferences == null) {
      g.f("vyprPreferences");
      throw null;
    }
    if (connectionLogger == null) {
      g.f("connectionLogger");
      throw null;
    }
    if (globalStateManager == null) {
      g.f("globalStateManager");
      throw null;
    }
    if (mixpanelHelper == null) {
      g.f("mixpanelHelper");
      throw null;
    }
    if (stateMachine == null) {
      g.f("stateMachine");
      throw null;
    }
    if (application == null) {
      g.f("application");
      throw null;
    }
    if (perAppRepository == null) {
      g.f("perAppRepository");
      throw null;
    }
    if (baseCoroutineErrorHandler == null) {
      g.f("baseCoroutineErrorHandler");
      throw null;
    }
    // the global state manager fills two constructor parameters
    BusinessLogicVpn vpn = new BusinessLogicVpn(serverRepository, networkRepository, vyprPreferences, connectionLogger, globalStateManager, mixpanelHelper, globalStateManager, stateMachine, application, perAppRepository, baseCoroutineErrorHandler);
    m.z(vpn, "Cannot return null from a non-@Nullable @Provides method");
    return vpn;
  }
}
