/*
 * Turns notification actions, widget buttons and autoconnect triggers into calls on the app's
 * analytics handler. Intents are handled one at a time on the IntentService worker thread. The
 * static factories encode an event category and key as string extras plus a distinct action.
 * onHandleIntent decodes them with valueOf and routes by category. The business logic reference is
 * fetched in onCreate, before any intent is handled.
 */
package com.rallerex.vyprvpn.apr.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.common.AppConstants;
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogic;

import timber.log.Timber;

public class NotificationActionService extends IntentService {

    /**
     * onHandleIntent routes only NOTIFICATION, AUTOCONNECT and WIDGET. Intents carrying the other
     * categories are accepted and then ignored.
     */
    public enum ExternalEventCategory {
        WIDGET, NOTIFICATION, AUTOCONNECT, NOTIFICATION_DISMISS,
        ALARM_EVENT,
    }

    public BusinessLogic businessLogic;

    public NotificationActionService() {
        super(NotificationActionService.class.getSimpleName());
    }

    /**
     * Create Intent for autoconnect event
     *
     * @param event - autoconnect event
     * @return autoconnect intent
     */
    public static Intent createAutoconnectIntent(Context context, AppConstants.AutoconnectEvent event) {
        return createIntent(context, ExternalEventCategory.AUTOCONNECT.toString(),
                event.toString(), false);
    }

    /**
     * Create Intent for system status notification event
     *
     * @param event - notification event
     * @return notification intent
     */
    public static Intent createNotificationIntent(Context context, AppConstants.NotificationEvent event,
                                                  boolean closeNotification) {
        return createIntent(context, ExternalEventCategory.NOTIFICATION.toString(),
                event.toString(), closeNotification);
    }

    /**
     * Create Intent for widget event
     *
     * @param event - widget event
     * @return widget intent
     */
    public static Intent createWidgetIntent(Context context, AppConstants.WidgetEvent event) {
        return createIntent(context, ExternalEventCategory.WIDGET.toString(),
                event.toString(), false);
    }

    /**
     * Category and key travel as enum names, which onHandleIntent parses back with valueOf. For
     * example, category NOTIFICATION with key NOTIFICATION_BODY_CLICKED gives the action
     * com.rallerex.vyprvpn.apr.service.NOTIFICATION.NOTIFICATION_BODY_CLICKED.
     */
    public static Intent createIntent(Context context, String category, String key, boolean closeNotification) {
        Intent intent = new Intent(context, NotificationActionService.class);
        intent.putExtra("EventKey", key);
        intent.putExtra("EventCategory", category);
        intent.putExtra("CloseNotification", closeNotification);
        // a distinct action keeps pending intents for different events apart
        intent.setAction("com.rallerex.vyprvpn.apr.service." + category + "." + key);
        Timber.d("pack event to pending intent: " + category + ", " + key);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once per service instance; onHandleIntent relies on it being set before any intent
        // arrives.
        businessLogic = VpnApplication.getInstance().getBusinessLogic();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // An intent missing either string extra is dropped silently.
        if (intent != null && intent.getStringExtra("EventCategory") != null &&
                intent.getStringExtra("EventKey") != null) {
            // valueOf throws IllegalArgumentException for a string that is not an
            // ExternalEventCategory name.
            ExternalEventCategory intentCategory =
                    ExternalEventCategory.valueOf(intent.getStringExtra("EventCategory"));
            String intentKey = intent.getStringExtra("EventKey");
            // Defaults to false when the extra is absent.
            boolean closeNotification = intent.getBooleanExtra("CloseNotification", false);
            Timber.i("start service with: " + intentCategory + ", " + intentKey);
            switch (intentCategory) {
                case NOTIFICATION:
                    if (closeNotification) {
                        // let Android take-down the notification drawer
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    }

                    // The key is parsed as a NotificationEvent only here, once the category is
                    // known.
                    businessLogic.getAnalytics()
                            .handleNotificationEvent(AppConstants.NotificationEvent.valueOf(intentKey));
                    break;
                case AUTOCONNECT:
                    //do nothing if vpn is connected
                    if (!VpnApplication.getInstance().getGlobalStateManager().isConnected()) {
                        AppConstants.AutoconnectEvent event = AppConstants.AutoconnectEvent.valueOf(intentKey);
                        businessLogic.getAnalytics().handleAutoconnectEvent(event);
                    }
                    break;
                case WIDGET:
                    // The key must be a WidgetEvent name, as written by createWidgetIntent.
                    businessLogic.getAnalytics()
                            .handleWidgetEvent(AppConstants.WidgetEvent.valueOf(intentKey));
                    break;
            }
        }
    }
}
