package com.rallerex.vyprvpn.apr.common;

/**
 * Actions raised from the VPN notification in each of its connection states.
 */
public enum AppConstants$NotificationEvent {
    NOTIFICATION_BODY_CLICKED,
    NOTIFICATION_DISCONNECTED_CONNECT,
    NOTIFICATION_CONNECTING_CANCEL,
    NOTIFICATION_CONNECTED_DISCONNECT,
    // action for retry in case of connection failed
    NOTIFICATION_CONNECTION_FAILED_RETRY,
    // action for notification dismiss
    NOTIFICATION_DISMISS,
    NOTIFICATION_SETTINGS;
}
