/*
 * Runnable that dismisses the progress overlay once the current connection state is one of
 * ConnectionController.CONNECTION_STATES.
 */
package app.ui.listeners;

import com.rallerex.vyprvpn.apr.ui.MainActivity;

import app.common.dialog.DialogDismisser;
import app.common.event.CompoundConnectionState;
import app.connection.ConnectionController;
import kotlin.collections.ArraysKt;

public final class OverlayCheckRunnable implements Runnable {
  public final MainActivity activity;

  public OverlayCheckRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public final void run() {
    CompoundConnectionState value = activity.getViewModel().globalStateManager.connectionState
        .getValue();
    // With no state value the check ends without logging or dismissing.
    if (value == null) {
      return;
    }
    timber.log.Timber.d("Overlay check with delay, state is " + value);
    // For a state outside that array the overlay stays up.
    if (ArraysKt.contains(ConnectionController.CONNECTION_STATES, value.getConnectionState())) {
      DialogDismisser.dismissProgressOverlay();
    }
  }
}
