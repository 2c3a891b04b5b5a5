// Part of the stand-in for the Tray preferences library: its log, on the platform log.
package net.grandcentrix.tray.core;

import android.util.Log;

public class TrayLog {
    public static void v(String message) {
        Log.v("Tray", message);
    }

    public static void w(String message) {
        Log.w("Tray", message);
    }
}
