/*
 * Runs a foreground service whose notification shows either the VPN connection status or a
 * persistent kill-switch warning. Callers go through the static NotificationLauncher. It packs an
 * id, an optional VyprNotification and a NotificationType into the start intent, or stops the
 * service when there is nothing to show. onStartCommand reads those extras back and chooses what
 * to show. It shows a built connection-status notification, a kill-switch notification assembled
 * here with Connect and Settings actions, or it calls stopForeground when no case matches. If the
 * service cannot be started, the launcher posts the notification directly instead.
 */
package com.rallerex.vyprvpn.apr.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavDeepLinkBuilder;

import app.ui.splash.SplashFragmentArgs;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.common.AppConstants;
import com.rallerex.vyprvpn.apr.service.notifications.VyprNotification;
import com.rallerex.vyprvpn.apr.service.notifications.VyprNotificationManager;

import java.io.Serializable;

import timber.log.Timber;

public final class ConnectionNotificationService extends Service {

  public static final class NotificationLauncher {

    /**
     * A null notification is allowed only for KILL_SWITCH, because that notification is built
     * inside the service. For any other type, null means stop the service.
     */
    public void startForegroundNotification(int notificationId, VyprNotification notification, Context context,
        NotificationType notificationType) {
      Timber.d("ShowNotification: START");
      if (notification == null && notificationType != NotificationType.KILL_SWITCH) {
        stopForegroundNotification(context);
        return;
      }
      Intent intent = new Intent(context, ConnectionNotificationService.class);
      // These extra keys must match the ones read back in onStartCommand.
      intent.putExtra("Notification_id", notificationId);
      intent.putExtra("Notification", notification);
      intent.putExtra("Notification_type", notificationType);
      try {
        ContextCompat.startForegroundService(context, intent);
      } catch (Exception e) {
        Timber.d(e, "VyprLifecycle: startForegroundNotification");
        if (notification != null) {
          final Notification notification1 =
              VpnApplication.getInstance().getNotificationManager().buildNotification(notification, context);
          NotificationManagerCompat.from(context).notify(notificationId, notification1);
        }
      }
    }

    /**
     * Stops the service only if the activity manager lists it as running. The scan compares class
     * names and ends at the first match. Any exception is logged and ignored.
     */
    public void stopForegroundNotification(Context context) {
      Timber.d("ShowNotification: STOP");
      try {
        final ActivityManager manager;
        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        if (manager != null) {
          for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ConnectionNotificationService.class.getName()
                .equals(service.service.getClassName())) {
              Timber.d("is running");
              isRunning = true;
              break;
            }
          }
          if (!isRunning) {
            Timber.d("doesn't running");
          }
        }
        if (isRunning) {
          context.stopService(new Intent(context, ConnectionNotificationService.class));
        }
      } catch (Exception e) {
        Timber.d(e, "VyprLifecycle: stopForegroundNotification");
      }
    }
  }

  public static final NotificationLauncher serviceLauncher = new NotificationLauncher();

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    Timber.d("VyprLifecycle: onStartCommand, intent is " + intent);

    // Each extra is read only for a non-null intent. A null intent can arrive when the system
    // restarts the service.
    Serializable notificationTypeSerializable = intent != null ? intent.getSerializableExtra("Notification_type") : null;
    // A missing or foreign value becomes null, which falls through to the final stop branch.
    NotificationType notificationType =
        notificationTypeSerializable instanceof NotificationType ? (NotificationType) notificationTypeSerializable
            : null;

    // getIntExtra defaults to 0, so notificationId is null only for a null intent. An intent
    // without the id extra still yields 0.
    Integer notificationId = intent != null ? intent.getIntExtra("Notification_id", 0) : null;

    final VyprNotification notification = intent != null ? intent.getParcelableExtra("Notification") : null;

    // Null intent: leave the foreground state and remove the notification.
    if (notificationId == null) {
      Timber.d("notificationId is NULL");
      stopForeground(true);
    } else if (notificationType == NotificationType.CONNECTION_STATUS && notification != null) {
      Timber.d("ShowNotification: show CONNECTION_STATUS");
      // CONNECTION_STATUS is shown only with a non-null notification. The notification manager
      // turns the parcelled VyprNotification into a platform notification under the caller's id.
      startForeground(notificationId,
          VpnApplication.getInstance().getNotificationManager().buildNotification(notification, this));
    } else if (notificationType == NotificationType.KILL_SWITCH) {
      Timber.d("ShowNotification: show KILL_SWITCH");

      VyprNotificationManager notificationManager = VpnApplication.getInstance()
          .getNotificationManager();

      // Connect button target: the pending intent the notification manager builds for the
      // NOTIFICATION_DISCONNECTED_CONNECT event, with closeNotification false.
      PendingIntent actionIntent1 =
          notificationManager.getActionIntent(notificationManager.getContext(),
              AppConstants.NotificationEvent.NOTIFICATION_DISCONNECTED_CONNECT, false);

      // Settings button target: a deep link to the splash destination with argument 1. The
      // untrusted Wi-Fi notification passes 2 instead.
      NavDeepLinkBuilder deepLinkBuilder = new NavDeepLinkBuilder(notificationManager.getContext()).setGraph(
          R.navigation.nav_graph)
          .setDestination(R.id.splashFragment)
          .setArguments(new SplashFragmentArgs(1).toBundle());
      PendingIntent pendingIntent = deepLinkBuilder.createPendingIntent();
      NotificationCompat.Builder notificationBuilder =
          new NotificationCompat.Builder(notificationManager.getContext(), "connection_status_channel");
      notificationBuilder.setSmallIcon(R.drawable.notification_small_killswitch_icon);
      // The large icon is decoded from resources each time this branch runs.
      Bitmap icon =
          BitmapFactory.decodeResource(notificationManager.getContext().getResources(),
              R.drawable.notification_large_killswitch_icon);
      notificationBuilder.setLargeIcon(icon);

      int smallIconBackgroundColor;
      smallIconBackgroundColor = ContextCompat.getColor(notificationManager.getContext(),
          R.color.killswitch_notification_small_icon_background);
      notificationBuilder.setColor(smallIconBackgroundColor);

      notificationBuilder.setContentTitle(
          notificationManager.getContext().getString(R.string.kill_switch_persistent_notification_title));
      notificationBuilder.setContentText(
          notificationManager.getContext().getString(R.string.kill_switch_persistent_notification_description));
      notificationBuilder.setOngoing(true);
      // Tapping the body sends NOTIFICATION_BODY_CLICKED. The deep link is used only by the
      // Settings action.
      notificationBuilder.setContentIntent(
          notificationManager.getActionIntent(notificationManager.getContext(),
              AppConstants.NotificationEvent.NOTIFICATION_BODY_CLICKED, false));
      notificationBuilder.setTicker(
          notificationManager.getContext().getString(R.string.kill_switch_persistent_notification_title));

      NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

      bigTextStyle.bigText(notificationManager.getContext().getString(R.string.kill_switch_persistent_notification_description));

      notificationBuilder.setStyle(bigTextStyle);

      notificationBuilder.addAction(R.drawable.vyprvpn_notification_button_connect,
          notificationManager.getContext().getString(R.string.notification_connect_button), actionIntent1);

      notificationBuilder.addAction(R.drawable.vyprvpn_notification_button_settings, notificationManager.getContext()
              .getString(R.string.kill_switch_persistent_notification_settings_button),
          pendingIntent);

      Notification notification1 = notificationBuilder.build();
      // Priority is set on the built Notification as well. It matters only on devices without
      // notification channels, where channel importance does not apply.
      notification1.priority = NotificationCompat.PRIORITY_MAX;
      notification1.flags |= Notification.FLAG_ONGOING_EVENT;
      // If the notification is dismissed anyway, the NOTIFICATION_DISMISS event is sent.
      notification1.deleteIntent =
          notificationManager.getActionIntent(notificationManager.getContext(),
              AppConstants.NotificationEvent.NOTIFICATION_DISMISS, false);

      // Shown under the id from the intent, which is 0 when the caller set none.
      startForeground(notificationId, notification1);

    } else {
      Timber.d("ShowNotification: empty intent");
      // Reached for a missing type, or for CONNECTION_STATUS without a notification. This removes
      // the foreground notification but leaves the service itself running.
      stopForeground(true);
    }

    return super.onStartCommand(intent, flags, startId);
  }

}
