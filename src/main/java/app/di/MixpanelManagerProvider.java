/*
 * Builds a MixpanelManager from the preferences, the network repository and a coroutine exception
 * handler. get() resolves the three stored providers in field order and hands the values with the
 * module to a static builder, which throws NullPointerException on a null module or on the first
 * null dependency, then constructs a fresh manager on each call.
 */
package app.di;

import com.rallerex.vyprvpn.mixpanel.MixpanelManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineExceptionHandler;

import dagger.internal.Preconditions;

public final class MixpanelManagerProvider implements dagger.internal.Factory {
  public final ModuleHolder module;

  public final javax.inject.Provider<VyprPreferences> preferencesProvider;

  public final javax.inject.Provider<NetworkRepository> networkRepositoryProvider;

  /**
   * Supplies the coroutine exception handler that becomes the manager's third constructor
   * argument.
   */
  public final javax.inject.Provider<CoroutineExceptionHandler> errorHandlerProvider;

  public MixpanelManagerProvider(ModuleHolder module,
      javax.inject.Provider<VyprPreferences> preferencesProvider,
      javax.inject.Provider<NetworkRepository> networkRepositoryProvider,
      javax.inject.Provider<CoroutineExceptionHandler> errorHandlerProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public Object get() {
    // The providers run before the module check, so every dependency is created even when the
    // module is null.
    return provideMixpanelManager(module, preferencesProvider.get(), networkRepositoryProvider.get(), errorHandlerProvider.get());
  }

  private static MixpanelManager provideMixpanelManager(ModuleHolder instance,
      VyprPreferences vyprPreferences, NetworkRepository networkRepository,
      CoroutineExceptionHandler baseCoroutineErrorHandler) {
    if (instance == null) {
      throw null;
    }
    if (vyprPreferences == null) {
      // Passing null here makes the Kotlin check throw a NullPointerException naming the
      // parameter.
      Intrinsics.checkNotNullParameter(null, "vyprPreferences");
      throw null;
    }
    if (networkRepository == null) {
      Intrinsics.checkNotNullParameter(null, "networkRepository");
      throw null;
    }
    if (baseCoroutineErrorHandler == null) {
      Intrinsics.checkNotNullParameter(null, "baseCoroutineErrorHandler");
      throw null;
    }
    MixpanelManager manager = new MixpanelManager(vyprPreferences, networkRepository, baseCoroutineErrorHandler);
    // Cannot fail, since a constructor never returns null.
    Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
    return manager;
  }
}
