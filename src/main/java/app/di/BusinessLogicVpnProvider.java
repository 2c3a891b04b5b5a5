/*
 * Builds the BusinessLogicVpn object from ten injected dependencies, among them the repositories,
 * preferences, the global state manager, the state machine and a coroutine exception handler.
 * get() resolves each stored provider in field order and hands the values with the module to a
 * static builder. The builder checks the module, then every dependency in parameter order,
 * throwing NullPointerException at the first null, and only afterwards constructs the object.
 * Nothing is cached, so each get() returns a new instance built on whatever its dependency
 * providers supply.
 */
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

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineExceptionHandler;

import dagger.internal.Preconditions;

public final class BusinessLogicVpnProvider implements dagger.internal.Factory {
  /**
   * The module is only null-checked by the builder; none of its members are used.
   */
  public final ModuleHolder module;

  public final javax.inject.Provider<ServersRepository> serversRepositoryProvider;

  public final javax.inject.Provider<NetworkRepository> networkRepositoryProvider;

  public final javax.inject.Provider<VyprPreferences> preferencesProvider;

  public final javax.inject.Provider<ConnectionLogger> connectionLoggerProvider;

  public final javax.inject.Provider<GlobalStateManager> globalStateManagerProvider;

  public final javax.inject.Provider<MixpanelHelper> mixpanelHelperProvider;

  public final javax.inject.Provider<StateMachine> stateMachineProvider;

  public final javax.inject.Provider<Application> applicationProvider;

  public final javax.inject.Provider<PerAppRepository> perAppRepositoryProvider;

  /**
   * Supplies the coroutine exception handler passed as the last constructor argument.
   */
  public final javax.inject.Provider<CoroutineExceptionHandler> errorHandlerProvider;

  public BusinessLogicVpnProvider(ModuleHolder module,
      javax.inject.Provider<ServersRepository> serversRepositoryProvider,
      javax.inject.Provider<NetworkRepository> networkRepositoryProvider,
      javax.inject.Provider<VyprPreferences> preferencesProvider,
      javax.inject.Provider<ConnectionLogger> connectionLoggerProvider,
      javax.inject.Provider<GlobalStateManager> globalStateManagerProvider,
      javax.inject.Provider<MixpanelHelper> mixpanelHelperProvider, javax.inject.Provider<StateMachine> stateMachineProvider,
      javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<PerAppRepository> perAppRepositoryProvider,
      javax.inject.Provider<CoroutineExceptionHandler> errorHandlerProvider) {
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
    // Fields are final and set once, so a factory instance always draws from the same providers.
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public Object get() {
    // The ten get() calls all run before the module or any dependency is checked, so each
    // dependency is resolved even when the build later fails; an exception from one provider stops
    // the calls after it.
    return provideBusinessLogicVpn(module, serversRepositoryProvider.get(), networkRepositoryProvider.get(), preferencesProvider.get(), connectionLoggerProvider.get(), globalStateManagerProvider.get(), mixpanelHelperProvider.get(), stateMachineProvider.get(), applicationProvider.get(), perAppRepositoryProvider.get(), errorHandlerProvider.get());
  }

  /**
   * Returns the concrete BusinessLogicVpn type; get() exposes it only as Object through the raw
   * factory interface.
   */
  private static BusinessLogicVpn provideBusinessLogicVpn(ModuleHolder instance,
      ServersRepository serverRepository, NetworkRepository networkRepository,
      VyprPreferences vyprPreferences, ConnectionLogger connectionLogger,
      GlobalStateManager globalStateManager, MixpanelHelper mixpanelHelper,
      StateMachine stateMachine, Application application, PerAppRepository perAppRepository,
      CoroutineExceptionHandler baseCoroutineErrorHandler) {
    // A null module throws NullPointerException ahead of every named check.
    if (instance == null) {
      throw null;
    }
    if (serverRepository == null) {
      // Given null, this Kotlin check throws a NullPointerException naming the parameter, so the
      // first null in declaration order is reported and later ones are not examined.
      Intrinsics.checkNotNullParameter(null, "serverRepository");
      throw null;
    }
    if (networkRepository == null) {
      Intrinsics.checkNotNullParameter(null, "networkRepository");
      throw null;
    }
    if (vyprPreferences == null) {
      Intrinsics.checkNotNullParameter(null, "vyprPreferences");
      throw null;
    }
    if (connectionLogger == null) {
      Intrinsics.checkNotNullParameter(null, "connectionLogger");
      throw null;
    }
    if (globalStateManager == null) {
      Intrinsics.checkNotNullParameter(null, "globalStateManager");
      throw null;
    }
    if (mixpanelHelper == null) {
      Intrinsics.checkNotNullParameter(null, "mixpanelHelper");
      throw null;
    }
    if (stateMachine == null) {
      Intrinsics.checkNotNullParameter(null, "stateMachine");
      throw null;
    }
    if (application == null) {
      Intrinsics.checkNotNullParameter(null, "application");
      throw null;
    }
    if (perAppRepository == null) {
      Intrinsics.checkNotNullParameter(null, "perAppRepository");
      throw null;
    }
    if (baseCoroutineErrorHandler == null) {
      Intrinsics.checkNotNullParameter(null, "baseCoroutineErrorHandler");
      throw null;
    }
    // the global state manager fills two constructor parameters
    BusinessLogicVpn vpn = new BusinessLogicVpn(serverRepository, networkRepository, vyprPreferences, connectionLogger, globalStateManager, mixpanelHelper, globalStateManager, stateMachine, application, perAppRepository, baseCoroutineErrorHandler);
    // A constructed object is never null, so this check always passes.
    Preconditions.checkNotNull(vpn, "Cannot return null from a non-@Nullable @Provides method");
    return vpn;
  }
}
