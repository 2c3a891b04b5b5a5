/*
 * Reacts to each navigation destination change in the main activity. For the three tab
 * destinations it checks the matching bottom navigation item, and on the main destination it also
 * updates a per-version session count when an account exists. It then slides the bottom bar into
 * view for tab destinations or out of view for any other, leaving the end of the hide to
 * BottomNavHideListener. The drawer is locked closed after every change.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.MainActivity;
import com.rallerex.vyprvpn.apr.ui.MainActivityViewModel;
import com.rallerex.vyprvpn.patterns.BottomNavItemView;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import androidx.navigation.NavDestination;

public final class NavigationDestinationListener implements NavController.OnDestinationChangedListener {
  public final MainActivity activity;

  public NavigationDestinationListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onDestinationChanged(NavController nc, NavDestination destination, Bundle arguments) {
    switch (destination.getId()) {
      case R.id.mainFragment:
        // Clearing all items first leaves only the chosen tab checked.
        MainActivity.uncheckBottomNavItems(activity);
        ((BottomNavItemView) activity.findCachedViewById(R.id.bottomNavItem2)).setChecked(true);
        MainActivityViewModel viewModel = activity.getViewModel();
        VyprPreferences.Key versionKey = VyprPreferences.Key.APP_VERSION;
        VyprPreferences.Key sessionCountKey =
            VyprPreferences.Key.USER_SESSION_COUNT_FOR_CURRENT_VERSION;
        if (viewModel.hasAccount()) {
          String newVersion = "";
          String oldVersion = viewModel.getVyprPreferences().getStringWithDefault(versionKey, "");
          Context context = viewModel.getApplication();
          PackageInfo packageInfo = null;
          try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
          } catch (PackageManager.NameNotFoundException e) {
            // without package info the new version stays empty
          }
          if (packageInfo != null) {
            // The version string joins name and code, e.g. versionName "2.5" with versionCode 41
            // gives "2.5.41"; if the lookup fails it stays empty.
            newVersion = packageInfo.versionName + "." + packageInfo.versionCode;
          }
          // The count is the stored value plus one, with 0 when unset, so a first session on an
          // unchanged version counts 1.
          int sessionCount = viewModel.getVyprPreferences().getInt(sessionCountKey, 0) + 1;
          timber.log.Timber.d(
              "App rating modal - old app version " + oldVersion + ", new app version "
                  + newVersion
                  + ", session count in current version " + sessionCount);
          // Same version with stored count 3 stores 4; a different version, including a first run
          // where the stored version is "", stores the new version and a count of 1. If both
          // strings are "", they match and the count keeps growing.
          if (newVersion.equals(oldVersion)) {
            viewModel.getVyprPreferences().putInt(sessionCountKey, sessionCount);
          } else {
            // a new app version starts its session count over
            viewModel.getVyprPreferences().putString(versionKey, newVersion);
            viewModel.getVyprPreferences().putInt(sessionCountKey, 1);
          }
        }
        break;
      case R.id.serverFragment:
        MainActivity.uncheckBottomNavItems(activity);
        ((BottomNavItemView) activity.findCachedViewById(R.id.bottomNavItem3)).setChecked(true);
        break;
      case R.id.customizeFragment:
        MainActivity.uncheckBottomNavItems(activity);
        ((BottomNavItemView) activity.findCachedViewById(R.id.bottomNavItem1)).setChecked(true);
        break;
    }
    switch (destination.getId()) {
      case R.id.customizeFragment:
      case R.id.mainFragment:
      case R.id.serverFragment:
        // The bar counts as hidden if it is not VISIBLE, is partly transparent or is shifted, so a
        // bar caught mid-hide is also brought back.
        boolean isBottomNavBarInvisible =
            !(((LinearLayout) activity.findCachedViewById(R.id.bottomNavBar)).getVisibility()
                == View.VISIBLE)
                || ((LinearLayout) activity.findCachedViewById(R.id.bottomNavBar)).getAlpha() != 1f
                || ((LinearLayout) activity.findCachedViewById(R.id.bottomNavBar))
                    .getTranslationY() != 0f;
        // setListener(null) below matters because a listener set on a view's animate() stays for
        // later animations; without it the hide listener could set the bar GONE when this show
        // ends.
        if (isBottomNavBarInvisible) {
          ((LinearLayout) activity.findCachedViewById(R.id.bottomNavBar))
              .setVisibility(View.VISIBLE);
          ((LinearLayout) activity.findCachedViewById(R.id.bottomNavBar)).clearAnimation();
          ((LinearLayout) activity.findCachedViewById(R.id.bottomNavBar)).animate()
              .translationY(0f)
              .alpha(1f)
              .setDuration(250L)
              .setInterpolator(new DecelerateInterpolator())
              .setListener(null)
              .start();
        }
        break;
      default:
        boolean isBottomNavBarVisibleAndClearAnimation =
            ((LinearLayout) activity.findCachedViewById(R.id.bottomNavBar)).getVisibility()
                != View.GONE;
        // Any bar that is not GONE, VISIBLE or INVISIBLE, is animated out; it is set VISIBLE first
        // so an INVISIBLE bar shows the slide.
        if (isBottomNavBarVisibleAndClearAnimation) {
          ((LinearLayout) activity.findCachedViewById(R.id.bottomNavBar))
              .setVisibility(View.VISIBLE);
          // Sliding down by the bar's own height moves it fully below its place; a 56-pixel bar
          // ends at translationY 56.
          float translation =
              ((LinearLayout) activity.findCachedViewById(R.id.bottomNavBar)).getHeight() + 0f;
          ((LinearLayout) activity.findCachedViewById(R.id.bottomNavBar)).clearAnimation();
          ((LinearLayout) activity.findCachedViewById(R.id.bottomNavBar)).animate()
              .translationY(translation)
              .alpha(0f)
              .setDuration(250L)
              .setInterpolator(new AccelerateInterpolator())
              .setListener(new BottomNavHideListener(activity))
              .start();
        }
        break;
    }
    ((DrawerLayout) activity.findCachedViewById(R.id.drawerLayout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
  }
}
