/*
 * Dagger factory for ProtocolViewModel. It holds one Provider for each of the five constructor
 * dependencies. On every get call it resolves all five and constructs a new view model, so each
 * call returns a separate instance built from freshly provided values.
 */
package app.ui.protocol;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ProtocolViewModelFactory implements dagger.internal.Factory {

    /**
     * These fields match the ProtocolViewModel constructor parameters one to one, in the order get
     * passes them.
     */
    public final javax.inject.Provider<Application> applicationProvider;
    public final javax.inject.Provider<VyprPreferences> preferencesProvider;
    public final javax.inject.Provider<AccountManager> accountManagerProvider;
    public final javax.inject.Provider<ServersRepository> serversRepositoryProvider;
    public final javax.inject.Provider<CoroutineExceptionHandler> exceptionHandlerProvider;

    public ProtocolViewModelFactory(javax.inject.Provider<Application> applicationProvider,
                                    javax.inject.Provider<VyprPreferences> preferencesProvider,
                                    javax.inject.Provider<AccountManager> accountManagerProvider,
                                    javax.inject.Provider<ServersRepository> serversRepositoryProvider,
                                    javax.inject.Provider<CoroutineExceptionHandler> exceptionHandlerProvider) {
        this.applicationProvider = applicationProvider;
        this.preferencesProvider = preferencesProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.serversRepositoryProvider = serversRepositoryProvider;
        this.exceptionHandlerProvider = exceptionHandlerProvider;
    }

    /**
     * Providers are resolved in argument order, so a provider that throws stops creation before
     * the later ones run. A null result makes the view model constructor throw, and a null
     * coroutine handler is reported under the name baseCoroutineErrorHandler.
     */
    @Override
    public Object get() {
        ProtocolViewModel result = new ProtocolViewModel(applicationProvider.get(),
                                          preferencesProvider.get(),
                                          accountManagerProvider.get(),
                                          serversRepositoryProvider.get(),
                                          exceptionHandlerProvider.get());
        return result;
    }
}
