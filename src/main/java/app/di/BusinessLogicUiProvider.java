/*
 * Builds a ConnectionController from the state machine, global state manager, preferences,
 * analytics helper, application and VPN logic. get() resolves the six stored providers in field
 * order and hands their values with the module to a static builder, which checks the module and
 * then each dependency for null, in that order, before constructing. A new controller is returned
 * on each get(), as nothing here caches it.
 */
package app.di;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogicVpn;
import com.rallerex.vyprvpn.apr.service.businesslogic.StateMachine;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import app.connection.ConnectionController;

import kotlin.jvm.internal.Intrinsics;

import dagger.internal.Preconditions;

public final class BusinessLogicUiProvider implements dagger.internal.Factory {
  public final ModuleHolder module;

  public final javax.inject.Provider<StateMachine> stateMachineProvider;

  public final javax.inject.Provider<GlobalStateManager> globalStateManagerProvider;

  public final javax.inject.Provider<VyprPreferences> preferencesProvider;

  public final javax.inject.Provider<MixpanelHelper> mixpanelHelperProvider;

  public final javax.inject.Provider<Application> applicationProvider;

  public final javax.inject.Provider<BusinessLogicVpn> businessLogicVpnProvider;

  /**
   * Provider order must match the get() call and the builder signature, because values are passed
   * positionally.
   */
  public BusinessLogicUiProvider(ModuleHolder module,
      javax.inject.Provider<StateMachine> stateMachineProvider,
      javax.inject.Provider<GlobalStateManager> globalStateManagerProvider,
      javax.inject.Provider<VyprPreferences> preferencesProvider,
      javax.inject.Provider<MixpanelHelper> mixpanelHelperProvider, javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<BusinessLogicVpn> businessLogicVpnProvider) {
    this.module = module;
    this.stateMachineProvider = stateMachineProvider;
    this.globalStateManagerProvider = globalStateManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.mixpanelHelperProvider = mixpanelHelperProvider;
    this.applicationProvider = applicationProvider;
    this.businessLogicVpnProvider = businessLogicVpnProvider;
  }

  @Override
  public Object get() {
    // All six providers are queried before any check runs, so dependencies are built even when the
    // module turns out null.
    return provideBusinessUiLogic(module, stateMachineProvider.get(), globalStateManagerProvider.get(), preferencesProvider.get(), mixpanelHelperProvider.get(), applicationProvider.get(), businessLogicVpnProvider.get());
  }

  private static ConnectionController provideBusinessUiLogic(ModuleHolder instance,
      StateMachine stateMachine, GlobalStateManager globalStateManager,
      VyprPreferences vyprPreferences, MixpanelHelper mixpanelHelper, Application application,
      BusinessLogicVpn businessLogicVpn) {
    // A null module raises NullPointerException before the named parameter checks.
    if (instance == null) {
      throw null;
    }
    if (stateMachine == null) {
      // Passing null to this Kotlin check throws a NullPointerException that names the parameter;
      // the first null in parameter order is the one reported.
      Intrinsics.checkNotNullParameter(null, "stateMachine");
      throw null;
    }
    if (globalStateManager == null) {
      Intrinsics.checkNotNullParameter(null, "globalStateManager");
      throw null;
    }
    if (vyprPreferences == null) {
      Intrinsics.checkNotNullParameter(null, "vyprPreferences");
      throw null;
    }
    if (mixpanelHelper == null) {
      Intrinsics.checkNotNullParameter(null, "mixpanelHelper");
      throw null;
    }
    if (application == null) {
      Intrinsics.checkNotNullParameter(null, "application");
      throw null;
    }
    if (businessLogicVpn == null) {
      Intrinsics.checkNotNullParameter(null, "businessLogicVpn");
      throw null;
    }
    // Constructor argument order matches the builder's parameter order one for one, so reordering
    // either side requires changing both.
    ConnectionController controller = new ConnectionController(stateMachine, globalStateManager, vyprPreferences, mixpanelHelper, application, businessLogicVpn);
    // This check cannot fail here, because a constructor never returns null.
    Preconditions.checkNotNull(controller, "Cannot return null from a non-@Nullable @Provides method");
    return controller;
  }
}
