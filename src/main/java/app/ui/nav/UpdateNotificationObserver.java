/*
 * Observes force-update events and posts a notification when an event says an update is needed.
 * Tapping the notification's body opens the navigation graph at the splash screen with a fixed
 * argument. Its action button opens the app's store listing, in a store app when one can handle
 * the market link and on the web otherwise. The notification is built with the notification
 * manager's context and is always posted under id 3.
 */
package app.ui.nav;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import app.common.event.ForceUpdateEvent;
import app.ui.splash.SplashFragmentArgs;
import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.service.notifications.VyprNotificationManager;
import com.rallerex.vyprvpn.apr.ui.WebViewActivity;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.Observer;
import androidx.navigation.NavDeepLinkBuilder;

/**
 * The class implements the raw Observer interface, so onChanged casts each value to
 * ForceUpdateEvent; any other value type would throw ClassCastException.
 */
public final class UpdateNotificationObserver<T> implements Observer {

    public final VpnApplication application;

    @Override
    public void onChanged(Object event) {
        // An event with isNeedUpdate false posts nothing.
        if (((ForceUpdateEvent) event).isNeedUpdate) {
            VyprNotificationManager notificationManager = this.application.getNotificationManager();
            NavDeepLinkBuilder deepLinkBuilder = new NavDeepLinkBuilder(notificationManager.context);
            deepLinkBuilder.setGraph(R.navigation.nav_graph);
            deepLinkBuilder.setDestination(R.id.splashFragment);
            // SplashFragmentArgs builds the argument bundle for the splash destination, and the
            // deep link starts the graph at that destination.
            Bundle args = (new SplashFragmentArgs(3)).toBundle();
            deepLinkBuilder.setArguments(args);
            PendingIntent contentIntent = deepLinkBuilder.createPendingIntent();
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.vpnclient"));
            // When no installed app can handle the market URI, the store's web page opens instead;
            // R.bool.no_external_browser chooses the in-app web view or a browser.
            if (storeIntent.resolveActivity(notificationManager.context.getPackageManager()) == null) {
                if (notificationManager.context.getResources().getBoolean(R.bool.no_external_browser)) {
                    storeIntent = WebViewActivity.createIntent(notificationManager.context, "https://play.google.com/store/apps/details?id=com.example.vpnclient");
                } else {
                    storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.vpnclient"));
                }
            }

            Context context = notificationManager.context;
            // A task stack holding only the store intent backs the pending intent of the action
            // button.
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntent(storeIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT, so a matching earlier pending intent gets the
            // new extras.
            PendingIntent updateIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            // The notification is posted on the "connection_status_channel" channel, so it shares
            // that channel's user settings.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(notificationManager.context, "connection_status_channel");
            builder.setSmallIcon(R.drawable.ic_vypr_notification);
            builder.setLargeIcon(BitmapFactory.decodeResource(notificationManager.context.getResources(), R.drawable.notification_large_killswitch_icon));
            builder.setContentTitle(notificationManager.context.getString(R.string.update_notification_title));
            builder.setContentText(notificationManager.context.getString(R.string.update_notification_play_store_text));
            builder.setOngoing(false);
            // Auto-cancel removes the notification once its body is tapped, and setOngoing(false)
            // lets the user swipe it away.
            builder.setAutoCancel(true);
            builder.setContentIntent(contentIntent);
            builder.setTicker(notificationManager.context.getString(R.string.update_notification_title));
            builder.addAction(android.R.color.transparent, notificationManager.context.getString(R.string.update_notification_update_button), updateIntent);
            Notification notification = builder.build();
            Context notifyContext = notificationManager.context;
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(notifyContext);
            // The id is fixed, so a later update event replaces this notification instead of
            // adding another.
            notificationManagerCompat.notify(3, notification);
        }
    }

    public UpdateNotificationObserver(VpnApplication application) {
        this.application = application;
    }
}
