package app.vpn.client.data.log

/**
 * One row for the connection log: when, what happened, why, and the details.
 */
data class ConnectionLogEntry(val timestamp: Long, val event: String, val reason: String?, val details: String?)
