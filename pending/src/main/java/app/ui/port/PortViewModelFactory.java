package app.ui.port;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

/**
 * Builds a new PortViewModel on every get. Nothing is cached between calls.
 */
public final class PortViewModelFactory implements y.d.c {

    public final b0.a.a<Application> applicationProvider;
    public final b0.a.a<VyprPreferences> preferencesProvider;
    public final b0.a.a<AccountManager> accountManagerProvider;
    public final b0.a.a<GlobalStateManager> globalStateManagerProvider;

    public PortViewModelFactory(b0.a.a<Application> applicationProvider,
                                        b0.a.a<VyprPreferences> preferencesProvider,
                                        b0.a.a<AccountManager> accountManagerProvider,
                                        b0.a.a<GlobalStateManager> globalStateManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.preferencesProvider = preferencesProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.globalStateManagerProvider = globalStateManagerProvider;
    }

    @Override
    public Object get() {
        // Providers are read here rather than in the constructor, so each view model gets whatever
        // they supply at build time. A null from any of them fails PortViewModel's checks.
        PortViewModel viewModel = new PortViewModel(applicationProvider.get(),
                                          preferencesProvider.get(),
                                          accountManagerProvider.get(),
                                          globalStateManagerProvider.get());
        return viewModel;
    }
}
