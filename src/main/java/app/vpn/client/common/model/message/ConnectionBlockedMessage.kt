package app.vpn.client.common.model.message

/**
 * Posted when the account's state blocks connecting; time is an elapsedRealtime reading.
 */
data class ConnectionBlockedMessage(val blocked: Boolean, val time: Long)
