/*
 * Handles a tap on the port screen's apply button. It clears the MTU_RUNNING flag in preferences
 * through the fragment's view model, asks the application's connection controller to connect as an
 * in-app UI request, and then hides the progress overlay.
 */
package app.ui.port;

import android.view.View;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.common.AppConstants.ConnectType;
import com.rallerex.vyprvpn.apr.ui.port.PortFragment;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import app.common.dialog.DialogDismisser;

public final class PortApplyClickListener implements View.OnClickListener {
    public final PortFragment owner;

    public PortApplyClickListener(PortFragment owner) { this.owner = owner; }

    @Override
    public final void onClick(View it) {

        PortViewModel viewModel = PortFragment.viewModelOf(owner);
        // The flag is written before connect is called, so the connection starts with MTU_RUNNING
        // already false.
        viewModel.preferences.putBoolean(VyprPreferences.Key.MTU_RUNNING, false);
        VpnApplication.InstanceHolder.getInstance().getBusinessLogic().connectionController.connect(ConnectType.UI_IN_APP);
        DialogDismisser.dismissProgressOverlay();
    }
}
