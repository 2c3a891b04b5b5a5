/*
 * Constructs a ServersRepository from the Application, the preferences and the NetworkRepository,
 * each fetched from its provider on every get() call. The network repository comes from
 * NetworkRepositoryProvider, so building one of these also depends on the tumbler-hosts repository
 * behind it. The result is consumed by MigrationHelperProvider and StateMachineProvider.
 */
package app.di;

import android.app.Application;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import dagger.internal.Preconditions;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ServersRepositoryProvider implements Factory {
    public final RepositoryModule module;
    public final Provider<Application> applicationProvider;
    public final Provider<VyprPreferences> vyprPreferencesProvider;
    public final Provider<NetworkRepository> networkRepositoryProvider;

    public ServersRepositoryProvider(RepositoryModule module, Provider<Application> applicationProvider, Provider<VyprPreferences> vyprPreferencesProvider, Provider<NetworkRepository> networkRepositoryProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.networkRepositoryProvider = networkRepositoryProvider;
    }

    @Override
    public Object get() {
        RepositoryModule module = this.module;
        // All three dependencies are resolved before the module check, so their providers run even
        // when get() then throws.
        Application application = this.applicationProvider.get();
        VyprPreferences vyprPreferences = this.vyprPreferencesProvider.get();
        NetworkRepository networkRepository = this.networkRepositoryProvider.get();
        if (module != null) {
            // Argument order must match the ServersRepository constructor: application,
            // preferences, then network repository.
            ServersRepository serversRepository = new ServersRepository(application, vyprPreferences, networkRepository);
            Preconditions.checkNotNull(serversRepository, "Cannot return null from a non-@Nullable @Provides method");
            return serversRepository;
        }
        // Reached only when module is null; throwing null raises a NullPointerException.
        throw null;
    }
}
