package app.connection;

import com.rallerex.vyprvpn.apr.common.states.ConnectionState;

/**
 * A global utility object for monitoring the data usage on our VPN connection.
 */
public final class TrafficMonitor {
  public static ConnectionState connectionState = ConnectionState.DISCONNECTED;
  public static boolean monitoring = false;
  public static long sBaseTrafficDown = 0;
  public static long baseTrafficUp = 0;
  public static long lastTrafficDown = 0;
  public static long lastUpdateTime = 0;
  public static long lastChangeTime = 0;

  public static final TrafficMonitor INSTANCE = new TrafficMonitor();

  public static long lastTrafficUp = 0;
  public static long sSessionStartBytes = 0;

  /**
   * Stores the latest traffic totals and the update time; the change time only moves
   * when the down traffic differs from the last recorded value.
   */
  public final void updateTraffic(long currentUpTraffic, long currentDownTraffic) {
    timber.log.Timber.d("TrafficUpdate. lastRecordedTrafficDown is " + lastTrafficDown + ", currentTrafficDown is " + currentDownTraffic + ", currentTrafficUp is " + currentUpTraffic);
    lastTrafficUp = currentUpTraffic;
    // The previous value has to be read before it is overwritten. Otherwise the comparison would
    // always match and lastChangeTime would never advance.
    long previousTrafficDown = lastTrafficDown;
    lastTrafficDown = currentDownTraffic;
    lastUpdateTime = System.currentTimeMillis();

    // e.g. a last value of 500 with 500 again moves only lastUpdateTime. A value of 800 sets both
    // times to the same instant.
    if (previousTrafficDown != currentDownTraffic) {
      lastChangeTime = lastUpdateTime;
    }
  }

  /**
   * Smoothed transfer rates in bytes per second, kept by the connection engine.
   */
  public static long averageDownSpeed = 0;
  public static long averageUpSpeed = 0;

  // Instance accessors, for Kotlin callers that hold INSTANCE.
  public final boolean getMonitoring() {
    return monitoring;
  }

  public final void setMonitoring(boolean value) {
    monitoring = value;
  }

  public final long getBaseTrafficUp() {
    return baseTrafficUp;
  }

  public final void setBaseTrafficUp(long value) {
    baseTrafficUp = value;
  }
}
