/*
 * Drives the kill switch and content blocking through VpnHost, whose engine builds tun interfaces
 * through ShadowVpnServiceBuilder. Each test waits for the connection state and then checks the
 * established interfaces and the stored preferences.
 */
package com.rallerex.vyprvpn.apr.service.businesslogic

import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import testing.EngineTestRunner
import testing.ShadowVpnServiceBuilder
import testing.VpnHost
import testing.waitFor

/** Kill switch and content blocking through the engine's local VPN. */
@RunWith(EngineTestRunner::class)
@Config(shadows = [ShadowVpnServiceBuilder::class])
class BlockingEngineTest {
    private val host = VpnHost()

    @After
    fun close() = host.close()

    @Test
    fun killSwitchBlackHolesTrafficUntilTurnedOff() {
        host.preferences.setKillSwitchTurnedOn(true)
        host.controller.activateKillSwitch()
        waitFor { host.state == ConnectionState.KS_ACTIVE }
        val tun = ShadowVpnServiceBuilder.established.last()
        assertEquals("Kill Switch", tun.session)
        assertTrue(tun.routes.any { it.startsWith("0.0.0.0/0") })
        assertNotNull(host.app.businessLogic.businessLogicVpn.openVpnManager.vpnServiceHelper.localVpnServiceOperator.tunInterface)

        host.controller.deactivateBlocking()
        waitFor { host.state == ConnectionState.DISCONNECTED }
        assertNull(host.app.businessLogic.businessLogicVpn.openVpnManager.vpnServiceHelper.localVpnServiceOperator.tunInterface)
    }

    @Test
    fun contentBlockingLeavesTheUntrustedWifiSettingAlone() {
        host.preferences.setKillSwitchTurnedOn(true)
        host.preferences.putBoolean(Key.PUBLIC_WIFI_TURNED_ON, false)
        // Content blocking is started directly by a state machine event while the kill switch is
        // on and the public Wi-Fi preference is off; reaching CB_ACTIVE must not turn that
        // preference on.
        host.stateMachine.sendStateEvent(StateMachine.StateEvent.CB_ACTIVATE, false, null)
        waitFor { host.state == ConnectionState.CB_ACTIVE }
        assertFalse(host.preferences.isPublicWifiTurnedOn())
    }
}
