/*
 * Builds the database instance from the injected Application through the database companion's
 * getInstance. A null module or a null result ends in a NullPointerException.
 */
package app.di;

import android.app.Application;

import com.rallerex.vyprvpn.repository.database.VyprDatabase;

import dagger.internal.Preconditions;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DatabaseProvider implements Factory {
    public final RepositoryModule module;
    public final Provider<Application> applicationProvider;

    public DatabaseProvider(RepositoryModule module, Provider<Application> applicationProvider) {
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
            VyprDatabase vyprDatabase = VyprDatabase.Companion.getInstance(application);
            // Fails with the given message if getInstance returned null.
            Preconditions.checkNotNull(vyprDatabase, "Cannot return null from a non-@Nullable @Provides method");
            return vyprDatabase;
        }
        // Reached only when module is null; throwing null raises a NullPointerException.
        throw null;
    }
}
