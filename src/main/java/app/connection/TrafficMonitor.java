package app.connection;

import com.rallerex.vyprvpn.apr.common.states.ConnectionState;

/**
 * A global utility object for monitoring the data usage on our VPN connection.
 */
public final class TrafficMonitor {
  public static ConnectionState sConnectionState = ConnectionState.DISCONNECTED;
  public static boolean sMonitoring = false;
  public static long sBaseTrafficDown = 0;
  public static long sBaseTrafficUp = 0;
  public static long sLastTrafficDown = 0;
  public static long sLastUpdateTime = 0;
  public static long sLastChangeTime = 0;

  public static final TrafficMonitor INSTANCE = new TrafficMonitor();

  public static long sTrafficUp = 0;
  public static long sSessionStartBytes = 0;

  /**
   * Stores the latest traffic totals and the update time; the change time only moves
   * when the down traffic differs from the last recorded value.
   */
  public final void updateTraffic(long currentUpTraffic, long currentDownTraffic) {
    timber.log.Timber.d("TrafficUpdate. lastRecordedTrafficDown is " + sLastTrafficDown + ", currentTrafficDown is " + currentDownTraffic + ", currentTrafficUp is " + currentUpTraffic, new Object[0]);
    sTrafficUp = currentUpTraffic;
    // The previous value has to be read before it is overwritten. Otherwise the comparison would
    // always match and sLastChangeTime would never advance.
    long lastTrafficDown = sLastTrafficDown;
    sLastTrafficDown = currentDownTraffic;
    sLastUpdateTime = System.currentTimeMillis();

    // e.g. a last value of 500 with 500 again moves only sLastUpdateTime. A value of 800 sets both
    // times to the same instant.
    if (lastTrafficDown != currentDownTraffic) {
      sLastChangeTime = sLastUpdateTime;
    }
  }
}
