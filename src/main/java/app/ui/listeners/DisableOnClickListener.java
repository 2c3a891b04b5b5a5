/*
 * Click handler that requests an in-app disconnect and then disables the clicked view.
 */
package app.ui.listeners;

import android.view.View;

import com.rallerex.vyprvpn.apr.common.AppConstants;
import com.rallerex.vyprvpn.apr.ui.MainActivity;

public final class DisableOnClickListener implements View.OnClickListener {
  public final MainActivity activity;

  public DisableOnClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View it) {
    activity.getViewModel().businessLogicUi.disconnect(AppConstants.ConnectType.UI_IN_APP);
    // Disabling the view keeps repeated taps from sending more disconnect requests.
    it.setEnabled(false);
  }
}
