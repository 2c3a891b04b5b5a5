package app.ui.analytics;

import android.app.Application;

import com.rallerex.vyprvpn.mixpanel.MixpanelManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import y.d.c;

/**
 * Each get() creates a new AnalyticsViewModel, reading all three providers in constructor order. A
 * null from any of them fails the view model's null checks.
 */
public final class AnalyticsViewModelFactory implements c {
    public final b0.a.a<Application> applicationProvider;
    public final b0.a.a<VyprPreferences> vyprPreferencesProvider;
    public final b0.a.a<MixpanelManager> mixpanelManagerProvider;

    public AnalyticsViewModelFactory(b0.a.a<Application> applicationProvider, b0.a.a<VyprPreferences> vyprPreferencesProvider, b0.a.a<MixpanelManager> mixpanelManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.mixpanelManagerProvider = mixpanelManagerProvider;
    }

    @Override
    public Object get() {
        return new AnalyticsViewModel(this.applicationProvider.get(), this.vyprPreferencesProvider.get(), this.mixpanelManagerProvider.get());
    }
}
