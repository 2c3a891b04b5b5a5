/*
 * Crashlytics listener run when a crash in the previous execution is detected; unless the stored
 * logger state is 10, it records a failed connection tagged APPLICATION_CRASH.
 */
package app.ui.listeners;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import com.crashlytics.android.core.CrashlyticsListener;

public final class OpenVpnLoggerCrashReporter implements CrashlyticsListener {
  /**
   * One shared instance is enough, since the class holds no state.
   */
  public static final OpenVpnLoggerCrashReporter instance = new OpenVpnLoggerCrashReporter();

  @Override
  public final void crashlyticsDidDetectCrashDuringPreviousExecution() {
    // The default of -1 applies when the key is absent, which also differs from 10 and so leads to
    // a report.
    int loggerState = VpnApplication.getInstance().getVyprPreferences()
        .getInt(VyprPreferences.Key.OPENVPN_LOGGER_STATE, -1);
    if (loggerState != 10) {
      VpnApplication.getInstance().getBusinessLogic().getBusinessLogicVpn().setOpenVpnState(12);
      VpnApplication.getInstance().getBusinessLogic().getBusinessLogicVpn()
          .trackConnectionResult(MixpanelHelper.ConnectionResult.FAILED, new DebugMessage(
              DebugMessage.Message.APPLICATION_CRASH, "None", null, null, null,
              28));
      VpnApplication.getInstance().getBusinessLogic().getBusinessLogicVpn().setOpenVpnState(10);
    }
  }
}
