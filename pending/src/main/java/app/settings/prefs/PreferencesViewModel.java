package app.settings.prefs;

import android.app.Application;

import app.internal.support.g;

import androidx.lifecycle.AndroidViewModel;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

public final class PreferencesViewModel extends AndroidViewModel {

    public final VyprPreferences vyprPreferences;

    public PreferencesViewModel(Application application, VyprPreferences vyprPreferences) {
        super(application);
        // A null argument always ends construction, either in g.f or in the NullPointerException
        // from throw null.
        if (application == null) {
            g.f("application");
            throw null;
        }
        if (vyprPreferences == null) {
            g.f("vyprPreferences");
            throw null;
        }

        this.vyprPreferences = vyprPreferences;
    }

}
