package app.vpn.client.core.service.connection

/**
 * How a recheck of the connection info is made.
 */
enum class ConnectionCheckMode {
    DEFAULT
}
