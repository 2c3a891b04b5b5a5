package com.rallerex.vypervpn.vpncontroller.control

import android.content.Context
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import app.vpn.config.VpnConfig
import app.vpn.control.VpnController
import app.vpn.control.VpnNotificationData
import app.vpn.comm.DnsFilter
import openvpn.log.OpenVpnLogListener
import app.vpn.tunnel.ObfuscatedTunnel
import app.vpn.marker.Marker
import app.vpn.tunnel2.WireGuardManager
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogicVpn
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

class Vpn4xControllerImpl(
    private val mContext: Context,
    operator: DnsFilter,
    info: VpnController.ConnectionInfo2,
    openVpnLogger: OpenVpnLogListener,
    wireGuardLogger: Marker,
    config: VpnConfig,
    vyprPreferences: VyprPreferences,
    listener: VpnControllerEventListener
){

    /**
     * The list holds only the constructor's listener, and businessLogic casts that entry.
     */
    @JvmField val listeners: List<VpnControllerEventListener> = arrayListOf(listener)
    private val openVpnManager = VpnController(mContext, this, operator, info, openVpnLogger, config)
    /**
     * The lazy delegate builds the WireGuardManager on first access, and hasActiveTunnels also
     * counts as an access.
     */
    val wireGuardCore by lazy {
        WireGuardManager(mContext, vyprPreferences, listener, operator, wireGuardLogger)
    }

    fun startOpenVpn(n: VpnNotificationData) {
        val wm = openVpnManager
        val err = VpnControllerEventListener.VpnEvent.ERR_OPENVPN_ENV_INIT
        val msg = DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD
        wm.setNotification(n)

        var remote: String

        if (n.mtu == 1) {
            remote = "127.0.0.1 8888"
            try {
                // Any proxy that is already running is stopped before a new one is created.
                if (wm.isProxyRunning && wm.proxyServer != null) {
                    wm.proxyServer!!.stop()
                }

                // wait for the proxy to stop running
                while (wm.isProxyRunning) {
                    // Polls every 10 ms until isProxyRunning becomes false, and an interrupt is
                    // only logged without ending the loop.
                    try {
                        timber.log.Timber.d("wait for proxy stop")
                        Thread.sleep(10)
                    } catch (e: InterruptedException) {
                        timber.log.Timber.e(e)
                    }
                }
                wm.proxyStatus = ObfuscatedTunnel.CloseListener { wm.onProxyStopped() }
                wm.proxyServer = ObfuscatedTunnel(n.host,
                                             n.port,
                                             8888,
                                             wm.vpnServiceOperator,
                                             n.flags,
                                             wm.proxyStatus!!)
                // The proxy runs on its own thread, and isProxyRunning is set only after that
                // thread has started.
                wm.worker = Thread(wm.proxyServer)
                wm.worker!!.start()
                wm.isProxyRunning = true
            } catch (e: UnknownHostException) {
                // After this exception is logged, startup continues with remote still set to the
                // local address.
                timber.log.Timber.d("Error initializing chameleon proxy")
            }

        } else {
            // For example, host "h" and port 443 give the remote "h 443".
            remote = n.host + " " + n.port
        }


        // We are connecting now, so clear the stopped flag
        synchronized(wm) {
            // The flag is cleared under the monitor so that the later getStopped check and
            // isRunning see the change.
            wm.setStopped(false)
        }

        // Wait for our VpnServiceOperator to become available before communicating with it
        // by waiting on wm
        val opSrvAvail = synchronized(wm) {
            try {
                // The while loop re-checks after every wakeup, including spurious ones, and wait
                // releases the monitor while it is blocked.
                while(wm.vpnServiceOperator == null)
                    (wm as java.lang.Object).wait()
                val serviceOperator = wm.vpnServiceOperator!!
                // An operator that already has a controller keeps it.
                if (serviceOperator.controller == null) {
                    serviceOperator.controller = wm
                }
                true
            } catch (e: InterruptedException) {
                timber.log.Timber.e(e)
                false
            }
        }

        // An interrupt during the wait is reported as ERR_OPENVPN_ENV_INIT and ends startup.
        if(!opSrvAvail) {
            wm.notifyListeners(err,
                    arrayOf("VpnServiceOperator failed to become available during waitForService()" ),
                    DebugMessage(msg, "Could not start service", "OpenVpnManager", "", ""))
            return
        }

        try {
            // A false result reports ERR_OPENVPN_ENV_INIT, while an SSLHandshakeException reports
            // ERR_SSL with the exception text, and both cases return.
            if( !wm.installDaemons()) {
                wm.notifyListeners(err,
                        arrayOf("Downloading VPN binaries failed, not due to SSLException" ),
                        DebugMessage(msg, "Could not start demon", "OpenVpnManager", "", ""))
                return
            }
        } catch (e: SSLHandshakeException) {
            wm.notifyListeners(VpnControllerEventListener.VpnEvent.ERR_SSL,
                    null,
                    DebugMessage(msg,
                            "SSLHandshake error while waiting for demon",
                            "OpenVpnManager",
                            e.toString(),
                            e.message ?: ""))
            return
        }

        try {
            // Stopped is checked again because a stop may have been requested during the waits
            // above, and in that case nothing is started and no event is sent.
            if(!synchronized(wm) { wm.getStopped() }) {
                wm.configWriter.writeConfig(remote, n.username, n.silent, n.ticker)
                // The daemon is started with android.conf from the context's cache directory.
                val process = wm.daemonInstaller.start(File(wm.configWriter.vpnManager.context.cacheDir.absolutePath + "/android.conf"))
                wm.channel.attachProcess(process)
            }
        } catch (e: IOException) {
            // An IOException from either writing the config or starting the daemon is reported and
            // logged, and then the method returns normally.
            wm.notifyListeners(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_START,
                    null,
                    DebugMessage(msg,
                            "Error while preparing configuration file or starting comm thread",
                            "OpenVpnManager",
                            e.toString(),
                            e.message ?: ""))
            timber.log.Timber.e(e)
        }

    }


    fun notifyListeners(s: String?) {
        for (listener in listeners)
            // A null message throws NullPointerException before any listener is called.
            listener.onMessage(s!!)
    }






    fun hasActiveTunnels(): Boolean {
        // True when lastUsed is set. Otherwise the result of getNow(null) must be non-empty, and null or
        // an exception counts as no tunnels.
        return wireGuardCore.tunnelManager?.lastUsed?.let { true } ?:
                (try {
                    wireGuardCore.tunnelManager?.tunnelsFuture?.getNow(null)
                } catch (e: Exception) {
                    null
                }).isNullOrEmpty().not()
    }

    // What the business logic reaches through this controller.

    /**
     * The OpenVPN side: the daemon, its management channel and the VPN services.
     */
    val vpnServiceHelper: VpnController
        get() = openVpnManager

    /**
     * This throws ClassCastException if the first listener is not a BusinessLogicVpn.
     */
    val businessLogic: BusinessLogicVpn
        get() = listeners.first() as BusinessLogicVpn

    fun wireGuardBackend(): WireGuardManager = wireGuardCore

    fun onMessage(line: String?) = notifyListeners(line)

    /**
     * Whether the OpenVPN side is started and not told to stop.
     */
    fun isRunning(): Boolean = !synchronized(openVpnManager) { openVpnManager.stopped }

    /**
     * The check short-circuits, so while OpenVPN is running the WireGuardManager is neither
     * touched nor created.
     */
    fun isControllerActive(): Boolean = isRunning() || hasActiveTunnels()
}
