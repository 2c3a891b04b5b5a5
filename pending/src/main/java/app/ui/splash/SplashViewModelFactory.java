package app.ui.splash;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Each get() builds a new SplashViewModel. Providers are read in constructor order: application,
 * account manager, preferences, exception handler. This differs from the field order. A null
 * handler fails under the name errorHandler.
 */
public final class SplashViewModelFactory implements y.d.c {
    public final b0.a.a<AccountManager> accountManagerProvider;
    public final b0.a.a<Application> applicationProvider;
    public final b0.a.a<CoroutineExceptionHandler> exceptionHandlerProvider;
    public final b0.a.a<VyprPreferences> vyprPreferencesProvider;

    public SplashViewModelFactory(b0.a.a<Application> applicationProvider, b0.a.a<AccountManager> accountManagerProvider, b0.a.a<VyprPreferences> vyprPreferencesProvider, b0.a.a<CoroutineExceptionHandler> exceptionHandlerProvider) {
        this.applicationProvider = applicationProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.exceptionHandlerProvider = exceptionHandlerProvider;
    }

    @Override
    public Object get() {
        return new SplashViewModel(this.applicationProvider.get(), this.accountManagerProvider.get(), this.vyprPreferencesProvider.get(), this.exceptionHandlerProvider.get());
    }
}
