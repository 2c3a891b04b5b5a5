/*
 * Each function is a suspend wrapper. It passes its own continuation to the VyprApiService method
 * of the same name and returns what that method returns. That is either the result at once, or the
 * suspension marker; with the marker, the coroutine resumes when the continuation is completed.
 * Because the continuation is uninterceptable, the resume happens on the completing thread, not
 * through the caller's dispatcher.
 */
package com.rallerex.vyprvpn.repository.api

import com.rallerex.vyprvpn.repository.apimodel.VersionsFile
import com.rallerex.vyprvpn.repository.apimodel.Vpn
import com.rallerex.vyprvpn.repository.apimodel.WireGuardConnectionRequest
import com.rallerex.vyprvpn.repository.apimodel.WireGuardConnectionResponse
import retrofit2.Response
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/*
 * VyprApiService declares its suspending calls in their compiled (Java) form, with the Continuation
 * as the last parameter, which Retrofit runs as suspend functions. These give Kotlin callers the
 * suspend form.
 */

suspend fun VyprApiService.locationsUnauthenticated(): Vpn =
    suspendCoroutineUninterceptedOrReturn { locationsUnauthenticated(it) }

/**
 * Response<Any> leaves the status code for the caller to read, instead of a decoded body.
 */
suspend fun VyprApiService.checkWireGuardConnection(connectionId: String): Response<Any> =
    suspendCoroutineUninterceptedOrReturn { checkWireGuardConnection(connectionId, it) }

/**
 * Here hub comes before connectionId, whereas removeWireGuardConnection takes it after; each order
 * matches the service method it calls.
 */
suspend fun VyprApiService.checkWireGuardConnection(hub: String, connectionId: String): Response<Any> =
    suspendCoroutineUninterceptedOrReturn { checkWireGuardConnection(hub, connectionId, it) }

suspend fun VyprApiService.removeWireGuardConnection(connectionId: String): Response<Any> =
    suspendCoroutineUninterceptedOrReturn { removeWireGuardConnection(connectionId, it) }

suspend fun VyprApiService.removeWireGuardConnection(connectionId: String, hub: String): Response<Any> =
    suspendCoroutineUninterceptedOrReturn { removeWireGuardConnection(connectionId, hub, it) }

suspend fun VyprApiService.registerWireGuardConnection(request: WireGuardConnectionRequest): WireGuardConnectionResponse =
    suspendCoroutineUninterceptedOrReturn { registerWireGuardConnection(request, it) }

suspend fun VyprApiService.registerWireGuardConnection(request: WireGuardConnectionRequest, hub: String): WireGuardConnectionResponse =
    suspendCoroutineUninterceptedOrReturn { registerWireGuardConnection(request, hub, it) }

suspend fun VyprApiService.getVersionsFile(): VersionsFile =
    suspendCoroutineUninterceptedOrReturn { getVersionsFile(it) }
