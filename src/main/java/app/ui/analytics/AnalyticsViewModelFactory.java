/*
 * Builds a new AnalyticsViewModel from three injected providers each time get is called. The
 * providers are only stored here and are read lazily inside get, in the view model's constructor
 * argument order.
 */
package app.ui.analytics;

import android.app.Application;

import com.rallerex.vyprvpn.mixpanel.MixpanelManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import dagger.internal.Factory;

public final class AnalyticsViewModelFactory implements Factory {
    public final javax.inject.Provider<Application> applicationProvider;
    public final javax.inject.Provider<VyprPreferences> vyprPreferencesProvider;
    public final javax.inject.Provider<MixpanelManager> mixpanelManagerProvider;

    public AnalyticsViewModelFactory(javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<VyprPreferences> vyprPreferencesProvider, javax.inject.Provider<MixpanelManager> mixpanelManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.mixpanelManagerProvider = mixpanelManagerProvider;
    }

    @Override
    public Object get() {
        // Every call pulls values from the providers and returns a fresh instance with no caching;
        // a null from any provider makes the view model constructor throw.
        return new AnalyticsViewModel(this.applicationProvider.get(), this.vyprPreferencesProvider.get(), this.mixpanelManagerProvider.get());
    }
}
