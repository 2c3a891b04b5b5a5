// Part of the stand-in for the Tray preferences library (see net.grandcentrix.tray.TrayPreferences):
// values are kept as strings in one SharedPreferences file; listeners hear of every change, as Tray
// tells them: on the looper of the thread that registered them (when it has one).
package net.grandcentrix.tray.core;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrayStorage {
    private final SharedPreferences prefs;
    private final List<OnTrayPreferenceChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<OnTrayPreferenceChangeListener, Handler> handlers = new ConcurrentHashMap<>();

    public TrayStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public SharedPreferences sharedPreferences() {
        return prefs;
    }

    public TrayItem get(String key) {
        return prefs.contains(key) ? new TrayItem(key, prefs.getString(key, null)) : null;
    }

    public boolean put(String key, Object data) {
        return put(key, null, data);
    }

    /** Stores data under key; migrationKey names where it came from (kept for the log only). */
    public boolean put(String key, String migrationKey, Object data) {
        String value = data == null ? null : String.valueOf(data);
        boolean written = prefs.edit().putString(key, value).commit();
        notifyListeners(new TrayItem(key, value));
        return written;
    }

    public boolean remove(String key) {
        boolean removed = prefs.edit().remove(key).commit();
        notifyListeners(new TrayItem(key, null));
        return removed;
    }

    public void registerListener(OnTrayPreferenceChangeListener listener) {
        listeners.add(listener);
        if (Looper.myLooper() != null) handlers.put(listener, new Handler(Looper.myLooper()));
    }

    public void unregisterListener(OnTrayPreferenceChangeListener listener) {
        listeners.remove(listener);
        handlers.remove(listener);
    }

    private void notifyListeners(TrayItem item) {
        for (OnTrayPreferenceChangeListener listener : listeners) {
            Handler handler = handlers.get(listener);
            if (handler != null) {
                handler.post(() -> { if (listeners.contains(listener)) listener.onTrayPreferenceChanged(Collections.singletonList(item)); });
            } else {
                listener.onTrayPreferenceChanged(Collections.singletonList(item));
            }
        }
    }
}
