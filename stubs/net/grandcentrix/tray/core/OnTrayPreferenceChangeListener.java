// Part of the stand-in for the Tray preferences library: told of the items that changed.
package net.grandcentrix.tray.core;

import java.util.Collection;

public interface OnTrayPreferenceChangeListener {
    void onTrayPreferenceChanged(Collection<TrayItem> items);
}
