// Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves: a module of
// key/value preferences kept in the platform's SharedPreferences, with a version, onCreate for a new
// module, imports from other SharedPreferences files and change listeners. Only what the app calls.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener;
import net.grandcentrix.tray.core.TrayItem;
import net.grandcentrix.tray.core.TrayStorage;

/**
 * Keeps each value as a string under its key in one SharedPreferences file, through TrayStorage.
 * The constructor compares the saved version with the given one and, when they differ, runs
 * onCreate if none was saved or onUpgrade otherwise, then saves the new version. The typed getters
 * parse the stored string, falling back to the default when it is missing or does not parse.
 */
public class TrayPreferences {
    private static final String VERSION_KEY = "__tray_version";
    private final Context context;
    private final TrayStorage storage;

    public TrayPreferences(Context context, String module, int version) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.storage = new TrayStorage(this.context.getSharedPreferences(module, Context.MODE_PRIVATE));
        SharedPreferences prefs = storage.sharedPreferences();
        int stored = prefs.getInt(VERSION_KEY, 0);
        if (stored != version) {
            if (stored == 0) onCreate(version); else onUpgrade(stored, version);
            prefs.edit().putInt(VERSION_KEY, version).apply();
        }
    }

    /** Called once, when the module is first created on this device. */
    protected void onCreate(int initialVersion) {
    }

    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    public Context getContext() {
        return context;
    }

    public TrayStorage getStorage() {
        return storage;
    }

    public String getString(String key) throws ItemNotFoundException {
        TrayItem item = storage.get(key);
        if (item == null) throw new ItemNotFoundException("Value for key " + key + " not found");
        return item.value();
    }

    public String getString(String key, String defaultValue) {
        TrayItem item = storage.get(key);
        return item == null ? defaultValue : item.value();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key, null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        String value = getString(key, null);
        try {
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean put(String key, String value) {
        return storage.put(key, value);
    }

    public boolean put(String key, int value) {
        return storage.put(key, value);
    }

    public boolean put(String key, long value) {
        return storage.put(key, value);
    }

    public boolean put(String key, boolean value) {
        return storage.put(key, value);
    }

    public boolean contains(String key) {
        return storage.get(key) != null;
    }

    public boolean remove(String key) {
        return storage.remove(key);
    }

    public void registerOnTrayPreferenceChangeListener(OnTrayPreferenceChangeListener listener) {
        storage.registerListener(listener);
    }

    public void unregisterOnTrayPreferenceChangeListener(OnTrayPreferenceChangeListener listener) {
        storage.unregisterListener(listener);
    }
}
