/*
 * Runnable that puts the main fragment's connect/disconnect button back into the enabled state
 * when it runs.
 */
package ui.main.helpers;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.main.MainFragment;
import com.rallerex.vyprvpn.patterns.OpacityButton;

/**
 * Re-enables the connect button while the fragment is still attached and the button exists.
 */
public final class ConnectButtonEnabler implements Runnable {
    public final MainFragment fragment;

    public ConnectButtonEnabler(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void run() {
        // The detachment check comes before the view lookup, and a lookup that returns null is
        // skipped, so a run on a fragment without its views does nothing rather than throw.
        if (!this.fragment.isDetached()) {
            OpacityButton opacityButton = (OpacityButton) this.fragment.findCachedViewById(R.id.mainConnectDisconnectButton);
            if (opacityButton != null) {
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(opacityButton, "mainConnectDisconnectButton");
                opacityButton.setEnabled(true);
            }
        }
    }
}
