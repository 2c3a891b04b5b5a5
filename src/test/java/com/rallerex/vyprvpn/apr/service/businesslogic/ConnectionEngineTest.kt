/*
 * Connects and disconnects through VpnHost over protocols 5, 2 and 1, and checks states, what the
 * local API and daemon sides received, and the routes of the established tun interface. Further
 * tests cover refused credentials, a silent daemon with backoff, automatic port choice and
 * troubleshooting across protocols.
 */
package com.rallerex.vyprvpn.apr.service.businesslogic

import app.vpn.reaction.NeedOkReaction
import com.rallerex.vyprvpn.apr.common.AppConstants.AutoconnectEvent
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.common.states.ConnectionSubState
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import openvpndaemon.OpenVpnDaemonStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import testing.EngineTestRunner
import testing.ShadowProtectingVpnService
import testing.ShadowVpnServiceBuilder
import testing.VpnHost
import testing.waitFor

/** Connecting and disconnecting through the engine, over each protocol, against the stand-ins. */
@RunWith(EngineTestRunner::class)
@Config(shadows = [ShadowVpnServiceBuilder::class, ShadowProtectingVpnService::class])
class ConnectionEngineTest {
    private val host = VpnHost()

    @After
    fun close() {
        // pingRestartMillis is shared between tests, and one test lowers it to 1500; without this
        // reset, later tests would inherit that value.
        OpenVpnDaemonStandIn.pingRestartMillis = 3000
        host.close()
    }

    @Test
    fun wireGuardRegistersAKeyConnectsAndDisconnects() {
        assertEquals(ConnectionState.CONNECTED, host.connect(5))
        // Connecting with protocol 5 registers exactly one WireGuard peer with the local API.
        assertEquals(1, host.api.wireGuardPeers.size)
        // a manual connect is no reconnect
        assertEquals(ConnectionSubState.NONE, host.app.globalStateManager.connectionState.value.subState)
        // all traffic is routed into the tunnel, not only the DNS servers
        assertTrue(ShadowVpnServiceBuilder.established.last().routes.any { it.startsWith("0.0.0.0/0") })

        assertEquals(ConnectionState.DISCONNECTED, host.disconnect())
        // The test waits for the peer to be removed rather than asserting it at once.
        waitFor { host.api.wireGuardPeers.isEmpty() }
        // the tunnel and its stored config went with the disconnect, so a second connect works
        assertEquals(ConnectionState.CONNECTED, host.connect(5))
    }

    @Test
    fun openVpnConnectsWithTheAccountsCredentialsAndDisconnects() {
        assertEquals(ConnectionState.CONNECTED, host.connect(2))
        // The daemon side must have received an AUTH line built from the account's email and
        // password in exactly this form.
        assertTrue(host.openVpn.received.contains("AUTH ${host.account.email}|aae ${host.account.password}"))
        assertEquals(ConnectionState.DISCONNECTED, host.disconnect())
        // the daemon's IPv6 values keep their colons
        assertEquals(listOf("2001:db8::2", "64"), NeedOkReaction(null, "", null).parseParams("ok MSG:2001:db8::2 64").toList())
    }

    @Test
    fun obfuscatedProtocolConnectsThroughTheProxyAndDisconnects() {
        assertEquals(ConnectionState.CONNECTED, host.connect(1))
        // the obfuscating server could read the daemon's credentials
        assertTrue(host.chameleon.received.any { it.startsWith("AUTH ") })
        assertEquals(ConnectionState.DISCONNECTED, host.disconnect())
    }

    @Test
    fun refusedCredentialsEndInDisconnected() {
        // A predicate that refuses every email and password pair makes the daemon side reject the
        // login.
        host.openVpn.accounts = java.util.function.BiPredicate { _, _ -> false }
        assertEquals(ConnectionState.DISCONNECTED, host.connect(2))
        assertTrue(host.openVpn.received.any { it.startsWith("AUTH ") })
    }

    @Test
    fun lostConnectionReconnectsAfterABackoff() {
        assertEquals(ConnectionState.CONNECTED, host.connect(2))
        // A shorter ping restart plus a silent daemon lets the connection drop; the first backoff
        // then counts one attempt with a 2000 ms delay.
        OpenVpnDaemonStandIn.pingRestartMillis = 1500
        host.openVpn.silent = true
        // auto reconnect waits for the first backoff delay
        waitFor(20000) { StateMachine.backoffAttempts == 1 && host.state == ConnectionState.DISCONNECTED }
        assertEquals(2000L, StateMachine.backoffDelayMs)

        host.openVpn.silent = false
        // A successful reconnect records the RECONNECT_CONNECTED substate and sets the attempt
        // count back to zero.
        host.controller.handleAutoconnectEvent(AutoconnectEvent.RECONNECT_CONNECT)
        waitFor(20000) { host.state == ConnectionState.CONNECTED }
        assertEquals(ConnectionSubState.RECONNECT_CONNECTED, host.app.globalStateManager.connectionState.value.subState)
        assertEquals(0, StateMachine.backoffAttempts)
    }

    @Test
    fun losingTheFirstConnectOnAnAutomaticPortRetriesAnotherPortOfTheRange() {
        // With the automatic port option on for protocol 2, a connect that no port answers is
        // recorded as CONNECTION_LOST, and the retry must pick a port from 1194 to 1200.
        host.preferences.putBoolean(Key.PROTOCOL_OPENVPN_256_IS_AUTO, true)
        host.preferences.setProtocol(2)
        host.controller.connect(com.rallerex.vyprvpn.apr.common.AppConstants.ConnectType.UI_IN_APP)
        // nothing answers on the range's ports: the TLS error loses the attempt
        waitFor(20000) { host.preferences.getString(Key.LAST_CONNECTION_END_REASON.keyName, "") == "CONNECTION_LOST" }
        // The state may stay in PERMISSION_PENDING for a while, so the test waits past it before
        // it expects MANUAL_CONNECTING.
        waitFor { host.state != ConnectionState.PERMISSION_PENDING }
        // the retry goes on, on a port of the protocol's range
        assertEquals(ConnectionState.MANUAL_CONNECTING, host.state)
        assertTrue(host.preferences.getInt(Key.PROTOCOL_OPENVPN_256_AUTO_PORT.keyName, 0) in 1194..1200)
    }

    @Test
    fun troubleshootingMovesToTheNextProtocol() {
        host.openVpn.silent = true
        // The queue tries protocol 2 and then 5; with the daemon silent, protocol 2 cannot
        // connect, so the connect that starts on 2 ends CONNECTED on 5 and troubleshooting is
        // over.
        host.controller.connectionListener = vpn.diagnostics.TroubleshootTaskQueue.TroubleshootQueueBuilder(false, true).add(2).add(5).build()
        host.controller.connectionListener.start()
        assertEquals(ConnectionState.CONNECTED, host.connect(2))
        assertEquals(5, host.preferences.getProtocolType())
        assertFalse(host.app.globalStateManager.isTroubleshooting())
    }
}
