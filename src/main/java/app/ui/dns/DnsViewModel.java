/*
 * Exposes the stored DNS type to the DNS settings screen by reading it from VyprPreferences. The
 * constructor rejects null dependencies before it stores them.
 */
package app.ui.dns;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

/**
 * ViewModel for DNS settings page.
 */
public final class DnsViewModel extends AndroidViewModel {

    //region Properties

    public final VyprPreferences vyprPreferences;

    public final GlobalStateManager globalStateManager;

    //endregion

    //region Lifecycle & Setup

    public DnsViewModel(Application application, VyprPreferences vyprPreferences,
                        GlobalStateManager globalStateManager) {
        super(application);

        // Each null check hands null to Kotlin's checkNotNullParameter, which throws a
        // NullPointerException naming the parameter, so a missing dependency stops construction
        // before any field is set.
        if (vyprPreferences == null) {
            Intrinsics.checkNotNullParameter(null, "vyprPreferences");
        }

        if (globalStateManager == null) {
            Intrinsics.checkNotNullParameter(null, "globalStateManager");
        }

        this.vyprPreferences = vyprPreferences;

        this.globalStateManager = globalStateManager;
    }

    //endregion

    //region Methods

    /**
     * Returns current DNS type from Vypr preferences.
     */
    public int getDnsType() {
        // Reads the DNS_TYPE entry by its keyName, with 1 passed as the fallback, so a user who
        // never picked a type gets 1.
        return vyprPreferences.getInt(VyprPreferences.Key.DNS_TYPE.keyName, 1);
    }

    //endregion
}
