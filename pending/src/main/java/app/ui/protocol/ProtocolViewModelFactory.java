package app.ui.protocol;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Creates a new ProtocolViewModel on every get. Nothing is cached here.
 */
public final class ProtocolViewModelFactory implements y.d.c {

    public final b0.a.a<Application> applicationProvider;
    public final b0.a.a<VyprPreferences> preferencesProvider;
    public final b0.a.a<AccountManager> accountManagerProvider;
    public final b0.a.a<ServersRepository> serversRepositoryProvider;
    public final b0.a.a<CoroutineExceptionHandler> exceptionHandlerProvider;

    public ProtocolViewModelFactory(b0.a.a<Application> applicationProvider,
                                    b0.a.a<VyprPreferences> preferencesProvider,
                                    b0.a.a<AccountManager> accountManagerProvider,
                                    b0.a.a<ServersRepository> serversRepositoryProvider,
                                    b0.a.a<CoroutineExceptionHandler> exceptionHandlerProvider) {
        this.applicationProvider = applicationProvider;
        this.preferencesProvider = preferencesProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.serversRepositoryProvider = serversRepositoryProvider;
        this.exceptionHandlerProvider = exceptionHandlerProvider;
    }

    @Override
    public Object get() {
        // Providers are queried only when get runs, in constructor order. A null from any of them
        // fails the matching ProtocolViewModel check, and the exception handler is reported there
        // as baseCoroutineErrorHandler.
        ProtocolViewModel result = new ProtocolViewModel(applicationProvider.get(),
                                          preferencesProvider.get(),
                                          accountManagerProvider.get(),
                                          serversRepositoryProvider.get(),
                                          exceptionHandlerProvider.get());
        return result;
    }
}
