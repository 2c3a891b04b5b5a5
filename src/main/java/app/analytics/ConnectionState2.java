/*
 * Keeps an integer connection state, maps it to a readable error message and writes each accepted
 * state to VyprPreferences. Both methods are synchronized on the same monitor. The state starts at
 * -1, which setState treats as not yet set.
 */
package app.analytics;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

public final class ConnectionState2 {

    public final VyprPreferences preferences;
    public volatile int state;


    public ConnectionState2(final VyprPreferences vyprPreference) {
        if (vyprPreference == null) {
            Intrinsics.checkNotNullParameter(null, "vyprPreference");
            throw null;
        }

        this.preferences = vyprPreference;
        state = -1;
    }


    public final synchronized String getErrorMessage() {
        String errorMessage;

        // The codes -1, 1 and 12, and any code outside -1 to 12, give "Application Error".
        switch (state) {
            case -1:
            case 1:
            case 12:
                errorMessage = "Application Error";
                break;
            case 2:
                errorMessage = "Host Not Found";
                break;
            case 3:
                errorMessage = "Support Process Failed to Start";
                break;
            case 4:
                errorMessage = "No Response from Host";
                break;
            case 5:
                errorMessage = "Connection Refused";
                break;
            case 6:
                errorMessage = "Handshake Failed";
                break;
            case 7:
                errorMessage = "Auth Failure";
                break;
            case 8:
                errorMessage = "Connection to API Server Failed After Tunnel Established";
                break;
            case 9:
                errorMessage = "API Indicated Endpoint Different from Intended";
                break;
            case 10:
                errorMessage = "Connection Success";
                break;
            case 11:
                errorMessage = "User Terminated";
                break;
            default:
                errorMessage = "Application Error";
                break;
        }

        return errorMessage;
    }

    /**
     * Stores the new state. States above 2 are ignored when they are lower than the current state
     * or when no state has been set yet.
     */
    public final synchronized void setState(final int state) {
        // With 5 stored, a 4 is dropped but a 6 or a 2 is kept. Codes of 2 or lower always pass
        // this check.
        if (state < this.state && state > 2) {
            return;
        }

        // Before any state is set, only codes up to 2 are accepted, so a 3 arriving first is
        // dropped.
        if (this.state == -1 && state > 2) {
            return;
        }

        timber.log.Timber.tag("SERLOG").d("Setting openvpn state = %s", state);
        this.state = state;
        // The preference is written after the field, inside the same lock, so both hold the same
        // code.
        preferences.putInt(VyprPreferences.Key.OPENVPN_LOGGER_STATE.keyName, state);
    }
}
