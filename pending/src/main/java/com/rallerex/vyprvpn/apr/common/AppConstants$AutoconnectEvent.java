/*
 * Kinds of autoconnect event: network or app triggers, boot, reconnect and backoff cases.
 */
package com.rallerex.vyprvpn.apr.common;

public enum AppConstants$AutoconnectEvent {
    TRIGGER_CONNECT_WIFI,
    TRIGGER_CONNECT_CEL,
    TRIGGER_CONNECT_APP,
    BOOT_CONNECT,
    RECONNECT_CONNECT,
    BACKOFF_TRIGGER_EVENT,
    BACKOFF_RECONNECT_EVENT
}
