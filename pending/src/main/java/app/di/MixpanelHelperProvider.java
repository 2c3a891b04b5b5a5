package app.di;

import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;
import com.rallerex.vyprvpn.mixpanel.MixpanelManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import app.internal.support.g;

import v.a.b.b.g.m;

/**
 * Builds a new MixpanelHelper on every get() from the servers repository, preferences and
 * MixpanelManager.
 */
public final class MixpanelHelperProvider implements y.d.c {
  public final ModuleHolder module;

  public final b0.a.a<ServersRepository> serversRepositoryProvider;

  public final b0.a.a<VyprPreferences> preferencesProvider;

  public final b0.a.a<MixpanelManager> mixpanelManagerProvider;

  public MixpanelHelperProvider(ModuleHolder module,
      b0.a.a<ServersRepository> serversRepositoryProvider,
      b0.a.a<VyprPreferences> preferencesProvider,
      b0.a.a<MixpanelManager> mixpanelManagerProvider) {
    this.module = module;
    this.serversRepositoryProvider = serversRepositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.mixpanelManagerProvider = mixpanelManagerProvider;
  }

  @Override
  public Object get() {
    // All three dependencies are fetched before any null check, in field order.
    return provideMixpanelHelper(module, serversRepositoryProvider.get(), preferencesProvider.get(), mixpanelManagerProvider.get());
  }

  private static MixpanelHelper provideMixpanelHelper(ModuleHolder instance,
      ServersRepository serverRepo, VyprPreferences vyprPreferences,
      MixpanelManager mixpanelManager) {
    // The module is checked first, then each argument in parameter order. Any null ends in a
    // NullPointerException from throw null.
    if (instance == null) {
      throw null;
    }
    if (serverRepo == null) {
      g.f("serverRepo");
      throw null;
    }
    if (vyprPreferences == null) {
      g.f("vyprPreferences");
      throw null;
    }
    if (mixpanelManager == null) {
      g.f("mixpanelManager");
      throw null;
    }
    MixpanelHelper helper = new MixpanelHelper(serverRepo, vyprPreferences, mixpanelManager);
    m.z(helper, "Cannot return null from a non-@Nullable @Provides method");
    return helper;
  }
}
