/*
 * Renders the large home-screen widget from the app's current VPN connection state. updateWidgets
 * reads TrafficMonitor.connectionState and picks one of three WidgetState objects. It builds a
 * fresh RemoteViews from that state's layout into the static remoteViews field and lets the state
 * fill in its text and chronometer. It then attaches one connect/disconnect PendingIntent to two
 * buttons and pushes the same views to every widget id registered for this provider. onUpdate,
 * onEnabled and onReceive all end in updateWidgets, so each of them throws NullPointerException
 * when the connection manager holds no traffic monitor reference.
 */
package com.rallerex.vyprvpn.apr.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.common.AppConstants;
import com.rallerex.vyprvpn.apr.common.states.ConnectionState;
import com.rallerex.vyprvpn.apr.service.NotificationActionService;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import app.connection.TrafficMonitor;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class NewWidgetLarge extends AppWidgetProvider {

    /**
     * Held by ConnectedWidget while it reads TrafficMonitor.baseTrafficUp; it is static, so every
     * instance of this provider in the process shares it.
     */
    public static final Object lock = new Object();
    /**
     * Ids of this provider's widgets, shared by all instances; storeWidgetIds replaces the list
     * object rather than clearing it, and updateWidgets iterates it to push views.
     */
    public static ArrayList<Integer> sWidgetIdList = new ArrayList<Integer>();
    /**
     * Views being built for the current update; every WidgetState method writes into this field,
     * so it must be assigned before refresh runs, as updateWidgets does.
     */
    public static RemoteViews remoteViews;
    public ConnectedWidget connectedWidget = new ConnectedWidget();
    public DisconnectedWidget disconnectedWidget = new DisconnectedWidget();
    public ConnectingWidget connectingWidget = new ConnectingWidget();

    /**
     * One widget look: a layout id set by each subclass constructor, plus the text it writes into
     * remoteViews. The default refresh adds the IP line and then the subtitle; the base addIpLine
     * does nothing.
     */
    public abstract class WidgetState {
        public int layoutId;

        public void refresh(Context context) {
            addIpLine(context);
            updateSubtitle(context);
        }

        public abstract void updateSubtitle(final Context context);

        public void addIpLine(Context context) {
        }

        /**
         * Writes "title: ip" using the last resolved address from preferences, e.g. title "Public
         * IP" and ip "x" give "Public IP: x"; an empty stored ip leaves the text view as the
         * layout defines it.
         */
        public void showIp(String title) {
            final String ip = VpnApplication.instance.vyprPreferences.getString2(VyprPreferences.Key.LAST_RESOLVED_IP);
            if (!ip.isEmpty()) {
                remoteViews.setTextViewText(R.id.widget_ip_textview, title + ": " + ip);
            }
        }
    }

    public class ConnectedWidget extends WidgetState {
        public ConnectedWidget() {
            layoutId = R.layout.vypr_widget_large_connected;
        }

        @Override
        public void addIpLine(final Context context) {
            showIp(context.getString(R.string.vypr_ip));
        }

        @Override
        public void updateSubtitle(final Context context) {
            final String serverName = VpnApplication.instance.vyprPreferences.getString2(VyprPreferences.Key.CURRENT_VPN_SERVER_NAME);
            remoteViews.setTextViewText(R.id.widget_server_name, serverName);
        }

        /**
         * Fills the IP line and server name through the base refresh, then starts the chronometer
         * with TrafficMonitor.baseTrafficUp as its base and "%s" as its format, so only the
         * elapsed time shows.
         */
        @Override
        public void refresh(final Context context) {
            super.refresh(context);
            synchronized (lock) {
                if (VpnApplication.instance.getBusinessLogic().connectionManager.trafficMonitorRef == null) {
                    throw new NullPointerException();
                }
                final long time = TrafficMonitor.baseTrafficUp;
                remoteViews.setChronometer(R.id.widget_chronometer, time, "%s", true);
            }
        }
    }

    public class DisconnectedWidget extends WidgetState {
        public DisconnectedWidget() {
            layoutId = R.layout.vypr_widget_large_disconnected;
        }

        @Override
        public void addIpLine(final Context context) {
            showIp(context.getString(R.string.public_ip));
        }

        @Override
        public void updateSubtitle(final Context context) {
            // The stored value is a three-letter ISO country code; the subtitle shows its country
            // name in the default locale, or stays empty.
            final String threeLetterCountryCode = VpnApplication.instance.vyprPreferences.getString2(VyprPreferences.Key.CONNECTED_SERVER_COUNTRY_CODE);
            String country = "";
            if (!threeLetterCountryCode.isEmpty()) {
                // Maps each ISO3 code to its Locale, rebuilt on every call. The lookup is exact,
                // so a stored code in another case or unknown to the JDK finds nothing and the
                // subtitle is blank; e.g. "DEU" resolves to Locale("", "DE") and shows Germany in
                // an English default locale.
                final String[] countries = Locale.getISOCountries();
                final Map<String, Locale> localeMap = new LinkedHashMap<>();
                for (final String isoCountry : countries) {
                    final Locale locale = new Locale("", isoCountry);
                    String iso3Code = locale.getISO3Country();
                    iso3Code = iso3Code.toUpperCase(locale);
                    localeMap.put(iso3Code, locale);
                }
                final Locale locale = localeMap.get(threeLetterCountryCode);
                if (locale != null) {
                    final String displayCountry = locale.getDisplayCountry();
                    if (displayCountry != null) {
                        country = displayCountry;
                    }
                }
            }
            remoteViews.setTextViewText(R.id.widget_server_name, country);
        }

    }

    public class ConnectingWidget extends WidgetState {
        public ConnectingWidget() {
            layoutId = R.layout.vypr_widget_large_connecting;
        }

        @Override
        public void updateSubtitle(final Context context) {
        }

        /**
         * Does not call the base refresh, so the connecting layout gets no IP line and no
         * subtitle; it only writes a state label.
         */
        @Override
        public void refresh(final Context context) {
            if (VpnApplication.instance.getBusinessLogic().connectionManager.trafficMonitorRef == null) {
                throw new NullPointerException();
            }
            // Maps each state to a string resource. CONFIGURING and ASSIGNING_IP share one label,
            // and any other state falls back to the enum constant's toString text.
            ConnectionState connectionState = TrafficMonitor.connectionState;
            String stateText = connectionState.toString();
            if (connectionState == ConnectionState.DISCONNECTED) {
                stateText = context.getString(R.string.disconnected);
            } else if (connectionState == ConnectionState.CONNECTED) {
                stateText = context.getString(R.string.connected);
            } else if (connectionState == ConnectionState.CONNECTING) {
                stateText = context.getString(R.string.btn_connecting_label);
            } else if (connectionState == ConnectionState.AUTHENTICATING) {
                stateText = context.getString(R.string.connecting_label_authenticating);
            } else if (connectionState == ConnectionState.CONFIGURING) {
                stateText = context.getString(R.string.connecting_label_configuring);
            } else if (connectionState == ConnectionState.ASSIGNING_IP) {
                stateText = context.getString(R.string.connecting_label_configuring);
            }
            remoteViews.setTextViewText(R.id.vpn_connection_state, stateText);
        }
    }

    /**
     * Store updated array of widget Ids
     *
     * @param appWidgetIds the widget Ids
     */
    public final void storeWidgetIds(int[] appWidgetIds) {
        // A new list replaces the old one, so duplicates in appWidgetIds are kept and earlier ids
        // absent from the array are dropped.
        sWidgetIdList = new ArrayList<>();
        for (int i = 0; i < appWidgetIds.length; i++) {
            sWidgetIdList.add(appWidgetIds[i]);
        }
    }

    /**
     * Rebuilds and pushes the widget views. It needs VpnApplication.instance and its business
     * logic to be set up, and throws NullPointerException without a traffic monitor reference.
     */
    public final void updateWidgets() {
        final Context context = VpnApplication.instance.getApplicationContext();
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (VpnApplication.instance.getBusinessLogic().connectionManager.trafficMonitorRef == null) {
            throw new NullPointerException();
        }
        // The mapping relies on ConnectionState declaration order: ordinal 4 gives the connected
        // look, ordinals 6 and 12 to 16 the connecting look, and every other ordinal the
        // disconnected look. Reordering or inserting constants in that enum changes which layout a
        // state gets.
        WidgetState widgetState;
        // Chosen by the ordinal of the current ConnectionState
        switch (TrafficMonitor.connectionState.ordinal()) {
            case 4:
                widgetState = connectedWidget;
                break;
            case 6:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                widgetState = connectingWidget;
                break;
            default:
                widgetState = disconnectedWidget;
                break;
        }

        // A fresh RemoteViews is built on each call, and refresh writes into it, so text set by an
        // earlier state never carries over.
        remoteViews = new RemoteViews(context.getPackageName(), widgetState.layoutId);
        widgetState.refresh(context);
        final Intent intent = NotificationActionService.createWidgetIntent(context, AppConstants.WidgetEvent.WIDGET_CONNECT_DISCONNECT_LARGE);
        // Uses request code 0 and flags 0; both the on button and the cancel box fire the same
        // service intent, which carries the large-widget connect/disconnect event.
        final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_on, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_cancel_box, pendingIntent);
        final ComponentName thisWidget = new ComponentName(context, NewWidgetLarge.class);
        // Ids come from AppWidgetManager for this provider class and overwrite whatever onUpdate
        // stored, so every placed large widget receives the same views.
        final int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        storeWidgetIds(allWidgetIds);
        final AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
        for (final int widgetId : sWidgetIdList) {
            appWidgetManager2.updateAppWidget(widgetId, remoteViews);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Stores the ids it was given, though updateWidgets then replaces them with the full set
        // from AppWidgetManager.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Timber.i("onUpdate");
        storeWidgetIds(appWidgetIds);
        updateWidgets();
    }

    @Override
    public void onEnabled(final Context context) {
        // Called when the first instance is placed; renders it at once.
        super.onEnabled(context);
        updateWidgets();
    }

    // Method is called every time an instance of the Widget is deleted
    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        for (int i = 0; i < sWidgetIdList.size(); i++) {
            for (int j = 0; j < appWidgetIds.length; j++) {
                if (sWidgetIdList.get(i) == appWidgetIds[j]) {

                    // remove is called with an Integer here, so it removes the first matching id
                    // by value, not by index.
                    sWidgetIdList.remove(sWidgetIdList.get(i));

                }
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // super.onReceive dispatches update, enable and delete broadcasts to the methods above.
        // Every broadcast this receiver gets then repaints, so an update broadcast runs
        // updateWidgets twice.
        super.onReceive(context, intent);
        updateWidgets();
    }
}
