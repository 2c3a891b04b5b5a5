/*
 * Android view model whose constructor hands the application to its superclass and then throws if
 * either the application or the preferences object is null; it keeps neither argument in a field
 * of its own.
 */
package ui.main.factories;

import android.app.Application;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import androidx.lifecycle.AndroidViewModel;

public final class PreferencesViewModel extends AndroidViewModel {
    public PreferencesViewModel(Application application, VyprPreferences vyprPreferences) {
        super(application);
        if (application == null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "application");
            throw null;
        }
        if (vyprPreferences == null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "vyprPreferences");
            throw null;
        }
    }
}
