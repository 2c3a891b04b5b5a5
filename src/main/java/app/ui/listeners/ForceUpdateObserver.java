package app.ui.listeners;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.MainActivity;

import app.common.event.ForceUpdateEvent;
import app.common.dialog.DialogDismisser;
import v.a.b.b.g.m;

import w.q.r;

public final class ForceUpdateObserver<T> implements r {
  public final MainActivity activity;

  public ForceUpdateObserver(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onChanged(Object o) {
    ForceUpdateEvent it = (ForceUpdateEvent) o;
    // Acts only on an update-needed event whose eventTime is later than activity.resumedAtMillis;
    // older events are ignored. The progress overlay is dismissed before moving on.
    if (it.isNeedUpdate && it.eventTime > activity.resumedAtMillis) {
      DialogDismisser.Companion.dismissProgressOverlay();
      // single top, popping up to the main fragment (not inclusive)
      m.d2(activity, new w.u.a(R.id.forceUpdateFragment),
          new w.u.q(true, R.id.mainFragment, false, -1, -1, -1, -1), null, false, 12);
    }
  }
}
