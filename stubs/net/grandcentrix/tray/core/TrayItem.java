// Part of the stand-in for the Tray preferences library: one stored key and its value.
package net.grandcentrix.tray.core;

public class TrayItem {
    private final String key;
    private final String value;

    public TrayItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }
}
