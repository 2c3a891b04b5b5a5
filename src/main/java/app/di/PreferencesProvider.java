/*
 * Builds a new preferences object from the application on each get(), after checking that the
 * module and the application are non-null.
 */
package app.di;

import android.app.Application;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import kotlin.jvm.internal.Intrinsics;

import dagger.internal.Preconditions;

public final class PreferencesProvider implements dagger.internal.Factory {

  public final RepositoryModule module;
  public final javax.inject.Provider<Application> applicationProvider;

  public PreferencesProvider(RepositoryModule module,
    javax.inject.Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    // The application is fetched before the module check runs.
    return providePreferences(module, applicationProvider.get());
  }

  private static VyprPreferences providePreferences(RepositoryModule instance,
    Application vpnApplication) {
    if (instance == null) {
      throw null;
    }
    if (vpnApplication == null) {
      // With null this Kotlin check throws a NullPointerException naming the parameter.
      Intrinsics.checkNotNullParameter(null, "vpnApplication");
      throw null;
    }
    VyprPreferences preferences = new VyprPreferences(vpnApplication);
    // Always passes, as a constructor never returns null.
    Preconditions.checkNotNull(preferences, "Cannot return null from a non-@Nullable @Provides method");
    return preferences;
  }
}
