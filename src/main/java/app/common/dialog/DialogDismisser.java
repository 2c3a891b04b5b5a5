/*
 * Dismisses the overlay dialog currently stored in ProgressOverlayDialog.instance and reports
 * whether it did so; nothing is dismissed unless that dialog is added to its host.
 */
package app.common.dialog;

import androidx.fragment.app.DialogFragment;

import com.rallerex.vyprvpn.apr.ui.ProtocolTestOverlay;
import com.rallerex.vyprvpn.patterns.ProgressOverlayDialog;

/**
 * Both methods synchronize on the class, so concurrent dismiss calls do not interleave.
 */
public final class DialogDismisser {
    /**
     * Set in the static block to an object distinct from INSTANCE.
     */
    public static final DialogDismisser instance;

    // The names its Kotlin-minded callers give the single instance.
    public static final DialogDismisser INSTANCE = new DialogDismisser();
    public static final DialogDismisser Companion = INSTANCE;

    public static synchronized boolean dismissProtocolTestOverlay() {
        DialogFragment overlay;
        // Only a ProtocolTestOverlay qualifies; any other overlay stays shown and false is
        // returned.
        if ((overlay = ProgressOverlayDialog.instance) instanceof ProtocolTestOverlay && ((ProtocolTestOverlay) overlay).isAdded()) {
            // Allowing state loss lets the dismissal run after the host has saved its state
            // instead of throwing.
            overlay.dismissAllowingStateLoss();
            return true;
        } else {
            return false;
        }
    }

    public static synchronized boolean dismissProgressOverlay() {
        ProgressOverlayDialog overlay;
        if ((overlay = ProgressOverlayDialog.instance) != null && overlay.isAdded()) {
            overlay.dismissAllowingStateLoss();
            return true;
        } else {
            return false;
        }
    }

    static {
        instance = new DialogDismisser();
    }
}
