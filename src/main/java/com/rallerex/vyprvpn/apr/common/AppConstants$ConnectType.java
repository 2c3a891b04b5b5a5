package com.rallerex.vyprvpn.apr.common;

/**
 * The entry point a connection was started from, one value per entry point.
 */
public enum AppConstants$ConnectType {
    UI_IN_APP, // the connection was initiated in app
    UI_NOTIFICATION, // connection initiated from the notification
    UI_WIDGET, // initiated from widget
    BOOT,	// connection initiated on device boot
    APP_START
}
