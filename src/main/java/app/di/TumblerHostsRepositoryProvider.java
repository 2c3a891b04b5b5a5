/*
 * Creates a TumblerHostsRepository from the Application and the preferences on every get() call.
 * It is the root of the repository chain here: NetworkRepositoryProvider and
 * MigrationHelperProvider both take its output.
 */
package app.di;

import android.app.Application;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository;

import dagger.internal.Preconditions;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class TumblerHostsRepositoryProvider implements Factory {
    public final RepositoryModule module;
    public final Provider<Application> applicationProvider;
    public final Provider<VyprPreferences> vyprPreferencesProvider;

    public TumblerHostsRepositoryProvider(RepositoryModule module, Provider<Application> applicationProvider, Provider<VyprPreferences> vyprPreferencesProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
    }

    @Override
    public Object get() {
        RepositoryModule module = this.module;
        // Both dependencies are resolved before the module check, so their providers run even when
        // get() then throws.
        Application application = this.applicationProvider.get();
        VyprPreferences vyprPreferences = this.vyprPreferencesProvider.get();
        if (module != null) {
            // A new repository is built per call; argument order is application first, then
            // preferences.
            TumblerHostsRepository tumblerHostsRepository = new TumblerHostsRepository(application, vyprPreferences);
            Preconditions.checkNotNull(tumblerHostsRepository, "Cannot return null from a non-@Nullable @Provides method");
            return tumblerHostsRepository;
        }
        // Reached only when module is null; throwing null raises a NullPointerException.
        throw null;
    }
}
