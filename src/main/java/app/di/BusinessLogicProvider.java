/*
 * Builds a BusinessLogic object from nine injected dependencies, including the VPN logic, the
 * ConnectionController and the state machine. get() pulls each stored provider's value in field
 * order and passes them with the module to a static builder. That builder validates the module and
 * then each dependency in parameter order, throwing NullPointerException on the first null, and
 * only then constructs the result. No instance is cached here, so every get() returns a new
 * BusinessLogic, while whether its dependencies are shared depends on the providers passed in.
 */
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

import kotlin.jvm.internal.Intrinsics;

import dagger.internal.Preconditions;

public final class BusinessLogicProvider implements dagger.internal.Factory {
  public final ModuleHolder module;

  public final javax.inject.Provider<Application> applicationProvider;

  public final javax.inject.Provider<VyprPreferences> preferencesProvider;

  public final javax.inject.Provider<ServersRepository> serversRepositoryProvider;

  public final javax.inject.Provider<ConnectionLogger> connectionLoggerProvider;

  public final javax.inject.Provider<MixpanelHelper> mixpanelHelperProvider;

  public final javax.inject.Provider<BusinessLogicVpn> businessLogicVpnProvider;

  /**
   * Supplies the ConnectionController handed to the builder as its businessLogicUi argument.
   */
  public final javax.inject.Provider<ConnectionController> businessLogicUiProvider;

  public final javax.inject.Provider<StateMachine> stateMachineProvider;

  public final javax.inject.Provider<NetworkRepository> networkRepositoryProvider;

  public BusinessLogicProvider(ModuleHolder module,
      javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<VyprPreferences> preferencesProvider,
      javax.inject.Provider<ServersRepository> serversRepositoryProvider,
      javax.inject.Provider<ConnectionLogger> connectionLoggerProvider,
      javax.inject.Provider<MixpanelHelper> mixpanelHelperProvider,
      javax.inject.Provider<BusinessLogicVpn> businessLogicVpnProvider,
      javax.inject.Provider<ConnectionController> businessLogicUiProvider,
      javax.inject.Provider<StateMachine> stateMachineProvider,
      javax.inject.Provider<NetworkRepository> networkRepositoryProvider) {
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

  /**
   * Returns Object because the factory interface is used raw here; callers cast the value to
   * BusinessLogic.
   */
  @Override
  public Object get() {
    // The nine get() calls run left to right before any null check, so all dependencies are
    // resolved even if the module is null; a provider that throws stops the build before
    // construction.
    return provideBusinessLogic(module, applicationProvider.get(), preferencesProvider.get(), serversRepositoryProvider.get(), connectionLoggerProvider.get(), mixpanelHelperProvider.get(), businessLogicVpnProvider.get(), businessLogicUiProvider.get(), stateMachineProvider.get(), networkRepositoryProvider.get());
  }

  private static BusinessLogic provideBusinessLogic(ModuleHolder instance,
      Application application, VyprPreferences vyprPreferences, ServersRepository serverRepo,
      ConnectionLogger connectionLogger, MixpanelHelper mixpanelHelper,
      BusinessLogicVpn businessLogicVpn, ConnectionController businessLogicUi,
      StateMachine stateMachine, NetworkRepository networkRepository) {
    // A null module throws NullPointerException before any parameter is inspected.
    if (instance == null) {
      throw null;
    }
    if (application == null) {
      // With a null value, this Kotlin call throws a NullPointerException naming the parameter, so
      // the first null in parameter order is the one reported.
      Intrinsics.checkNotNullParameter(null, "application");
      throw null;
    }
    if (vyprPreferences == null) {
      Intrinsics.checkNotNullParameter(null, "vyprPreferences");
      throw null;
    }
    if (serverRepo == null) {
      Intrinsics.checkNotNullParameter(null, "serverRepo");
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
    if (businessLogicVpn == null) {
      Intrinsics.checkNotNullParameter(null, "businessLogicVpn");
      throw null;
    }
    if (businessLogicUi == null) {
      Intrinsics.checkNotNullParameter(null, "businessLogicUi");
      throw null;
    }
    if (stateMachine == null) {
      Intrinsics.checkNotNullParameter(null, "stateMachine");
      throw null;
    }
    if (networkRepository == null) {
      Intrinsics.checkNotNullParameter(null, "networkRepository");
      throw null;
    }
    // Arguments are passed in the same order the builder receives them, application first and
    // network repository last.
    BusinessLogic logic = new BusinessLogic(application, vyprPreferences, serverRepo, connectionLogger, mixpanelHelper, businessLogicVpn, businessLogicUi, stateMachine, networkRepository);
    // A newly constructed object cannot be null, so this check never fires here.
    Preconditions.checkNotNull(logic, "Cannot return null from a non-@Nullable @Provides method");
    return logic;
  }
}
