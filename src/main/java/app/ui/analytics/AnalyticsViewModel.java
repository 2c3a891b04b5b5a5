/*
 * Keeps the preferences store and the analytics manager as public final fields for the analytics
 * UI, and rejects a null for any constructor argument before storing it. It adds no behavior of
 * its own beyond holding these two collaborators.
 */
package app.ui.analytics;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.mixpanel.MixpanelManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

public final class AnalyticsViewModel extends AndroidViewModel {
    public final VyprPreferences vyprPreferences;
    public final MixpanelManager mixpanelManager;

    public AnalyticsViewModel(Application application, VyprPreferences vyprPreferences, MixpanelManager mixpanelManager) {
        super(application);
        // Each Intrinsics check is handed null directly, so it always throws and names the missing
        // parameter; the throw after it is never reached.
        if (application == null) {
            Intrinsics.checkNotNullParameter(null, "application");
            throw null;
        }
        if (vyprPreferences == null) {
            Intrinsics.checkNotNullParameter(null, "vyprPreferences");
            throw null;
        }
        if (mixpanelManager == null) {
            Intrinsics.checkNotNullParameter(null, "mixpanelManager");
            throw null;
        }
        this.vyprPreferences = vyprPreferences;
        this.mixpanelManager = mixpanelManager;
    }
}
