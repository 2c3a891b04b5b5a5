/*
 * Builds a new SplashViewModel on every get call from four injected providers: application,
 * account manager, preferences and coroutine exception handler. The providers are only stored in
 * the constructor and are queried inside get, so each view model receives whatever instances the
 * providers hand out at that moment.
 */
package app.ui.splash;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class SplashViewModelFactory implements dagger.internal.Factory {
    public final javax.inject.Provider<AccountManager> accountManagerProvider;
    public final javax.inject.Provider<Application> applicationProvider;
    public final javax.inject.Provider<CoroutineExceptionHandler> exceptionHandlerProvider;
    public final javax.inject.Provider<VyprPreferences> vyprPreferencesProvider;

    public SplashViewModelFactory(javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<AccountManager> accountManagerProvider, javax.inject.Provider<VyprPreferences> vyprPreferencesProvider, javax.inject.Provider<CoroutineExceptionHandler> exceptionHandlerProvider) {
        this.applicationProvider = applicationProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.exceptionHandlerProvider = exceptionHandlerProvider;
    }

    @Override
    public Object get() {
        // Arguments are passed in the view model's constructor order; a null from any provider
        // makes that constructor throw and name the parameter.
        return new SplashViewModel(this.applicationProvider.get(), this.accountManagerProvider.get(), this.vyprPreferencesProvider.get(), this.exceptionHandlerProvider.get());
    }
}
