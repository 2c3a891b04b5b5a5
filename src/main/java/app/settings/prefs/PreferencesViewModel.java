/*
 * Keeps the preferences store for an Android view model tied to the application. The constructor
 * calls the superclass with the application, then checks both arguments for null before storing
 * the preferences, so the field is never null in a constructed instance.
 */
package app.settings.prefs;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.AndroidViewModel;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

public final class PreferencesViewModel extends AndroidViewModel {

    public final VyprPreferences vyprPreferences;

    public PreferencesViewModel(Application application, VyprPreferences vyprPreferences) {
        super(application);
        // A null argument always ends construction, either in Intrinsics.checkNotNullParameter or
        // in the NullPointerException from throw null.
        if (application == null) {
            Intrinsics.checkNotNullParameter(null, "application");
            throw null;
        }
        if (vyprPreferences == null) {
            Intrinsics.checkNotNullParameter(null, "vyprPreferences");
            throw null;
        }

        this.vyprPreferences = vyprPreferences;
    }

}
