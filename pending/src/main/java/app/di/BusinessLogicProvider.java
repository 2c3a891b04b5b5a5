package app.di;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger;
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogic;
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogicVpn;
import com.rallerex.vyprvpn.apr.service.businesslogic.StateMachine;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import app.connection.ConnectionController;

import app.internal.support.g;

import v.a.b.b.g.m;

/**
 * Builds a new BusinessLogic on every get(). The ConnectionController comes from
 * businessLogicUiProvider, so that name refers to the controller.
 */
public final class BusinessLogicProvider implements y.d.c {
  public final ModuleHolder module;

  public final b0.a.a<Application> applicationProvider;

  public final b0.a.a<VyprPreferences> preferencesProvider;

  public final b0.a.a<ServersRepository> serversRepositoryProvider;

  public final b0.a.a<ConnectionLogger> connectionLoggerProvider;

  public final b0.a.a<MixpanelHelper> mixpanelHelperProvider;

  public final b0.a.a<BusinessLogicVpn> businessLogicVpnProvider;

  public final b0.a.a<ConnectionController> businessLogicUiProvider;

  public final b0.a.a<StateMachine> stateMachineProvider;

  public final b0.a.a<NetworkRepository> networkRepositoryProvider;

  public BusinessLogicProvider(ModuleHolder module,
      b0.a.a<Application> applicationProvider, b0.a.a<VyprPreferences> preferencesProvider,
      b0.a.a<ServersRepository> serversRepositoryProvider,
      b0.a.a<ConnectionLogger> connectionLoggerProvider,
      b0.a.a<MixpanelHelper> mixpanelHelperProvider,
      b0.a.a<BusinessLogicVpn> businessLogicVpnProvider,
      b0.a.a<ConnectionController> businessLogicUiProvider,
      b0.a.a<StateMachine> stateMachineProvider,
      b0.a.a<NetworkRepository> networkRepositoryProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.preferencesProvider = preferencesProvider;
    this.serversRepositoryProvider = serversRepositoryProvider;
    this.connectionLoggerProvider = connectionLoggerProvider;
    this.mixpanelHelperProvider = mixpanelHelperProvider;
    this.businessLogicVpnProvider = businessLogicVpnProvider;
    this.businessLogicUiProvider = businessLogicUiProvider;
    this.stateMachineProvider = stateMachineProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
  }

  @Override
  public Object get() {
    // All nine dependencies are fetched in field order before any null check. Any provider that
    // throws stops construction before validation.
    return provideBusinessLogic(module, applicationProvider.get(), preferencesProvider.get(), serversRepositoryProvider.get(), connectionLoggerProvider.get(), mixpanelHelperProvider.get(), businessLogicVpnProvider.get(), businessLogicUiProvider.get(), stateMachineProvider.get(), networkRepositoryProvider.get());
  }

  private static BusinessLogic provideBusinessLogic(ModuleHolder instance,
      Application application, VyprPreferences vyprPreferences, ServersRepository serverRepo,
      ConnectionLogger connectionLogger, MixpanelHelper mixpanelHelper,
      BusinessLogicVpn businessLogicVpn, ConnectionController businessLogicUi,
      StateMachine stateMachine, NetworkRepository networkRepository) {
    // The module is checked first, then every argument in parameter order. The first null ends in
    // a NullPointerException from throw null, so later arguments are never checked.
    if (instance == null) {
      throw null;
    }
    if (application == null) {
      g.f("application");
      throw null;
    }
    if (vyprPreferences == null) {
      g.f("vyprPreferences");
      throw null;
    }
    if (serverRepo == null) {
      g.f("serverRepo");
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
    if (businessLogicVpn == null) {
      g.f("businessLogicVpn");
      throw null;
    }
    if (businessLogicUi == null) {
      g.f("businessLogicUi");
      throw null;
    }
    if (stateMachine == null) {
      g.f("stateMachine");
      throw null;
    }
    if (networkRepository == null) {
      g.f("networkRepository");
      throw null;
    }
    // Arguments go to the constructor in the same order as this method's parameters, the module
    // aside. serverRepo is the ServersRepository and businessLogicUi is the ConnectionController.
    BusinessLogic logic = new BusinessLogic(application, vyprPreferences, serverRepo, connectionLogger, mixpanelHelper, businessLogicVpn, businessLogicUi, stateMachine, networkRepository);
    m.z(logic, "Cannot return null from a non-@Nullable @Provides method");
    return logic;
  }
}
