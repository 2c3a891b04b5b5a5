/*
 * Animator callback for the bottom navigation bar's hide animation: when the animation ends, the
 * bar is removed from layout, while start, cancel and repeat do nothing.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.view.View;
import android.widget.LinearLayout;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.MainActivity;

public final class BottomNavHideListener implements Animator.AnimatorListener {
  public final MainActivity activity;

  public BottomNavHideListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationStart(Animator animation) { }

  /**
   * Runs when the slide-down fade started in NavigationDestinationListener's default branch
   * finishes; GONE also frees the bar's layout space, which alpha 0 alone would not.
   */
  @Override
  public void onAnimationEnd(Animator animation) {
    ((LinearLayout) activity.findCachedViewById(R.id.bottomNavBar)).clearAnimation();
    ((LinearLayout) activity.findCachedViewById(R.id.bottomNavBar)).setVisibility(View.GONE);
  }

  @Override
  public void onAnimationCancel(Animator animation) { }

  @Override
  public void onAnimationRepeat(Animator animation) { }
}
