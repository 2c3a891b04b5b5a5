@file:JvmName("EventFactories")

package app.database.model

/*
 * The Kotlin callers build the Java event rows with named and default arguments, which Java
 * constructors do not take: these functions give them that form.
 */

fun ConnectionEvent(
    time: Long,
    name: String,
    server: String? = null,
    protocol: String? = null,
    vyprIp: String? = null,
    userIp: String? = null,
    user: String? = null,
    cause: String? = null,
    state: String? = null,
    fireWall: String? = null,
    dns: String? = null,
    duration: Long? = null,
    backoff: String? = null,
    attempt: String? = null,
    reason: String? = null,
    message: String? = null
) : ConnectionEvent = ConnectionEventRow(time, name, server, protocol, vyprIp, userIp, user, cause, state, fireWall, dns, duration, backoff,
    attempt, reason, message, null)

/** The time is left "unset" (Long.MIN_VALUE): ConnectionLogger fills it in when the event is logged. */
fun WireGuardVpnEvent(server: String, action: String, message: String? = null): WireGuardVpnEvent =
    WireGuardVpnEventRow(server, action, message, Long.MIN_VALUE)

private typealias ConnectionEventRow = ConnectionEvent
private typealias WireGuardVpnEventRow = WireGuardVpnEvent
