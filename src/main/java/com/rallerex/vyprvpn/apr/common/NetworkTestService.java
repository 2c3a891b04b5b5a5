/*
 * Reacts to network changes as JobIntentService work that startNetworkTest enqueues.
 * handleNetworkChange builds a description of the current network and compares it with the one
 * stored under NETWORK_INFO_KEY; it acts only when they differ. On a change it logs the new
 * network and stores its description, then branches by network type. Wi-fi is handed to
 * processWifiNetwork. Cellular may resume a paused auto-connect through the autoconnect intent.
 * With no network, a live VPN gets NETWORK_CONNECTION_LOST. Any other network only resets the
 * connection state. The static senders start NotificationActionService with an AutoconnectEvent.
 */
package com.rallerex.vyprvpn.apr.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import app.database.dao.WifiNetworkDao;
import app.ui.span.NetworkUtils;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.common.states.ConnectionState;
import com.rallerex.vyprvpn.apr.common.states.ConnectionSubState;
import com.rallerex.vyprvpn.apr.common.util.NetworkConnectivity;
import com.rallerex.vyprvpn.apr.service.NotificationActionService;
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogic;
import com.rallerex.vyprvpn.apr.service.businesslogic.StateMachine;
import com.rallerex.vyprvpn.apr.service.businesslogic.TemporaryKotlinFunctionHolderKt;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

/**
 * Executes as a one-time job (on a worker thread) to handle when the network changes.
 */

public class NetworkTestService extends JobIntentService {

    /**
     * Unique job ID for this service.
     */
    private static final int IMPLICIT_INTENT_JOB_ID = 1000;

    /**
     * Like the other senders, an IllegalStateException from startService is only logged.
     */
    public static void sendBootConnect(Context context) {
        // The intent comes from NotificationActionService, so that service decides what
        // BOOT_CONNECT does once it starts.
        Intent connectIntent = NotificationActionService.createAutoconnectIntent(context, AppConstants.AutoconnectEvent.BOOT_CONNECT);
        try {
            context.startService(connectIntent);
        } catch (IllegalStateException e) {
            timber.log.Timber.w(e);
        }
    }

    /**
     * Called from the cellular branch when a paused auto-reconnect is resumed.
     */
    public static void sendReconnectCommand(Context context) {
        timber.log.Timber.i("Send connect Command");
        Intent connectIntent = NotificationActionService.createAutoconnectIntent(context, AppConstants.AutoconnectEvent.RECONNECT_CONNECT);
        try {
            context.startService(connectIntent);
        } catch (IllegalStateException e) {
            timber.log.Timber.w(e);
        }
    }

    /**
     * Sends the autoconnect event for untrusted wi-fi connections
     * @param context application context
     */
    public static void sendUntrustedWifiConnect(Context context) {
        timber.log.Timber.d("UntrustedWifi: Connecting VPN due to untrusted wifi");
        Intent connectIntent = NotificationActionService.createAutoconnectIntent(context, AppConstants.AutoconnectEvent.TRIGGER_CONNECT_WIFI);
        try {
            context.startService(connectIntent);
        } catch (IllegalStateException e) {
            timber.log.Timber.w(e);
        }

    }

    /**
     * Enqueues the work to handle the network change
     */
    public static void startNetworkTest(Context context, Intent intent) {
        // Every enqueue uses the same job ID 1000; JobIntentService needs one fixed ID per service
        // class. onHandleWork ignores the intent's contents.
        enqueueWork(context, NetworkTestService.class, IMPLICIT_INTENT_JOB_ID, intent);
    }


    /**
     * Strips the quotes around the SSID name.
     * @param ssid the SSID, possibly quoted
     * @return the string with quotes removed
     */
    public static String stripQuotes(String ssid){
        // Only a string of three or more characters that starts with a quote is changed, and its
        // first and last characters are dropped. Example: "Cafe" in quotes (6 chars) becomes Cafe;
        // a two-character "" and null come back unchanged.
        if(ssid != null && ssid.length() >= 3 && ssid.charAt(0) == '"') {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Runs on the JobIntentService worker thread, so the preference and state calls below
        // happen off the main thread.
        handleNetworkChange(this);
    }

    public void handleNetworkChange(Context context) {
        boolean networkChanged = false;
        VyprPreferences.Key networkInfoKey = VyprPreferences.Key.NETWORK_INFO_KEY;

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = conMgr.getActiveNetworkInfo();

        VyprPreferences vyprPreferences = VpnApplication.getInstance().getVyprPreferences();
        String ssid = NetworkUtils.getWifiSsid(context);

        String currentNetwork = NetworkUtils.describeNetwork(ssid, activeInfo);
        // Null on the first run, before any description has been stored.
        String oldNetwork = vyprPreferences.getString(networkInfoKey.keyName, null);
        // Repeated broadcasts for the same network stop here, so nothing below runs unless
        // NetworkUtils.isDifferent reports a change.
        if(NetworkUtils.isDifferent(oldNetwork, currentNetwork)) {
            networkChanged = true;
        } else {
            timber.log.Timber.i("connection broadcast: Aborting update since we already handled it");
        }
        if(networkChanged) {
            String newNetwork = "Disconnected from network";
            // The log text depends only on whether there is an active network and a non-empty
            // SSID, not on the network type.
            if (activeInfo != null && !TextUtils.isEmpty(ssid)) {
                newNetwork = "Connected network updated to " + ssid;
            }
            VpnApplication.getInstance().connectionLogger.logConnectivityChange(newNetwork);

            // The new description is stored before the branches run, so the next broadcast for
            // this network is skipped even if a branch below fails.
            vyprPreferences.putString(networkInfoKey.keyName, NetworkUtils.describeNetwork(ssid, activeInfo));

            // oldNetwork is passed on so processWifiNetwork can compare against the network seen
            // before this change.
            if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI && activeInfo.isConnected()) {
                // connected to WIFI
                timber.log.Timber.i("UntrustedWifi: verified connection to wifi");

                WifiNetworkDao wifiNetworkDao = VpnApplication.getInstance().appStateProvider.get();
                VyprPreferences vyprPrefs = VpnApplication.getInstance().vyprPreferences;

                TemporaryKotlinFunctionHolderKt.processWifiNetwork(wifiNetworkDao, vyprPrefs, ssid, context, oldNetwork);

            } else if (activeInfo != null && (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) && activeInfo.isConnected()) {
                timber.log.Timber.i("UntrustedWifi: verified connection to cell");
                // connected to Cellular
                final VyprPreferences.Key autoConnectCelPausedAutoReconnectKey = VyprPreferences.Key.AUTO_RECONNECT_PAUSED;
                final VyprPreferences.Key autoConnectCelPausedKey = VyprPreferences.Key.AUTO_CONNECT_PAUSED;
                timber.log.Timber.i( "processing cell network");
                // Cellular acts only when no earlier network description was stored (null or
                // empty). Any stored description, such as one left by a wi-fi network, skips the
                // auto-connect.
                if( oldNetwork != null && !oldNetwork.isEmpty()) {
                    timber.log.Timber.i( "skipped startService with connectOnCell: connect on cellular");
                } else {
                    VyprPreferences prefs = VpnApplication.getInstance().vyprPreferences;
                    // The reconnect-pause flag is checked before the connect-pause flag. Both
                    // paths also need auto-reconnect turned on. Each path clears its flag before
                    // starting the service, so one pause resumes at most once.
                    boolean bCelConnectReconPause = prefs.getBoolean(autoConnectCelPausedAutoReconnectKey.keyName, false);
                    boolean bCelConnectPause = prefs.getBoolean(autoConnectCelPausedKey.keyName, false);
                    if( bCelConnectReconPause && VpnApplication.getInstance().vyprPreferences.isAutoReconnectTurnedOn()) {
                        prefs.putBoolean(autoConnectCelPausedAutoReconnectKey.keyName, false);
                        sendReconnectCommand(context);
                    } else if( bCelConnectPause && VpnApplication.getInstance().vyprPreferences.isAutoReconnectTurnedOn()) {
                        prefs.putBoolean(autoConnectCelPausedKey.keyName, false);
                        // A paused cellular auto-connect resumes with BOOT_CONNECT. An
                        // IllegalStateException from startService is only logged.
                        Intent connectIntent = NotificationActionService.createAutoconnectIntent(context, AppConstants.AutoconnectEvent.BOOT_CONNECT);
                        try {
                            context.startService(connectIntent);
                        } catch (IllegalStateException e) {
                            timber.log.Timber.w(e);
                        }

                    }

                }
            } else if (!NetworkConnectivity.networkConnected) {
                // no network connection
                GlobalStateManager manager =  VpnApplication.getInstance().getGlobalStateManager();
                BusinessLogic businessLogic =  VpnApplication.getInstance().getBusinessLogic();

                ConnectionState connectionState = manager.getConnectionStateType();
                // Only CONNECTED and TRIGGER_CONNECTED fire NETWORK_CONNECTION_LOST, with a null
                // payload; other states go straight to the reset.
                if(connectionState == ConnectionState.CONNECTED || connectionState == ConnectionState.TRIGGER_CONNECTED) {
                    // already connected, need to disconnect
                    timber.log.Timber.d("UntrustedWifi: Ending VPN connection because there is no network");
                    businessLogic.stateMachine.triggerPendingEvent(StateMachine.StateEvent.NETWORK_CONNECTION_LOST, null);
                }
                // Runs whether or not the event fired. It only has an effect if the state is
                // already DISCONNECTED.
                resetConnectionState();

            } else {
                // connected through another network type
                resetConnectionState();
                timber.log.Timber.i("UntrustedWifi: verified connection to other network method");

            }
        }
    }

    public final void resetConnectionState(){
        ConnectionState connectionState = ConnectionState.DISCONNECTED;

        GlobalStateManager manager =  VpnApplication.getInstance().getGlobalStateManager();
        // only updated when the state is already disconnected
        boolean isDisconnecting = manager.getConnectionStateType() == connectionState;
        if(isDisconnecting) {
            timber.log.Timber.d("UntrustedWifi: Ending VPN connection because there is no network");
            manager.setVpnConnectionState(connectionState, true, ConnectionSubState.NONE);
        }

     }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The job holds no resources of its own, so teardown only logs.
        timber.log.Timber.i("onDestroy");
    }

}
