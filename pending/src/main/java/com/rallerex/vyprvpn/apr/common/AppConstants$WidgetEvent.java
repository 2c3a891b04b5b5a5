/*
 * Connect/disconnect toggle events, one for each of two widget sizes.
 */
package com.rallerex.vyprvpn.apr.common;

public enum AppConstants$WidgetEvent {
    WIDGET_CONNECT_DISCONNECT_LARGE,
    WIDGET_CONNECT_DISCONNECT_SMALL
}
