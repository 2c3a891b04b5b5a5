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

import w.i.e.f;
import w.i.e.k;
import w.i.e.n;
import w.q.r;
import w.u.i;

/**
 * Posts an update notification when a ForceUpdateEvent with needUpdate arrives, and does nothing
 * otherwise. The unchecked cast throws ClassCastException for any other event type.
 */
public final class UpdateNotificationObserver<T> implements r {

    public final VpnApplication application;

    @Override
    public void onChanged(Object event) {
        if (((ForceUpdateEvent) event).needUpdate) {
            VyprNotificationManager notificationManager = this.application.getNotificationManager();
            // Tapping the notification body opens the nav graph at splashFragment with
            // SplashFragmentArgs(3).
            i deepLinkBuilder = new i(notificationManager.context);
            deepLinkBuilder.e(R.navigation.nav_graph);
            deepLinkBuilder.d(R.id.splashFragment);
            Bundle args = (new SplashFragmentArgs(3)).toBundle();
            deepLinkBuilder.e = args;
            // The same args also go in as the deep-link extra, under the key that androidx
            // navigation reads.
            deepLinkBuilder.b.putExtra("android-support-nav:controller:deepLinkExtras", args);
            PendingIntent contentIntent = deepLinkBuilder.a();
            Intent storeIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.vpnclient"));
            // When no installed app can handle the market URI, R.bool.no_external_browser chooses
            // the fallback intent.
            if (storeIntent.resolveActivity(notificationManager.context.getPackageManager()) == null) {
                if (notificationManager.context.getResources().getBoolean(R.bool.no_external_browser)) {
                    storeIntent = WebViewActivity.createIntent(notificationManager.context, "market://details?id=com.example.vpnclient");
                } else {
                    storeIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.vpnclient"));
                }
            }

            Context context = notificationManager.context;
            n taskStackBuilder = new n(context);
            taskStackBuilder.a(storeIntent);
            // Request code 0 with 134217728, which is PendingIntent.FLAG_UPDATE_CURRENT, so a
            // matching earlier pending intent gets the new extras.
            PendingIntent updateIntent = taskStackBuilder.c(0, 134217728);
            f builder = new f(notificationManager.context, "connection_status_channel");
            builder.u.icon = R.drawable.ic_vypr_notification;
            builder.h(BitmapFactory.decodeResource(notificationManager.context.getResources(), R.drawable.notification_large_killswitch_icon));
            builder.f(notificationManager.context.getString(R.string.update_notification_title));
            builder.e(notificationManager.context.getString(R.string.update_notification_play_store_text));
            builder.g(2, false);
            builder.g(16, true);
            builder.f = contentIntent;
            builder.j(notificationManager.context.getString(R.string.update_notification_title));
            // The action button opens the store intent, while the body keeps the deep link.
            builder.a(android.R.color.transparent, notificationManager.context.getString(R.string.update_notification_update_button), updateIntent);
            Notification notification = builder.b();
            Context notifyContext = notificationManager.context;
            k notificationManagerCompat = new k(notifyContext);
            notificationManagerCompat.b(3, notification);
        }
    }

    public UpdateNotificationObserver(VpnApplication application) {
        this.application = application;
    }
}
