/*
 * Turns user, notification, widget and automatic triggers into state-machine events, and stores a
 * readable start reason under LAST_CONNECTION_START_REASON in preferences. Notification and widget
 * handlers feed into connect and disconnect, and BOOT_CONNECT auto-connects also go through
 * connect. Kill-switch and CB blocking are switched on and off through sendStateEvent. State
 * changes are copied into TrafficMonitor.connectionState and announced to home-screen widgets by
 * broadcast. The class also starts and stops the per-app monitor service and reports a
 * server-endpoint mismatch as CONNECTION_LOST.
 */
package app.connection;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import vpn.diagnostics.TroubleshootTaskQueue;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.common.AppConstants;
import com.rallerex.vyprvpn.apr.common.ConnectionCause;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.apr.common.states.ConnectionState;
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogicVpn;
import com.rallerex.vyprvpn.apr.service.businesslogic.StateMachine;
import com.rallerex.vyprvpn.apr.service.perapptrigger.AppMonitorService;
import com.rallerex.vyprvpn.apr.ui.MainActivity;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;
import com.rallerex.vyprvpn.repository.databasemodel.Server;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

public final class ConnectionController {
  /**
   * Eight states: connected and trigger-connected, disconnected, and CB_ACTIVE and KS_ACTIVE, each
   * listed beside its PERMISSION_PENDING counterpart.
   */
  public static final ConnectionState[] CONNECTION_STATES = { ConnectionState.CONNECTED, ConnectionState.TRIGGER_CONNECTED, ConnectionState.DISCONNECTED, ConnectionState.PERMISSION_PENDING, ConnectionState.CB_ACTIVE, ConnectionState.PERMISSION_PENDING_CB, ConnectionState.KS_ACTIVE, ConnectionState.PERMISSION_PENDING_KS };

  public final MixpanelHelper mixpanelHelper;
  public final StateMachine stateMachine;
  public final BusinessLogicVpn businessLogic;
  public final GlobalStateManager globalStateManager;
  public final VyprPreferences vyprPreferences;
  public final Context context;

  /**
   * Public and mutable; getTroubleshootSequence returns whatever was last assigned here, which is
   * null by default.
   */
  public TroubleshootTaskQueue connectionListener;


  /**
   * Uses the application singleton for both the notification manager and its argument, not the
   * injected context.
   */
  public final void refreshNotification() {
    VpnApplication.InstanceHolder.getInstance().getNotificationManager().updateStatusNotification(VpnApplication.InstanceHolder.getInstance());
  }

  public ConnectionController(StateMachine stateMachine, GlobalStateManager globalStateManager, VyprPreferences vyprPreferences, MixpanelHelper mixpanelHelper, Context context, BusinessLogicVpn businessLogic) {
    this.stateMachine = stateMachine;
    this.globalStateManager = globalStateManager;
    this.vyprPreferences = vyprPreferences;
    this.mixpanelHelper = mixpanelHelper;
    this.context = context;
    this.businessLogic = businessLogic;
  }

  /**
   * When the decrypted password is null or empty, the call returns without dispatching or
   * recording anything. Otherwise each handled type dispatches USER_CONNECT_BUTTON_HIT with its
   * own ConnectionCause and then records a matching reason string.
   */
  public final void connect(@NonNull AppConstants.ConnectType type) {
    if (!TextUtils.isEmpty(vyprPreferences.readDecryptedPassword(false))) {
      timber.log.Timber.d("Connect -> %s", type.toString());

      StateMachine.StateEvent connect = StateMachine.StateEvent.USER_CONNECT_BUTTON_HIT;
      VyprPreferences.Key key = VyprPreferences.Key.LAST_CONNECTION_START_REASON;
      switch (type) {
        case UI_IN_APP:
          stateMachine.dispatchStateEvent(connect, ConnectionCause.MANUAL_CONNECT_IN_APP, null);

          // A running MTU optimization outranks troubleshooting. If both are true, the stored
          // reason is "connect on mtu optimization".
          if (vyprPreferences.getBoolean(VyprPreferences.Key.MTU_RUNNING.keyName, false)) {
            vyprPreferences.putString(key.keyName, "connect on mtu optimization");
          } else {
            vyprPreferences.putString(key.keyName, globalStateManager.isTroubleshooting() ? "troubleshoot" : "user - main screen ui");
          }
          break;

        case UI_NOTIFICATION:
          stateMachine.dispatchStateEvent(connect, ConnectionCause.MANUAL_CONNECT_NOTIFICATION, null);

          vyprPreferences.putString(key.keyName, "user - notification");
          break;

        case UI_WIDGET:
          stateMachine.dispatchStateEvent(connect, ConnectionCause.MANUAL_CONNECT_WIDGET, null);

          vyprPreferences.putString(key.keyName, "user - home screen widget");
          break;

        case BOOT:
          stateMachine.dispatchStateEvent(connect, ConnectionCause.AUTO_BOOT, null);

          vyprPreferences.putString(key.keyName, "connect on os start");
          break;

        case APP_START:
          stateMachine.dispatchStateEvent(connect, ConnectionCause.AUTO_APPSTART, null);

          vyprPreferences.putString(key.keyName, "connect on app start");
          break;

        // Connect types without a case here neither dispatch an event nor write a reason.
        default:
      }
    }
  }

  /**
   * Unlike connect, there is no password check: the disconnect time is recorded and the event
   * dispatched on every call.
   */
  public final void disconnect(@NonNull AppConstants.ConnectType type) {
    timber.log.Timber.d("Disconnect -> %s", type);

    businessLogic.recordDisconnectTime();

    ConnectionCause cause;
    switch (type) {
      case UI_IN_APP:
        cause = ConnectionCause.MANUAL_DISCONNECT_IN_APP;
        break;

      case UI_NOTIFICATION:
        cause = ConnectionCause.MANUAL_DISCONNECT_NOTIFICATION;
        break;

      case UI_WIDGET:
        cause = ConnectionCause.MANUAL_DISCONNECT_WIDGET;
        break;

      // Every other type, for example BOOT or APP_START, is reported as MANUAL_DISCONNECT_SYSTEM.
      default:
        cause = ConnectionCause.MANUAL_DISCONNECT_SYSTEM;
    }

    stateMachine.dispatchStateEvent(StateMachine.StateEvent.DISCONNECT_BUTTON_HIT, cause, null);
  }

  /**
   * The CB event is sent only below Android O (API 26). On newer releases the call does nothing.
   */
  public final void activateCbIfSupported() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

      stateMachine.sendStateEvent(StateMachine.StateEvent.CB_ACTIVATE, false, null);
    }
  }

  /**
   * The kill switch takes precedence: with both settings on, only the kill switch is activated,
   * and with neither on, nothing is sent.
   */
  public final void reactivateBlocking() {
    if (VpnApplication.InstanceHolder.getInstance().getVyprPreferences().isKillSwitchTurnedOn()) {
      activateKillSwitch();
    } else if (VpnApplication.InstanceHolder.getInstance().getVyprPreferences().isBlockMaliciousSitesTurnedOn()) {
      activateCbIfSupported();
    }
  }

  public final void activateKillSwitch() {
    stateMachine.sendStateEvent(StateMachine.StateEvent.KILL_SWITCH_ACTIVATE, false, null);
  }

  /**
   * Both deactivations are sent whichever blocking mode was active, the kill switch first.
   */
  public final void deactivateBlocking() {
    stateMachine.sendStateEvent(StateMachine.StateEvent.KILL_SWITCH_DEACTIVATE, false, null);
    stateMachine.sendStateEvent(StateMachine.StateEvent.CB_DEACTIVATE, false, null);
  }

  /**
   * This method will handle auto connect triggering events such as network changes or reconnects.
   *
   * @param event The event type
   */
  public final void handleAutoconnectEvent(@NonNull AppConstants.AutoconnectEvent event) {
    StateMachine.StateEvent triggerEvent = StateMachine.StateEvent.TRIGGER_EVENT;
    StateMachine.StateEvent reconnectEvent = StateMachine.StateEvent.RECONNECT_EVENT;
    VyprPreferences.Key key = VyprPreferences.Key.LAST_CONNECTION_START_REASON;

    timber.log.Timber.d("Auto Connect Event -> %s", event.toString());

    // There is no default branch, so events not named below are only logged.
    switch(event) {
      case TRIGGER_CONNECT_WIFI:
        stateMachine.dispatchStateEvent(triggerEvent, ConnectionCause.AUTO_WIFI, null);

        vyprPreferences.putString(key.keyName, "connect on untrusted wifi");
        break;

      case TRIGGER_CONNECT_CEL:
        stateMachine.dispatchStateEvent(triggerEvent, ConnectionCause.AUTO_CEL, null);

        vyprPreferences.putString(key.keyName, "connect on cellular");
        break;

      // Routing through connect means the password check applies and connect writes the "connect
      // on os start" reason itself.
      case BOOT_CONNECT:
        connect(AppConstants.ConnectType.BOOT);
        break;

      case TRIGGER_CONNECT_APP:
        stateMachine.dispatchStateEvent(triggerEvent, ConnectionCause.AUTO_PERAPP, null);

        vyprPreferences.putString(key.keyName, "connection per app");
        break;

      case BACKOFF_TRIGGER_EVENT:
        // The two backoff cases use updateStateForEvent with no extras and no debug message, while
        // RECONNECT_CONNECT uses sendStateEvent. All three record "auto reconnect".
        stateMachine.updateStateForEvent(triggerEvent, ConnectionCause.AUTO_RECONNECT, null, true, null);

        vyprPreferences.putString(key.keyName, "auto reconnect");
        break;

      case BACKOFF_RECONNECT_EVENT:
        stateMachine.updateStateForEvent(reconnectEvent, ConnectionCause.AUTO_RECONNECT, null, true, null);

        vyprPreferences.putString(key.keyName, "auto reconnect");
        break;

      case RECONNECT_CONNECT:
        stateMachine.sendStateEvent(reconnectEvent, true, null);

        vyprPreferences.putString(key.keyName, "auto reconnect");
        break;
    }
  }

  public final void reportEndpointMismatch(String serverFound, boolean preAuthFailed, String me, String ip) {
    Server connectingServer = businessLogic.server;
    String ipExpected;
    if (connectingServer != null && connectingServer.ip != null) {
      ipExpected = connectingServer.ip;
    } else {
      // With no target server or no IP on it, the messages read "Attempted to connect to , but
      // ...".
      ipExpected = "";
    }

    // The engine state is set before the CONNECTION_LOST event below is sent.
    businessLogic.setOpenVpnState(9);
    Bundle vpnState = new Bundle();

    // preAuthFailed chooses only the wording. Both branches fill the same two keys, and Reconnect
    // is false either way.
    if (preAuthFailed) {
      vpnState.putString("VpnDisconnectReason", "Connection info API call failed");
      vpnState.putString("VpnDaemonMessage", "Attempted to connect to " + ipExpected + ", but connection info API call failed with null response");
    } else {
      vpnState.putString("VpnDisconnectReason", "API Indicated Endpoint Different from Intended");
      vpnState.putString("VpnDaemonMessage", "Attempted to connect to " + ipExpected + ", but connected to " + serverFound);
    }

    vpnState.putBoolean("Reconnect", false);
    timber.log.Timber.d("Attempted to connect to " + ipExpected + ", but connected to " + serverFound);

    String expectInfo = String.format("Connected: Yes, Expecting: %s, Found: %s", me, ip);

    DebugMessage debugMessage = new DebugMessage(DebugMessage.Message.ENDPOINT_DIFFERENT_FROM_INTENDED, expectInfo, null, null, null);

    // The cause is null here; the reason travels in the bundle and the debug message instead.
    stateMachine.updateStateForEvent(StateMachine.StateEvent.CONNECTION_LOST, null, vpnState, true, debugMessage);
  }


  /**
   * Writes the shared static state first, then broadcasts a widget-update action with no widget
   * ids or extras.
   */
  public final void updateUiState(@NonNull ConnectionState vpnConnectionState) {
    timber.log.Timber.d("UI Connection State updated to %s", vpnConnectionState.toString());
    TrafficMonitor.connectionState = vpnConnectionState;

    Intent updateWidget = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    context.sendBroadcast(updateWidget);
  }

  /**
   * Any exception from prepare or openMainScreen is logged and swallowed, so callers see no
   * failure. If prepare throws, the main screen is not opened.
   */
  public final void requestVpnPermission(boolean directLaunch) {
    timber.log.Timber.d("Request Android VPN Permission");

    try {
      VpnService.prepare(context);
      openMainScreen(1, directLaunch);
    } catch (Exception e) {
      timber.log.Timber.e(e);
    }
  }

  public final void openMainScreen(int command, boolean directLaunch) {
    // While MainActivity is in the foreground, or on a direct launch, only true is posted to
    // toggleEvents and no activity starts.
    if (directLaunch || this.globalStateManager.isRunning) {
      this.globalStateManager.toggleEvents.postValue(true);
      return;
    }
    Intent mainActivity = new Intent(this.context, MainActivity.class);
    mainActivity.setAction(Intent.ACTION_VIEW);
    // NEW_TASK is needed because the context need not be an activity. SINGLE_TOP with CLEAR_TOP
    // reuses an existing MainActivity at the top of its task rather than stacking a new one.
    mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    mainActivity.putExtra("command", command);
    context.startActivity(mainActivity);
  }

  /**
   * Starts the service only below Android N (API 24), whereas stopAppMonitor issues its stop on
   * every release.
   */
  public final void startAppMonitor(boolean userManualDisconnect) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      Context context = VpnApplication.InstanceHolder.getInstance().getApplicationContext();
      Intent serviceIntent = new Intent(context, AppMonitorService.class);
      serviceIntent.putExtra("UserManualDisconnectFlag", userManualDisconnect);
      context.startService(serviceIntent);
    }
  }

  public final void stopAppMonitor() {
    Context context = VpnApplication.InstanceHolder.getInstance().getApplicationContext();
    Intent serviceIntent = new Intent(context, AppMonitorService.class);
    context.stopService(serviceIntent);
  }

  // Members the engine, the notification actions and the widget call.

  /**
   * The connection status code of the current attempt, as the engine last reported it.
   */
  public int connectionStatus;

  /**
   * The supplier re-reads the business logic from the application singleton each time it is
   * called, not from the injected businessLogic field.
   */
  public final app.vpn.client.core.service.connection.ConnectionInfoChecker connectionInfoChecker =
      new app.vpn.client.core.service.connection.ConnectionInfoChecker(() -> VpnApplication.InstanceHolder.getInstance().getBusinessLogic());

  public final TroubleshootTaskQueue getTroubleshootSequence() {
    return connectionListener;
  }

  /**
   * The connection the engine is making or holds: its target server and its result reports.
   */
  public final BusinessLogicVpn getConnectionSession() {
    return businessLogic;
  }

  /**
   * The status is always stored. The UI refresh uses the global state manager's current state, not
   * the stored status code.
   */
  public final void updateStatus(int status, boolean notify) {
    connectionStatus = status;
    if (notify) {
      updateUiState(globalStateManager.getConnectionStateType());
    }
  }

  public final void reset() {
    connectionStatus = 0;
  }

  /**
   * Both state-change entry points refresh the UI identically through updateUiState.
   */
  public final void onConnectionStateChanged(@NonNull ConnectionState state) {
    updateUiState(state);
  }

  public final void updateConnectionState(@NonNull ConnectionState state) {
    updateUiState(state);
  }

  /**
   * Apps set to connect the VPN need no watching while it is up.
   */
  public final void applyPerAppSettings() {
    stopAppMonitor();
  }

  /**
   * After a disconnect the apps set to connect the VPN are watched again.
   */
  public final void updatePerAppConnection(boolean userManualDisconnect) {
    startAppMonitor(userManualDisconnect);
  }

  /**
   * Only re-applies the kill switch or CB according to the saved settings.
   */
  public final void connectLocalVpnIfEnabled() {
    reactivateBlocking();
  }

  /**
   * Notification actions: connect and retry connect, cancel and disconnect disconnect, a
   * dismissed notification needs nothing, the body and settings open the app.
   */
  public final void handleNotificationEvent(@NonNull AppConstants.NotificationEvent event) {
    switch (event) {
      case NOTIFICATION_DISCONNECTED_CONNECT:
      case NOTIFICATION_CONNECTION_FAILED_RETRY:
        connect(AppConstants.ConnectType.UI_NOTIFICATION);
        break;
      case NOTIFICATION_CONNECTING_CANCEL:
      case NOTIFICATION_CONNECTED_DISCONNECT:
        disconnect(AppConstants.ConnectType.UI_NOTIFICATION);
        break;
      case NOTIFICATION_DISMISS:
        break;
      default:
        // Every remaining event opens the main screen with command 0. If MainActivity is already
        // running, this only posts to toggleEvents.
        openMainScreen(0, false);
    }
  }

  /**
   * The widget's button connects when there is no connection and disconnects otherwise.
   */
  public final void handleWidgetEvent(@NonNull AppConstants.WidgetEvent event) {
    // Only DISCONNECTED, KS_ACTIVE and CB_ACTIVE count as no connection. Any other state, such as
    // TRIGGER_CONNECTED or a permission-pending state, leads to a disconnect.
    ConnectionState state = globalStateManager.getConnectionStateType();
    if (state == ConnectionState.DISCONNECTED || state == ConnectionState.KS_ACTIVE || state == ConnectionState.CB_ACTIVE) {
      connect(AppConstants.ConnectType.UI_WIDGET);
    } else {
      disconnect(AppConstants.ConnectType.UI_WIDGET);
    }
  }
}
