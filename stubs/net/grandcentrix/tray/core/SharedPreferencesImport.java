// Part of the stand-in for the Tray preferences library: moves one value of an old SharedPreferences file
// into a Tray module, then deletes it from the old file.
package net.grandcentrix.tray.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesImport {
    private final SharedPreferences source;
    private final String sharedPrefsKey;
    private final String trayKey;

    public SharedPreferencesImport(Context context, String sharedPrefsName, String sharedPrefsKey, String trayKey) {
        this.source = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        this.sharedPrefsKey = sharedPrefsKey;
        this.trayKey = trayKey;
    }

    public boolean shouldMigrate() {
        return source.contains(sharedPrefsKey);
    }

    public Object getData() {
        return source.getAll().get(sharedPrefsKey);
    }

    public String getTrayKey() {
        return trayKey;
    }

    public String getPreviousKey() {
        return sharedPrefsKey;
    }

    /** The value has been written to the module: drop it from the old file. */
    public void onPostMigrate(TrayItem migratedItem) {
        source.edit().remove(sharedPrefsKey).apply();
    }
}
