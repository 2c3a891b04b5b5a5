/*
 * Tells ConnectionNotificationService which foreground notification to show.
 */
package com.rallerex.vyprvpn.apr.service;

public enum NotificationType {

  CONNECTION_STATUS,
  KILL_SWITCH
}
