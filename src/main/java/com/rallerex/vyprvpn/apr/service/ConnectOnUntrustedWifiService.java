/*
 * Keeps the untrusted Wi-Fi feature's foreground service and its background worker in step with a
 * stored switch and the account state. The static controller decides whether the feature may run.
 * It reads the switch, clearing it on Android 10 and later when fine location permission is
 * missing, and then requires a signed account. startOrStop either stops the service and cancels
 * the unique periodic work, or starts the service in the foreground and enqueues a 30-minute
 * worker under the same unique name. Once started, the service posts an ongoing notification and
 * announces itself with a broadcast.
 */
package com.rallerex.vyprvpn.apr.service;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavDeepLinkBuilder;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.ui.splash.SplashFragmentArgs;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.common.workers.ConnectOnUntrustedWorker;
import com.rallerex.vyprvpn.apr.service.notifications.VyprNotificationManager;
import com.rallerex.vyprvpn.apr.ui.MainActivity;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public final class ConnectOnUntrustedWifiService extends Service {

  public static final class UntrustedWifiController {

    /**
     * Returns the stored switch after checking it against permission. On API 29 and up, with the
     * switch on but ACCESS_FINE_LOCATION not granted, the switch is written false and the service
     * is stopped, so the final read returns false.
     */
    public boolean isEnabled(Context context, VyprPreferences vyprPreferences) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && vyprPreferences.isPublicWifiTurnedOn()) {
        boolean permissionGranted =
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted) {
          vyprPreferences.setBoolean(VyprPreferences.Key.PUBLIC_WIFI_TURNED_ON.getKeyName(), false);
          // forceClose true makes startOrStop stop without calling isRunnable, which would call
          // back into this method.
          startOrStop(context, true);
        }
      }
      return vyprPreferences.isPublicWifiTurnedOn();
    }

    /**
     * True only when isEnabled returns true and the account manager reports a signed account.
     * Because isEnabled runs first, the permission check and its possible stop happen as a side
     * effect.
     */
    public boolean isRunnable(Context context, VyprPreferences vyprPreferences) {
      boolean cuw = isEnabled(context, vyprPreferences);
      if (!cuw) return false;
      boolean isSigned = VpnApplication.getInstance().getAccountManager().isSigned();
      Timber.d("setNecessaryStateForService cuw is " + cuw + ", isSigned is " + isSigned);
      return cuw && isSigned;
    }

    public void startOrStop(Context context, boolean forceClose) {
      Timber.d("Call to PWP service forceClose is " + forceClose);
      Intent intent = new Intent(context, ConnectOnUntrustedWifiService.class);
      try {
        // Stopping is chosen when it is forced or when isRunnable fails. This path also cancels
        // the periodic work under the same unique name used below, so the worker does not keep
        // running after the service stops.
        if (forceClose || !isRunnable(context, VpnApplication.getInstance().getVyprPreferences())) {
          context.stopService(intent);
          Timber.d("ConnectOnUntrustedWorker: works removed");
          WorkManager.getInstance(context).cancelUniqueWork("ConnectOnUntrustedWorker");
        } else {
          ContextCompat.startForegroundService(context, intent);
          //background work
          Timber.d("ConnectOnUntrustedWorker: registered for periodic work");
          // The initial delay and the repeat interval are both 30 minutes, so the first worker run
          // comes half an hour after start, not right away.
          PeriodicWorkRequest periodicWorkRequest =
              new PeriodicWorkRequest.Builder(ConnectOnUntrustedWorker.class, 30, TimeUnit.MINUTES)
                  .setInitialDelay(30, TimeUnit.MINUTES)
                  .addTag("ConnectOnUntrustedWorker")
                  .build();
          // REPLACE drops any work already enqueued under this name, so repeated calls leave a
          // single periodic request.
          WorkManager.getInstance(context)
              .enqueueUniquePeriodicWork(
                  "ConnectOnUntrustedWorker",
                  ExistingPeriodicWorkPolicy.REPLACE,
                  periodicWorkRequest
              );
        }
      } catch (IllegalArgumentException e) {
        Timber.e(e);
      } catch (SecurityException e) {
        Timber.e(e);
      }
    }
  }

  /**
   * Shared instance used by callers such as the boot job. The controller has no fields, so sharing
   * it carries no state.
   */
  public static final UntrustedWifiController cuwController = new UntrustedWifiController();

  @Override
  public IBinder onBind(Intent intent) {
    // The service is started, not bound, so binding is refused by returning null.
    return null;
  }

  /**
   * The service is launched through startForegroundService, so it must call startForeground soon.
   * It builds an ongoing notification on the network_status channel. Tapping it deep-links into
   * MainActivity at the splash destination with argument 2.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Timber.d("onStartCommand, intent is " + intent);
    VyprNotificationManager notificationManager = VpnApplication.getInstance().getNotificationManager();
    String title = notificationManager.getContext().getString(R.string.cuw_notification_title);
    String description = notificationManager.getContext().getString(R.string.cuw_notification_text);
    PendingIntent pendingIntent = new NavDeepLinkBuilder(notificationManager.getContext())
        .setComponentName(MainActivity.class)
        .setGraph(R.navigation.nav_graph)
        .setArguments(new SplashFragmentArgs(2).toBundle())
        .setDestination(R.id.splashFragment)
        .createPendingIntent();
    Notification notification = new NotificationCompat.Builder(notificationManager.getContext(), "network_status")
        .setContentTitle(title)
        .setContentText(description)
        .setSmallIcon(R.drawable.ic_cuw_notification)
        .setContentIntent(pendingIntent)
        .setOngoing(true)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
        .setTicker(title)
        .setCategory(NotificationCompat.CATEGORY_SERVICE)
        .build();
    // Foreground id 2 ties this ongoing notification to the service for as long as it runs.
    startForeground(2, notification);
    // Lets any receiver registered for this action know the service has started.
    sendBroadcast(new Intent("com.rallerex.vyprvpn.aprPWP.started"));
    // Returns the base class's default start mode.
    return super.onStartCommand(intent, flags, startId);
  }

}
