/*
 * Creates a NetworkRepository from the preferences, the tumbler-hosts repository and a
 * three-letter suffix chosen from the device configuration. The suffix is "aaf" for devices judged
 * to be televisions and "aae" for everything else. Each get() reads the current configuration, so
 * the choice reflects the state at the moment of the call. The result in turn feeds
 * ServersRepositoryProvider.
 */
package app.di;

import android.app.Application;
import android.content.res.Configuration;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository;
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository;

import dagger.internal.Preconditions;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class NetworkRepositoryProvider implements Factory {
    public final RepositoryModule module;
    public final Provider<VyprPreferences> vyprPreferencesProvider;
    public final Provider<TumblerHostsRepository> tumblerHostsRepositoryProvider;
    public final Provider<Application> applicationProvider;

    public NetworkRepositoryProvider(RepositoryModule module, Provider<VyprPreferences> vyprPreferencesProvider, Provider<TumblerHostsRepository> tumblerHostsRepositoryProvider, Provider<Application> applicationProvider) {
        this.module = module;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.tumblerHostsRepositoryProvider = tumblerHostsRepositoryProvider;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Object get() {
        RepositoryModule module = this.module;
        VyprPreferences vyprPreferences = this.vyprPreferencesProvider.get();
        TumblerHostsRepository tumblerHostsRepository = this.tumblerHostsRepositoryProvider.get();
        // The Application is only used to read its resources' Configuration; it is not passed to
        // the repository.
        Application application = this.applicationProvider.get();
        if (module != null) {
            // Television UI mode, or landscape without a touchscreen
            boolean isTelevision = true;
            // Only a uiMode type of exactly 4 takes the television path directly; every other value
            // falls through to the orientation check.
            int uiModeType = application.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
            // On any non-television type the flag is reset to false, and only the orientation and
            // touchscreen pair can set it back to true.
            if (uiModeType != Configuration.UI_MODE_TYPE_TELEVISION) {
                isTelevision = false;
                // Both conditions must hold: a landscape phone with a finger touchscreen stays
                // false and gets "aae", while a landscape device reporting TOUCHSCREEN_NOTOUCH
                // becomes true and gets "aaf". The configuration is fetched anew for each of these
                // reads.
                if (application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && application.getResources().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_NOTOUCH) {
                    isTelevision = true;
                }
            }
            String accountSuffix = isTelevision ? "aaf" : "aae";
            // The suffix is the repository's third constructor argument, after the preferences and
            // the tumbler-hosts repository.
            NetworkRepository networkRepository = new NetworkRepository(vyprPreferences, tumblerHostsRepository, accountSuffix);
            Preconditions.checkNotNull(networkRepository, "Cannot return null from a non-@Nullable @Provides method");
            return networkRepository;
        }
        // Reached only when module is null; throwing null raises a NullPointerException, after all
        // three providers have already been queried.
        throw null;
    }
}
