package com.rallerex.vyprvpn.apr.common;

/**
 * The app's event and entry-point enums, named by their callers AppConstants.ConnectType and so on.
 */
public final class AppConstants {
/**
 * The entry point a connection was started from, one value per entry point.
 */
public enum ConnectType {
    UI_IN_APP, // the connection was initiated in app
    UI_NOTIFICATION, // connection initiated from the notification
    UI_WIDGET, // initiated from widget
    BOOT,	// connection initiated on device boot
    APP_START
}

/**
 * The connect or disconnect toggle, one value per widget size.
 */
public enum WidgetEvent {
    WIDGET_CONNECT_DISCONNECT_LARGE,
    WIDGET_CONNECT_DISCONNECT_SMALL
}

/**
 * Reasons given to createAutoconnectIntent to say why an automatic connect was sent.
 */
public enum AutoconnectEvent {
    TRIGGER_CONNECT_WIFI,
    TRIGGER_CONNECT_CEL,
    TRIGGER_CONNECT_APP,
    BOOT_CONNECT,
    RECONNECT_CONNECT,
    BACKOFF_TRIGGER_EVENT,
    BACKOFF_RECONNECT_EVENT
}

/**
 * Actions raised from the VPN notification in each of its connection states.
 */
public enum NotificationEvent {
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
}
