package app.ui.listeners;

import androidx.drawerlayout.widget.DrawerLayout;

import app.ui.nav.ActionGlobalLoginFragment;
import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.MainActivity;

import shared.util.base.core.ext.AppExtensionsKt;

public final class CloseDrawerRunnable implements Runnable {
  public final MainActivity activity;

  public CloseDrawerRunnable(MainActivity activity) {
    this.activity = activity;
  }

  /**
   * The login action is passed to AppExtensionsKt.navigate first, and the drawer's closeDrawers()
   * call follows in the same run.
   */
  public final void run() {
    AppExtensionsKt.navigate(activity, new ActionGlobalLoginFragment(1, 4));
    ((DrawerLayout) activity.findCachedViewById(R.id.drawerLayout)).closeDrawers();
  }
}
