/*
 * Lists why a VPN connection was made or ended, grouped as manual connects, manual disconnects, a
 * lost connection, automatic connects and a plain reconnect. Each constant overrides toString, so
 * name() and toString() differ. For example, AUTO_WIFI prints "Auto Connect - Untrusted Wi-Fi",
 * and MANUAL_DISCONNECT_SYSTEM_REVOKE prints "Manual disconnect - Permission Revoke".
 */
package com.rallerex.vyprvpn.apr.common;

public enum ConnectionCause {
	MANUAL_CONNECT_IN_APP {
		@Override public String toString() {
			return "Manual connection - In App";
		}
	},
	MANUAL_CONNECT_NOTIFICATION {
		@Override public String toString() {
			return "Manual connection - Notification";
		}
	},
	MANUAL_CONNECT_WIDGET {
		@Override public String toString() {
			return "Manual connection - Widget";
		}
	},
	MANUAL_DISCONNECT_IN_APP {
		@Override public String toString() {
			return "Manual disconnect - In App";
		}
	},
	MANUAL_DISCONNECT_SYSTEM {
		@Override public String toString() {
			return "Manual disconnect - System";
		}
	},
	MANUAL_DISCONNECT_SYSTEM_REVOKE {
		@Override
		public String toString() {
			return "Manual disconnect - Permission Revoke";
		}
	},
	MANUAL_DISCONNECT_NOTIFICATION {
		@Override public String toString() {
			return "Manual disconnect - Notification";
		}
	},
	MANUAL_DISCONNECT_WIDGET {
		@Override public String toString() {
			return "Manual disconnect - Widget";
		}
	},

	/**
	 * CONNECTION_LOST is the only constant here that is neither manual nor automatic.
	 */
	CONNECTION_LOST {
		@Override public String toString() {
			return "Connection lost";
		}
	},
	AUTO_BOOT {
		@Override public String toString() {
			return "Auto Connect - Boot";
		}
	},
	AUTO_PERAPP {
		@Override public String toString() {
			return "Auto Connect - Per App Trigger";
		}
	},
	AUTO_WIFI {
		@Override public String toString() {
			return "Auto Connect - Untrusted Wi-Fi";
		}
	},
	AUTO_CEL {
		@Override public String toString() {
			return "Auto Connect - Cellular";
		}
	},
	AUTO_RECONNECT {
		@Override public String toString() {
			return "Auto Connect - Auto Reconnect";
		}
	},
	AUTO_APPSTART {
		@Override public String toString() {
			return "Auto Connect - App Start";
		}
	},

	/**
	 * RECONNECT is a separate constant from AUTO_RECONNECT and has a different label: "Auto
	 * Reconnect" against "Auto Connect - Auto Reconnect".
	 */
	RECONNECT {
		@Override public String toString() {
			return "Auto Reconnect";
		}
	}
}
