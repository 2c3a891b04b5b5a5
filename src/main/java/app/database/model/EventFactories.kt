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
    message: String? = null,
    port: String? = null
) : ConnectionEvent = ConnectionEventRow(time, name, server, protocol, vyprIp, userIp, user, cause, state, fireWall, dns, duration, backoff,
    attempt, reason, message, port)

/** time Long.MIN_VALUE is "unset": ConnectionLogger fills it in when the event is logged. */
fun WireGuardVpnEvent(server: String, action: String, message: String? = null, time: Long = Long.MIN_VALUE): WireGuardVpnEvent =
    WireGuardVpnEventRow(server, action, message, time)

private typealias ConnectionEventRow = ConnectionEvent
private typealias WireGuardVpnEventRow = WireGuardVpnEvent
