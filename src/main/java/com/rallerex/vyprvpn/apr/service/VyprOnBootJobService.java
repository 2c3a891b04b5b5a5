package com.rallerex.vyprvpn.apr.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import app.common.extensions.AppExtensionsKt;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.common.AppConstants;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import timber.log.Timber;

/**
 * {@link JobIntentService} that does the work needed on boot.
 */
public final class VyprOnBootJobService extends JobIntentService {

  /**
   * Job id that enqueues this work.
   */
  public static int getJobId() {
    // NOTE: this number must be unique among classes inheriting from JobIntentService
    return 1001;
  }

  @Override public void onHandleWork(@NonNull Intent intent) {
    Timber.d("Started work. onHandleWork. intent is " + intent);
    // Nothing is done on boot unless the account is signed in.
    if(!VpnApplication.getInstance().getAccountManager().isSigned()) return;

    VyprPreferences vyprPreferences = VpnApplication.getInstance().getVyprPreferences();
    vyprPreferences.clearNetworkInfoKey();

    ConnectivityManager connectivityManager =
        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    // isRunnable may also switch the feature off and stop its service if location permission is
    // missing.
    boolean pwpOn = ConnectOnUntrustedWifiService.cuwController.isRunnable(getApplication(), vyprPreferences);

    if (vyprPreferences.getBoolean(VyprPreferences.Key.CONNECT_ON_ANDROID_START_TURNED_ON.getKeyName(),
        false)) {
      boolean wifiConnected = false;
      // Network state is only read when the untrusted Wi-Fi feature is runnable. Otherwise the
      // flag stays false and the boot connect always fires.
      if (pwpOn && connectivityManager != null) {
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        wifiConnected = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
      }
      // Connect on start fires only when Wi-Fi is not connected or connecting; Wi-Fi is left to the
      // untrusted Wi-Fi feature, which does not cover mobile data.
      if (!wifiConnected) {
        Timber.d("On boot connection started");
        VpnApplication.getInstance().getBusinessLogic().getAnalytics()
            .handleAutoconnectEvent(AppConstants.AutoconnectEvent.BOOT_CONNECT);
      }
    }

    if (pwpOn) {
      Timber.d("UntrustedWifi: Starting to listen for network change from boot receiver");
      // forceClose false, so the preferences are checked again before starting.
      ConnectOnUntrustedWifiService.cuwController.startOrStop(getApplicationContext(), false);
    }

    // brief pause before the remaining boot work
    AppExtensionsKt.sleep(500);
    // Per-app monitoring is restarted only if it was turned on before the reboot.
    if (vyprPreferences.getBoolean(VyprPreferences.Key.CONNECTION_PER_APP_TURNED_ON.getKeyName(),
        false)) {
      VpnApplication.getInstance().getBusinessLogic().getAnalytics().startAppMonitor(false);
    }

    VpnApplication.getInstance().getBusinessLogic()
        .getAnalytics().reactivateBlocking();
  }

  @Override public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
    Timber.d("Started work. onStartCommand. intent is " + intent);
    return super.onStartCommand(intent, flags, startId);
  }
}
