/*
 * Builds a new AccountSettingsViewModel on each get() call from the application, preferences and
 * account manager providers kept from construction. A null from any provider makes the view model
 * constructor throw a NullPointerException naming the parameter, since that constructor checks all
 * three.
 */
package app.ui.customize;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountSettingsViewModelFactory implements Factory {
    public AccountSettingsViewModelFactory(
            Provider<Application> applicationProvider,
            Provider<VyprPreferences> vyprPreferencesProvider,
            Provider<AccountManager> accountManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.accountManagerProvider = accountManagerProvider;
    }

    @Override
    public Object get() {
        Application application = applicationProvider.get();
        VyprPreferences preferences = vyprPreferencesProvider.get();
        AccountManager accountManager = accountManagerProvider.get();
        // Argument order follows the AccountSettingsViewModel constructor: application, then
        // preferences, then account manager.
        return new AccountSettingsViewModel(application, preferences, accountManager);
    }

    public final Provider<Application> applicationProvider;
    public final Provider<VyprPreferences> vyprPreferencesProvider;
    public final Provider<AccountManager> accountManagerProvider;
}
