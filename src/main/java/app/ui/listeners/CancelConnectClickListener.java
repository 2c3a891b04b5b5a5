/*
 * Click handler for cancelling a connection attempt: it asks the view model's UI logic to
 * disconnect, then gives the VPN logic state 11 and records the attempt as a failed connection.
 */
package app.ui.listeners;

import android.view.View;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.common.AppConstants;
import com.rallerex.vyprvpn.apr.ui.MainActivity;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;

public final class CancelConnectClickListener implements View.OnClickListener {
  public final MainActivity activity;

  public CancelConnectClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.getViewModel().businessLogicUi.disconnect(AppConstants.ConnectType.UI_IN_APP);
    VpnApplication.getInstance().getBusinessLogic().getBusinessLogicVpn().setOpenVpnState(11);
    // The failure is tagged USER_TERMINATED with the cancel-button text, so it is reported apart
    // from other failed connections.
    VpnApplication.getInstance().getBusinessLogic().getBusinessLogicVpn()
        .trackConnectionResult(MixpanelHelper.ConnectionResult.FAILED, new DebugMessage(
            DebugMessage.Message.USER_TERMINATED, "Hit cancel button while connecting", null, null,
            null, 28));
  }
}
