/*
 * Builds a MixpanelHelper from the servers repository, the preferences and the MixpanelManager.
 * get() resolves the three stored providers in field order and passes their values with the module
 * to a static builder, which throws NullPointerException on a null module or the first null
 * dependency before constructing a new helper on every call.
 */
package app.di;

import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;
import com.rallerex.vyprvpn.mixpanel.MixpanelManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import kotlin.jvm.internal.Intrinsics;

import dagger.internal.Preconditions;

public final class MixpanelHelperProvider implements dagger.internal.Factory {
  public final ModuleHolder module;

  public final javax.inject.Provider<ServersRepository> serversRepositoryProvider;

  public final javax.inject.Provider<VyprPreferences> preferencesProvider;

  public final javax.inject.Provider<MixpanelManager> mixpanelManagerProvider;

  public MixpanelHelperProvider(ModuleHolder module,
      javax.inject.Provider<ServersRepository> serversRepositoryProvider,
      javax.inject.Provider<VyprPreferences> preferencesProvider,
      javax.inject.Provider<MixpanelManager> mixpanelManagerProvider) {
    this.module = module;
    this.serversRepositoryProvider = serversRepositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.mixpanelManagerProvider = mixpanelManagerProvider;
  }

  @Override
  public Object get() {
    // All three dependencies are resolved before any check, so a null module is found only after
    // they exist.
    return provideMixpanelHelper(module, serversRepositoryProvider.get(), preferencesProvider.get(), mixpanelManagerProvider.get());
  }

  private static MixpanelHelper provideMixpanelHelper(ModuleHolder instance,
      ServersRepository serverRepo, VyprPreferences vyprPreferences,
      MixpanelManager mixpanelManager) {
    if (instance == null) {
      throw null;
    }
    if (serverRepo == null) {
      // Given null, this Kotlin check throws a NullPointerException naming the parameter.
      Intrinsics.checkNotNullParameter(null, "serverRepo");
      throw null;
    }
    if (vyprPreferences == null) {
      Intrinsics.checkNotNullParameter(null, "vyprPreferences");
      throw null;
    }
    if (mixpanelManager == null) {
      Intrinsics.checkNotNullParameter(null, "mixpanelManager");
      throw null;
    }
    // Arguments keep the builder's parameter order one for one.
    MixpanelHelper helper = new MixpanelHelper(serverRepo, vyprPreferences, mixpanelManager);
    // Never fails here, as a new object is never null.
    Preconditions.checkNotNull(helper, "Cannot return null from a non-@Nullable @Provides method");
    return helper;
  }
}
