package com.rallerex.vyprvpn.repository.repositories

import android.app.Application
import app.database.dao.ServerDao
import vpn.wireguard.session.WireGuardSession
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.google.gson.Gson
import timber.log.Timber
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ServersRepository(
    application: Application,
    private val preferences: VyprPreferences,
    private val networkRepository: NetworkRepository
) {
    /**
     * Server dao accessor, created lazily on first access.
     */
    private val serverDao: ServerDao by lazy { VyprDatabase.getInstance(application).serverDao() }

    /**
     * Holds a weak reference to gson so the same instance can be re-used.
     */
    private var gsonRef: WeakReference<Gson>? = null

    /**
     * A new Gson is created only when none was set yet or the previous one was garbage collected.
     */
    private fun getGsonRef(): WeakReference<Gson>? {
        if (gsonRef?.get() == null) {
            gsonRef = WeakReference(Gson())
        }
        return gsonRef
    }

    /**
     * Returns a Gson held strongly by the caller for the duration of its use.
     */
    private fun gson(): Gson {
        return gsonRef?.get() ?: Gson().also { gsonRef = WeakReference(it) }
    }

    /**
     * Insert and delete servers
     */
    suspend fun insertServers(servers: List<Server>) {
        // The old names are read before the save, so the delete step gets the set that existed
        // beforehand. join() makes the caller wait for all three steps.
        GlobalScope.launch {
            val serverNames = serverDao.getServerNames()
            serverDao.saveServers(servers)
            serverDao.deleteServers(serverNames)
        }.join()
    }

    /** Drops the stored server list, as a log-out does. */
    fun purge() {
        serverDao.clearServers()
    }

    fun setAsFavorite(hostName: String, asFavorite: Boolean) {
        // The caller does not wait for the flag update to finish.
        GlobalScope.launch {
            serverDao.updateServerFlag(hostName, asFavorite)
        }
    }

    fun getCurrentServer(): Server? {
        return preferences.getString(
            VyprPreferences.Key.CURRENT_VPN_SERVER
        ).let {
            serverDao.getServer(it)
        }
    }

    /**
     * The fastest server: of the servers offering the protocol, the one whose ping came back
     * soonest (each pinged once, all at the same moment); null when none answered.
     */
    fun getFastestServer(protocol: Int): Server? {
        val servers = serverDao.getServers().filter { it.supportsProtocol(protocol) }
        if (servers.isEmpty()) return null
        val barrier = java.util.concurrent.CyclicBarrier(servers.size)
        val executor = java.util.concurrent.Executors.newFixedThreadPool(servers.size)
        try {
            return executor.invokeAll(servers.map { app.common.ServerPingTask(it, barrier) })
                .mapNotNull { it.get() as app.common.ServerPingTask? }.minByOrNull { it.pingTime }?.server
        } finally {
            executor.shutdown()
        }
    }

    fun clearWireguardConnection() {
        preferences.putString(VyprPreferences.Key.WIREGUARD_CONNECTION, "")
        preferences.hasKey(VyprPreferences.Key.WIREGUARD_CONNECTION)
    }

    fun setWireguardConnection(session: WireGuardSession?) {
        // The session is stored as JSON and read back by getWireguardConnection.
        preferences.putString(VyprPreferences.Key.WIREGUARD_CONNECTION, gson().toJson(session))
    }

    fun getWireguardConnection(): WireGuardSession? {
        val tunnelData = preferences.getString(VyprPreferences.Key.WIREGUARD_CONNECTION)
        // An empty value means cleared or never set. Malformed JSON is logged and also yields null
        // instead of throwing.
        return if (tunnelData.isEmpty()) {
            null
        } else {
            try {
                gson().fromJson(tunnelData, WireGuardSession::class.java)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }
}
