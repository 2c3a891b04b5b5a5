/*
 * Observer that moves to the force update screen when a received event says an update is needed,
 * first dismissing the progress overlay.
 */
package app.ui.listeners;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.MainActivity;

import app.common.event.ForceUpdateEvent;
import app.common.dialog.DialogDismisser;
import androidx.lifecycle.Observer;
import androidx.navigation.NavOptions;

public final class ForceUpdateObserver<T> implements Observer {
  public final MainActivity activity;

  public ForceUpdateObserver(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onChanged(Object o) {
    ForceUpdateEvent it = (ForceUpdateEvent) o;
    // Events whose eventTime is not later than activity.resumedAtMillis are ignored, so an older
    // event does not reopen the screen after a resume.
    if (it.isNeedUpdate && it.eventTime > activity.resumedAtMillis) {
      DialogDismisser.dismissProgressOverlay();
      // single top, popping up to the main fragment (not inclusive)
      activity.getNavController().navigate(R.id.forceUpdateFragment, null,
          new NavOptions.Builder().setLaunchSingleTop(true).setPopUpTo(R.id.mainFragment, false).build());
    }
  }
}
