/*
 * View model for the preferences screen that keeps the preferences store it is given in a final
 * field. Both constructor parameters are checked for null after the required super(application)
 * call, and a null one throws a NullPointerException naming it.
 */
package app.ui.settings;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class PreferencesViewModel extends AndroidViewModel {
    public PreferencesViewModel(Application application, VyprPreferences vyprPreferences) {
        super(application);

        if (application == null) {
            Intrinsics.checkNotNullParameter(null, "application");
            throw null;
        }

        if (vyprPreferences == null) {
            Intrinsics.checkNotNullParameter(null, "vyprPreferences");
            throw null;
        }

        this.preferences = vyprPreferences;
    }

    public final VyprPreferences preferences;
}
