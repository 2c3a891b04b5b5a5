package app.vpn.settings;

import android.app.Application;

import app.internal.support.g;

import androidx.lifecycle.AndroidViewModel;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

/**
 * View model holding the VyprPreferences instance; both constructor arguments must be non-null.
 */
public final class VpnSettingsViewModel extends AndroidViewModel {

    public final VyprPreferences vyprPreferences;

    public VpnSettingsViewModel(Application application, VyprPreferences vyprPreferences) {
        super(application);
        // Either g.f throws or throw null raises a NullPointerException, so a null argument never
        // yields an instance.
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
