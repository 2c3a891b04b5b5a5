package app.di;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogicVpn;
import com.rallerex.vyprvpn.apr.service.businesslogic.StateMachine;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import app.connection.ConnectionController;

import app.internal.support.g;

import v.a.b.b.g.m;

/**
 * Builds a new ConnectionController on every get(). The name says business logic UI, but the
 * product is the controller that BusinessLogicProvider consumes.
 */
public final class BusinessLogicUiProvider implements y.d.c {
  public final ModuleHolder module;

  public final b0.a.a<StateMachine> stateMachineProvider;

  public final b0.a.a<GlobalStateManager> globalStateManagerProvider;

  public final b0.a.a<VyprPreferences> preferencesProvider;

  public final b0.a.a<MixpanelHelper> mixpanelHelperProvider;

  public final b0.a.a<Application> applicationProvider;

  public final b0.a.a<BusinessLogicVpn> businessLogicVpnProvider;

  public BusinessLogicUiProvider(ModuleHolder module,
      b0.a.a<StateMachine> stateMachineProvider,
      b0.a.a<GlobalStateManager> globalStateManagerProvider,
      b0.a.a<VyprPreferences> preferencesProvider,
      b0.a.a<MixpanelHelper> mixpanelHelperProvider, b0.a.a<Application> applicationProvider,
      b0.a.a<BusinessLogicVpn> businessLogicVpnProvider) {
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
    // All six dependencies are fetched before any null check, in field order, so a provider that
    // throws stops construction first.
    return provideBusinessUiLogic(module, stateMachineProvider.get(), globalStateManagerProvider.get(), preferencesProvider.get(), mixpanelHelperProvider.get(), applicationProvider.get(), businessLogicVpnProvider.get());
  }

  private static ConnectionController provideBusinessUiLogic(ModuleHolder instance,
      StateMachine stateMachine, GlobalStateManager globalStateManager,
      VyprPreferences vyprPreferences, MixpanelHelper mixpanelHelper, Application application,
      BusinessLogicVpn businessLogicVpn) {
    // The module is checked first, then each argument in parameter order. The first null ends in a
    // NullPointerException from throw null.
    if (instance == null) {
      throw null;
    }
    if (stateMachine == null) {
      g.f("stateMachine");
      throw null;
    }
    if (globalStateManager == null) {
      g.f("globalStateManager");
      throw null;
    }
    if (vyprPreferences == null) {
      g.f("vyprPreferences");
      throw null;
    }
    if (mixpanelHelper == null) {
      g.f("mixpanelHelper");
      throw null;
    }
    if (application == null) {
      g.f("application");
      throw null;
    }
    if (businessLogicVpn == null) {
      g.f("businessLogicVpn");
      throw null;
    }
    // Arguments follow this method's parameter order exactly. A signature change here must match
    // ConnectionController's constructor.
    ConnectionController controller = new ConnectionController(stateMachine, globalStateManager, vyprPreferences, mixpanelHelper, application, businessLogicVpn);
    m.z(controller, "Cannot return null from a non-@Nullable @Provides method");
    return controller;
  }
}
