/*
 * Builds a new PerAppRepository from the injected Application on every get() call; a null module
 * ends in a NullPointerException instead.
 */
package app.di;

import android.app.Application;

import com.rallerex.vyprvpn.repository.repositories.PerAppRepository;

import dagger.internal.Preconditions;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class PerAppRepositoryProvider implements Factory {
    public final RepositoryModule module;
    public final Provider<Application> applicationProvider;

    public PerAppRepositoryProvider(RepositoryModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Object get() {
        RepositoryModule module = this.module;
        // The Application is fetched before the module check, so its provider runs even on the
        // path that throws.
        Application application = this.applicationProvider.get();
        if (module != null) {
            // A fresh repository is constructed per call; any sharing must come from how this
            // provider is wrapped by its caller.
            PerAppRepository perAppRepository = new PerAppRepository(application);
            Preconditions.checkNotNull(perAppRepository, "Cannot return null from a non-@Nullable @Provides method");
            return perAppRepository;
        }
        // Reached only when module is null; throwing null raises a NullPointerException.
        throw null;
    }
}
