/*
 * Builds a new ConnectionPerAppViewModel on each get() call from four injected providers: the
 * application, the preferences store, the per-app repository and the global state manager. The
 * constructor only stores the providers, and they are asked for a value only inside get(). Each
 * view model therefore receives whatever the providers hand out at that moment.
 */
package app.ui.connectionperapp;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.apr.ui.cpa.ConnectionPerAppViewModel;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectionPerAppViewModelFactory implements Factory {
    public ConnectionPerAppViewModelFactory(
            Provider<Application> applicationProvider,
            Provider<VyprPreferences> preferencesProvider,
            Provider<PerAppRepository> perAppRepositoryProvider,
            Provider<GlobalStateManager> globalStateManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.preferencesProvider = preferencesProvider;
        this.perAppRepositoryProvider = perAppRepositoryProvider;
        this.globalStateManagerProvider = globalStateManagerProvider;
    }

    @Override
    public Object get() {
        Application application = applicationProvider.get();
        VyprPreferences preferences = preferencesProvider.get();
        PerAppRepository repository = perAppRepositoryProvider.get();
        GlobalStateManager manager = globalStateManagerProvider.get();
        // The arguments are passed in the view model constructor's order; adding a dependency
        // means adding a provider to this factory's constructor and passing its value here in the
        // same position.
        return new ConnectionPerAppViewModel(application, preferences, repository, manager);
    }

    public final Provider<Application> applicationProvider;
    public final Provider<VyprPreferences> preferencesProvider;
    public final Provider<PerAppRepository> perAppRepositoryProvider;
    public final Provider<GlobalStateManager> globalStateManagerProvider;
}
