package com.rallerex.vyprvpn.apr.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.apr.common.NetworkTestService;
import com.rallerex.vyprvpn.apr.common.states.ConnectionState;
import com.rallerex.vyprvpn.apr.common.states.ConnectionSubState;
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogic;
import com.rallerex.vyprvpn.apr.service.businesslogic.StateMachine;
import com.rallerex.vyprvpn.apr.service.notifications.VyprNotificationManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import timber.log.Timber;

import java.util.Set;

import lib.shared.base.util.extensions.AppExtensionsKt;

import app.common.event.NetworkState;
import app.ui.span.NetworkUtils;

/**
 * Tracks whether a non-VPN network is up and reacts to network change broadcasts. The static
 * networkConnected flag is refreshed either by polling ConnectivityManager or from a broadcast's
 * NetworkInfo, and each change is posted as a NetworkState event. The nested receiver refreshes
 * the disconnected notification when the network key flips between empty and non-empty. It returns
 * early when every relevant setting is off and the state is not CONNECTED, or when the network key
 * is unchanged. Otherwise it re-checks DNS or starts the local VPN when isRunning is false, and
 * then restarts the network test after five seconds.
 */
public class NetworkConnectivity {

    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager connectivityService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service, the last known flag is returned unchanged and no event is posted.
        if (connectivityService == null) {
            return networkConnected;
        }
        boolean isNetworkConnected = false;
        // Look for any connected network that is not the VPN.
        final NetworkInfo[] allNetworkInfo = connectivityService.getAllNetworkInfo();
        // Null entries and VPN interfaces are skipped because the tunnel's own link says nothing
        // about the underlying network; the first other connected entry makes the result true.
        for (final NetworkInfo networkInfo : allNetworkInfo) {
            if (networkInfo != null && networkInfo.isConnected()) {
                if (!"VPN".equals(networkInfo.getTypeName())) {
                    isNetworkConnected = true;
                    break;
                }
            }
        }
        // Polling also updates the shared flag, so listeners hear about changes found here.
        setNetworkConnected(isNetworkConnected);
        return isNetworkConnected;
    }

    /**
     * Starts true, so the first true result from either path posts no event.
     */
    public static boolean networkConnected = true;
    public static void setNetworkConnected(boolean connected) {
        // Posting only on change collapses repeated identical reports into one event, stamped with
        // elapsedRealtime, which keeps counting across wall-clock changes.
        if (connected != networkConnected){
            networkConnected = connected;
            VpnApplication.instance.globalStateManager.events.postValue(new NetworkState(networkConnected, SystemClock.elapsedRealtime()));
        }
    }

    /**
     * Receiver holding the collaborators it needs to refresh notifications and restart the local
     * VPN; its handler keeps at most one pending network test.
     */
    public static class ConnectivityBroadcastReceiver extends BroadcastReceiver {
        public final GlobalStateManager globalStateManager;
        public final ServersRepository serversRepository;
        public final BusinessLogic businessLogic;

        public ConnectivityBroadcastReceiver(GlobalStateManager globalStateManager, ServersRepository serversRepository, BusinessLogic businessLogic){
            this.globalStateManager = globalStateManager;
            this.serversRepository = serversRepository;
            this.businessLogic = businessLogic;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("UntrustedWifi: Received a change in network");
            final VyprPreferences prefsRepository = VpnApplication.getInstance().getVyprPreferences();
            // Get the network state of the intent
            NetworkInfo networkInfo = null;
            // Only the Wi-Fi state and connectivity actions supply NetworkInfo; for any other
            // action it stays null, which skips the flag update below while the key checks still
            // run.
            if (intent.getAction() != null) {
                if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                }
            }
            final String wifiInfo = NetworkUtils.getWifiSsid(context);
            final String newNetworkInfoKey = NetworkUtils.describeNetwork(wifiInfo, networkInfo);

            // This method only reads the stored key and never saves newNetworkInfoKey itself.
            final String oldNetworkInfoKey = prefsRepository.getString(VyprPreferences.Key.NETWORK_INFO_KEY);

            // Fires only when a network appears or disappears, for example an empty old key and a
            // non-empty new key; switching between two networks keeps both non-empty and leaves
            // the notification alone.
            if (isNetworkInfoEmpty(oldNetworkInfoKey) != isNetworkInfoEmpty(newNetworkInfoKey)) {
                final ConnectionState connectionState = globalStateManager.getConnectionStateType();
                if (connectionState == ConnectionState.DISCONNECTED) {
                    Timber.d("UntrustedWifi: calling updateNotificationState from NetworkConnectivity.notifyListeners");
                    VyprNotificationManager notificationManager = VpnApplication.instance.getNotificationManager();
                    Timber.d("UntrustedWifi: calling updateNotificationState 1 - connectionState is " + connectionState
                            + ", isNetworkConnected is " + networkConnected + " ");
                    // networkConnected here still holds its value from before this broadcast's
                    // NetworkInfo is applied below.
                    notificationManager.updateNotificationState(connectionState, networkConnected, ConnectionSubState.NONE, serversRepository);
                }

            }

            if (networkInfo != null) {
                boolean newNetworkConnected = networkInfo.isConnected();
                setNetworkConnected(newNetworkConnected);
                Timber.d("Received network change, newNetworkInfoKey is empty, intent is %s, connected=%s", intent.toString(), newNetworkConnected);
            }

            final boolean isPublicWifiTurnedOn = prefsRepository.isPublicWifiTurnedOn();
            // True only when public Wi-Fi, kill switch, malicious-site blocking and auto-reconnect
            // are all off.
            final boolean isSettingsEmpty = !isPublicWifiTurnedOn && !prefsRepository.isKillSwitchTurnedOn() && !prefsRepository.isBlockMaliciousSitesTurnedOn() && !prefsRepository.isAutoReconnectTurnedOn();
            final boolean connectionStateCause = globalStateManager.getConnectionStateType() != ConnectionState.CONNECTED;

            // Example: with all four settings off and the state CONNECTING, the method returns
            // here; any setting on, or the state CONNECTED, lets processing continue.
            if (isSettingsEmpty && connectionStateCause) {
                // The app is not currently supposed to be listening for network change
                Timber.d("UntrustedWifi: Ignoring network change because the app is not supposed to listen for change - connectionStateCause = " + connectionStateCause);
                return;
            }

            if (!NetworkUtils.isDifferent(oldNetworkInfoKey, newNetworkInfoKey)) {
                // Still connected to the same network. ignore this change
                Timber.d("UntrustedWifi: Ignoring network change because no network was changed");
                return;
            }

            // The DNS and local VPN handling runs only while globalStateManager.isRunning is
            // false.
            if (!globalStateManager.isRunning) {
                if (prefsRepository.isBlockMaliciousSitesTurnedOn()) {
                    Timber.d("UntrustedWifi: Processing DNS change for content filtering");

                    final Set<String> currentDNSSet = prefsRepository.getStringSet(VyprPreferences.Key.CURRENT_DNS);
                    final Set<String> opDNSSet = AppExtensionsKt.getDns();
                    // Checking containsAll both ways tests set equality regardless of order, so
                    // {a,b} against {b,a} matches, while {a} against {a,b} sends
                    // LOCALVPN_RECONNECT.
                    if (!(currentDNSSet.containsAll(opDNSSet) && opDNSSet.containsAll(currentDNSSet))) {
                        Timber.d("UntrustedWifi: DNS servers where changed");
                        businessLogic.getAnalytics().stateMachine.sendStateEvent(StateMachine.StateEvent.LOCALVPN_RECONNECT, false, null);
                    } else {
                        Timber.d("UntrustedWifi: DNS servers where not changed");
                    }
                } else {
                    Timber.d("UntrustedWifi: Connecting local VPN if enabled");
                    businessLogic.getAnalytics().connectLocalVpnIfEnabled();
                }
            }

            // Empty keys are shown in the log as the text null.
            final String oldKey = oldNetworkInfoKey.isEmpty() ? "null" : oldNetworkInfoKey;
            final String newKey = newNetworkInfoKey.isEmpty() ? "null" : newNetworkInfoKey;
            Timber.d("UntrustedWifi: sending potential change based on: ");
            Timber.d("UntrustedWifi: old info: %s", oldKey);
            Timber.d("UntrustedWifi: new info: %s", newKey);

            Timber.d("UntrustedWifi: Processing network change for CUW and others");
            final Intent networkTestServiceIntent = new Intent(context, NetworkTestService.class);
            // Stopping the service and clearing every pending callback before reposting means a
            // burst of changes yields one test, five seconds after the last broadcast.
            context.stopService(networkTestServiceIntent);
            handler.removeCallbacksAndMessages(null);
            // Restart the network test after a delay
            final NetworkInfo testedNetworkInfo = networkInfo;
            handler.postDelayed(()->NetworkTestService.startNetworkTest(context, networkTestServiceIntent.putExtra("NetworkInfo", testedNetworkInfo)), 5000);
        }

        /**
         * new Handler() binds to the looper of the thread that constructs the receiver, so delayed
         * tests run there.
         */
        public Handler handler = new Handler();

        /**
         * TextUtils.isEmpty treats null and "" alike, so a missing stored key counts as empty.
         */
        private boolean isNetworkInfoEmpty(final String networkInfoKey) {
            return TextUtils.isEmpty(networkInfoKey);
        }
    }
}
