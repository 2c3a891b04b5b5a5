/*
 * Stores the preferences store for an Android view model bound to the application, after passing
 * the application to the superclass and checking both arguments for null. The single preferences
 * field is therefore never null in a constructed instance and is not reassigned afterwards.
 */
package app.vpn.settings;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.AndroidViewModel;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

public final class VpnSettingsViewModel extends AndroidViewModel {

    public final VyprPreferences vyprPreferences;

    public VpnSettingsViewModel(Application application, VyprPreferences vyprPreferences) {
        super(application);
        // Either Intrinsics.checkNotNullParameter throws or throw null raises a
        // NullPointerException, so a null argument never yields an instance.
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
