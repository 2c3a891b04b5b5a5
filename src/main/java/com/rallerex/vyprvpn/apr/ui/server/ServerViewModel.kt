/*
 * Turns the stored server list into the rows of a server-selection list and measures each server's
 * latency. Three LiveData sources feed serverItems: the database's observed servers, the chosen
 * sort and the search text. Each one re-runs sortServers, which builds the full row list off the
 * main thread and posts it. On the first non-empty server list, local blocking is switched off and
 * every server is pinged with the system ping command in parallel IO coroutines. After the last
 * ping the saved kill-switch and block-malicious-sites settings are restored, and the list is
 * re-sorted when sorting by speed.
 */
package com.rallerex.vyprvpn.apr.ui.server

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.common.Resource
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.adapter.ServerAdapter
import com.rallerex.vyprvpn.apr.common.AccountManager
import com.rallerex.vyprvpn.apr.common.Status
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import shared.util.base.core.ext.getPing
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The application context is used for string resources and for opening the database directly.
 */
class ServerViewModel(
    application: Application,
    val serversRepository: ServersRepository,
    val vyprPreferences: VyprPreferences,
    val accountManager: AccountManager
) : AndroidViewModel(application) {

    val preferences: VyprPreferences get() = vyprPreferences

    /**
     * Every update carries a complete, freshly built row list posted with postValue, so observers
     * only ever see whole lists.
     */
    val serverItems: MediatorLiveData<Resource<List<ServerAdapter.ServerItem>>> = MediatorLiveData()
    val sortSelection: MutableLiveData<Server.Sort> = MutableLiveData()
    /**
     * Set true only when the saved sort is speed and no ping round has finished yet; set false by
     * postValue when a round finishes.
     */
    val pingInProgress: MutableLiveData<Boolean> = MutableLiveData()
    val searchInput: MutableLiveData<String> = MutableLiveData()
    var currentSort: Server.Sort = Server.Sort.COUNTRY
    /**
     * Null until the first database emission; a null or empty value is what marks the next
     * non-empty emission as an initial load.
     */
    var servers: List<Server>? = null
    val pingResult: MutableLiveData<Resource<Pair<String, Int>>> = MutableLiveData()
    /**
     * Maps hostname to latency in whole milliseconds, with -1 for a failed ping that had no
     * earlier value. It reuses the map held by pingCache while that is still reachable, so an
     * earlier instance's latencies show until new pings replace them. It is synchronized because
     * many IO coroutines write to it at once.
     */
    val pingValues: MutableMap<String, Int> by lazy {
        pingCache?.get() ?: Collections.synchronizedMap(LinkedHashMap())
    }
    /**
     * These two snapshots are taken again just before blocking is switched off, so
     * restoreVpnSettings writes back the state from before the ping round.
     */
    var killSwitchWasEnabled: Boolean = vyprPreferences.isKillSwitchTurnedOn()
    var bmsWasEnabled: Boolean = vyprPreferences.isBlockMaliciousSitesTurnedOn()
    /**
     * Incremented once per round, by the coroutine that finishes the round's last ping.
     */
    var completedPings: Int = 0
    /**
     * Volatile because it is set in the main-thread observer, cleared in an IO coroutine and read
     * in onCleared; it is true from when blocking is switched off until the round ends.
     */
    @Volatile
    private var vpnRestorePending: Boolean = false
    var searchQuery: String = ""

    init {
        // source #1 - server list
        serverItems.addSource(VyprDatabase.getInstance(application).serverDao().observeServers()) {
            // Computed before servers is replaced, so only an emission that follows a null or
            // empty list starts pinging; later database updates only re-sort.
            val isInitialLoad = servers.isNullOrEmpty()
            servers = it
            sortServers()
            // Local copy, so the list being pinged and the size compared against stay fixed even
            // if a later emission replaces the property.
            val servers = this.servers
            if (isInitialLoad && !servers.isNullOrEmpty()) {
                timber.log.Timber.d("MEDIATORTEST: Starting ping")
                // loadSortPreference also posts the saved sort to sortSelection, which feeds
                // source #2 and may cause another sort.
                if (loadSortPreference() == Server.Sort.SPEED && completedPings == 0) {
                    pingInProgress.value = true
                }
                timber.log.Timber.d("MEDIATORTEST: Temporarily disabling local VPN")
                killSwitchWasEnabled = vyprPreferences.isKillSwitchTurnedOn()
                bmsWasEnabled = vyprPreferences.isBlockMaliciousSitesTurnedOn()
                // Blocking stays off for the whole ping round; vpnRestorePending lets onCleared
                // turn it back on if the ViewModel is cleared first.
                VpnApplication.getInstance().businessLogic.connectionController.deactivateBlocking()
                vpnRestorePending = true
                val protocolType = vyprPreferences.getProtocolType()
                // Shared by all ping coroutines; only the coroutine whose increment reaches
                // servers.size runs the completion block.
                val pingsComplete = AtomicInteger()
                servers.forEach { server ->
                    viewModelScope.launch(Dispatchers.IO) {
                        // The value of getPing(protocolType) is what getPingLatency puts into the
                        // ping command and its output pattern.
                        val pingLine = server.getPing(protocolType)

                        val originalPing = getPingLatency(pingLine, server.name)
                        // toInt truncates, so 23.7 ms is stored as 23, and a failure of -1.0
                        // becomes -1.
                        var latency = originalPing.toInt()
                        // A failed ping keeps the earlier value for that hostname: a cached 40
                        // stays 40, while a host with no earlier value is stored as -1.
                        if (originalPing == -1.0) {
                            val oldLatency = pingValues[server.hostname]
                            if (oldLatency != null) {
                                latency = oldLatency
                            }
                        }
                        timber.log.Timber.d("MEDIATORTEST: Ping complete for ${server.name} = $latency, original is $originalPing")

                        pingValues[server.hostname] = latency
                        // A child coroutine on Main, because setting value needs the main thread;
                        // each finished ping is reported on its own.
                        launch(Dispatchers.Main) {
                            pingResult.value = Resource(Status.SUCCESS, Pair(server.hostname, latency), null, null)
                        }
                        if (pingsComplete.incrementAndGet() >= servers.size) {
                            ++completedPings
                            vpnRestorePending = false
                            restoreVpnSettings()
                            // Only the speed layout reads pingValues, so the other sorts need no
                            // rebuild here.
                            if (currentSort == Server.Sort.SPEED) {
                                sortServers()
                            }
                            pingInProgress.postValue(false)
                            // The cached map lives on for a later instance only while something
                            // else still holds it strongly.
                            pingCache = WeakReference(pingValues)
                        }
                    }
                }
            }
        }

        // source #2 - sort selection
        serverItems.addSource(sortSelection) {
            // Repeats of the current sort are ignored; for example, loadSortPreference posting the
            // sort that is already current does nothing.
            if (currentSort != it) {
                currentSort = it
                sortServers()
            }
        }

        // source #3 - search text
        serverItems.addSource(searchInput) {
            // An unchanged query is ignored; an empty query turns the filter off.
            if (searchQuery != it) {
                searchQuery = it
                sortServers()
            }
        }

        // load the server list if needed
        if (!accountManager.isAccountReady) {
            viewModelScope.launch(Dispatchers.IO) {
                val temp = VyprDatabase.getInstance(getApplication()).serverDao().getServers()
                if (!temp.isNullOrEmpty()) {
                    serversRepository.insertServers(temp)
                }
            }
        }
    }

    /**
     * Returns at once when there are no servers. Otherwise it builds the rows on the Default
     * dispatcher and posts one list. A non-empty search overrides every sort.
     */
    fun sortServers() {
        val currentServers = servers
        if (currentServers.isNullOrEmpty()) {
            return
        }
        val TYPE_HEADER = ServerAdapter.Type.HEADER
        val TYPE_SEARCH = ServerAdapter.Type.SEARCH
        val TYPE_FASTEST_SERVER = ServerAdapter.Type.FASTEST_SERVER
        viewModelScope.launch(Dispatchers.Default) {
            timber.log.Timber.d("MEDIATORTEST: Sorting servers")
            val protocolType = vyprPreferences.getProtocolType()
            // Case-insensitive substring match on the name, keeping stored order; for example "ne"
            // matches both "Netherlands" and "Venezuela". A NO_RESULT row follows the search
            // header when nothing matches.
            if (searchQuery.isNotEmpty()) {
                val query = searchQuery.lowercase(Locale.getDefault())
                // Reads the servers property again rather than currentServers, so a newer emission
                // is used if one arrived.
                val filtered = servers?.asSequence()?.filter {
                    it.name.lowercase(Locale.getDefault()).contains(query)
                }?.toCollection(ArrayList())
                val list = arrayListOf<ServerAdapter.ServerItem>(
                    ServerAdapter.ServerItem(
                        TYPE_SEARCH,
                        getApplication<Application>().getString(R.string.serverselect_filtered_servers)
                    )
                )
                if (filtered.isNullOrEmpty()) {
                    list.add(ServerAdapter.ServerItem(ServerAdapter.Type.NO_RESULT))
                } else {
                    list.addAll(filtered.map { server ->
                        server.toServerItem(protocolType)
                    })
                }
                serverItems.postValue(Resource(Status.SUCCESS, list, null, null))
                return@launch
            }
            // The branch is chosen by the ordinal of currentSort.
            when (currentSort.ordinal) {
                1 -> { // sort by country
                    // Favorites get their own section sorted by name and are left out of the main
                    // section.
                    val favoriteItems = buildFavoriteItems(currentServers, protocolType)
                    val list = arrayListOf(
                        ServerAdapter.ServerItem(TYPE_SEARCH, getApplication<Application>().getString(R.string.serverselect_favorites)),
                        ServerAdapter.ServerItem(TYPE_FASTEST_SERVER, getApplication<Application>().getString(R.string.fastestserver_fastest_server))
                    ).apply {
                        addAll(favoriteItems.sortedBy { it.name })
                        add(
                            ServerAdapter.ServerItem(
                                TYPE_HEADER,
                                getApplication<Application>().getString(R.string.serverselect_servers),
                                secondaryText = getApplication<Application>().getString(R.string.sorted_by_country)
                            )
                        )
                        addAll(currentServers.filter { !it.favorite }.sortedBy { it.name }.map { server ->
                            server.toServerItem(protocolType)
                        })
                    }
                    serverItems.postValue(Resource(Status.SUCCESS, list, null, null))
                }
                0 -> { // sort by region
                    val favoriteItems = buildFavoriteItems(currentServers, protocolType)
                    val list = arrayListOf(
                        ServerAdapter.ServerItem(TYPE_SEARCH, getApplication<Application>().getString(R.string.serverselect_favorites)),
                        ServerAdapter.ServerItem(TYPE_FASTEST_SERVER, getApplication<Application>().getString(R.string.fastestserver_fastest_server))
                    ).apply {
                        addAll(favoriteItems.sortedBy { it.name })
                        // The region grouping depends on this sort: a header is added each time
                        // the region changes, and only the first carries the secondary text. For
                        // example, regions [Asia, Asia, Europe] become header Asia, two rows,
                        // header Europe, one row.
                        val serverList = currentServers.filter { !it.favorite }.sortedBy { it.region }
                        if (serverList.isNotEmpty()) {
                            var currentHeader = serverList[0].region
                            add(
                                ServerAdapter.ServerItem(
                                    TYPE_HEADER,
                                    currentHeader,
                                    secondaryText = getApplication<Application>().getString(R.string.sorted_by_region)
                                )
                            )
                            for (nextServer in serverList) {
                                if (nextServer.region != currentHeader) {
                                    currentHeader = nextServer.region
                                    add(ServerAdapter.ServerItem(TYPE_HEADER, currentHeader))
                                }
                                add(nextServer.toServerItem(protocolType))
                            }
                        }
                    }
                    serverItems.postValue(Resource(Status.SUCCESS, list, null, null))
                }
                else -> { // sort by speed
                    val list = arrayListOf(
                        ServerAdapter.ServerItem(TYPE_SEARCH, getApplication<Application>().getString(R.string.serverselect_favorites)),
                        ServerAdapter.ServerItem(TYPE_FASTEST_SERVER, getApplication<Application>().getString(R.string.fastestserver_fastest_server))
                    ).apply {
                        // A missing or negative latency sorts as Int.MAX_VALUE, so unmeasured
                        // servers go last. For example, pings a=50, b=-1, c=20 give c, a, b. Both
                        // sections are filtered from this one sorted list, so each stays in
                        // latency order.
                        val serverList = currentServers.map { it.toServerItem(protocolType) }
                            .sortedBy { pingValues[it.serverHost]?.takeIf { ping -> ping >= 0 } ?: Int.MAX_VALUE }
                        addAll(serverList.filter { it.favorite })
                        add(
                            ServerAdapter.ServerItem(
                                TYPE_HEADER,
                                getApplication<Application>().getString(R.string.serverselect_servers),
                                secondaryText = getApplication<Application>().getString(R.string.sorted_by_speed)
                            )
                        )
                        addAll(serverList.filter { !it.favorite })
                    }
                    serverItems.postValue(Resource(Status.SUCCESS, list, null, null))
                }
            } // when
        } // viewModelScope
    } // sortServers

    /**
     * Returns the favorite servers as rows in input order, or an empty list when there are none.
     */
    fun buildFavoriteItems(list: List<Server>, protocolType: Int): List<ServerAdapter.ServerItem> {
        return arrayListOf<ServerAdapter.ServerItem>().apply {
            val favoriteServers = list.asSequence()
                .filter { it.favorite }
                .toCollection(ArrayList<Server>())
            if (favoriteServers.isNotEmpty()) {
                addAll(favoriteServers.map { server -> server.toServerItem(protocolType) })
            }
        }
    }

    // builds the list row for a single server
    fun Server.toServerItem(protocolType: Int): ServerAdapter.ServerItem {
        return ServerAdapter.ServerItem(
            ServerAdapter.Type.SERVER,
            name,
            flagUrl,
            favorite,
            hostname,
            null,
            getPing(protocolType),
            rank,
            hasOpenVpn,
            hasWireGuard,
            hasChameleon,
            hasChameleon2
        )
    }

    /**
     * Runs one ping, waits up to four seconds and parses the reply. Returns -1.0 on timeout,
     * non-zero exit, no matching line, IOException or interruption. readLine blocks, so callers
     * run it on the IO dispatcher.
     */
    suspend fun getPingLatency(ip: String, sid: String): Double {
        // The time group needs a fractional part, so a reply such as "time=12 ms" does not match
        // and gives -1.0.
        val pingStr = "\\d+ bytes from " + ip + ": icmp_seq=\\d+ ttl=\\d+ time=(\\d+.\\d+) ms"

        var process: Process? = null
        try {
            val ping = Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", ip))
            process = ping

            // timeout unsuccessful after 4 seconds
            waitForProcess(ping, 4000L, TimeUnit.MILLISECONDS)

            // exitValue throws while the process is still running after the wait, so a timed-out
            // ping becomes -5 and counts as failed.
            val exitValue = try {
                ping.exitValue()
            } catch (e: Exception) {
                -5
            }

            var latency = -1.0
            if (exitValue == 0) { // successful
                val stdInput = BufferedReader(InputStreamReader(ping.inputStream))
                var s = stdInput.readLine()

                // TextUtils.isEmpty also treats a null line as empty, so reading stops at end of
                // stream or at the first blank line. The first matching line wins.
                while (!TextUtils.isEmpty(s)) {
                    val m = Pattern.compile(pingStr).matcher(s)
                    if (m.matches()) {
                        // matched pattern, grab the latency from matcher
                        latency = parsePingTime(m, sid)
                        break
                    }
                    s = stdInput.readLine()
                }

                stdInput.close()
            }
            return latency
        } catch (e: IOException) {
            timber.log.Timber.e(e, "serversort: PingLine error: $sid - ${e.message}")
        } catch (e: InterruptedException) {
            timber.log.Timber.e(e, "serversort: PingLine error interrupt $sid: $e.message")
        } finally {
            // Runs on every path, so a ping still running after the timeout is killed.
            process?.destroy()
        }

        return -1.0
    }

    /**
     * Group 1 is the time text: "23.4" gives 23.4, while "3600.0" and "0.0" both give -1.0.
     */
    fun parsePingTime(m: Matcher, sid: String): Double {
        var latency = java.lang.Double.parseDouble(m.group(1))
        timber.log.Timber.d("serversort: PingLine matched - $sid - $latency")

        if (latency > 3500 || latency == 0.0) { // more than 3.5 seconds or failed ping
            timber.log.Timber.d("serversort: PingLine timeout - $sid")
            latency = -1.0
        }

        return latency
    }

    /**
     * Polls exitValue, which throws while the process runs, and suspends between polls with delay
     * for the remaining time plus one millisecond, capped at 100 ms. A 4000 ms limit means about
     * 40 polls. Returns true once the process exits and false at the deadline; getPingLatency
     * ignores the result.
     */
    suspend fun waitForProcess(process: Process, timeout: Long, unit: TimeUnit): Boolean {
        val startTime = System.nanoTime()
        var rem = unit.toNanos(timeout)

        do {
            try {
                process.exitValue()
                return true
            } catch (ex: IllegalThreadStateException) {
                if (rem > 0) {
                    val sleepMillis = Math.min(TimeUnit.NANOSECONDS.toMillis(rem) + 1, 100L)
                    delay(sleepMillis)
                }
            }
            rem = unit.toNanos(timeout) - (System.nanoTime() - startTime)
        } while (rem > 0)
        return false
    }

    /**
     * Writes both saved flags back. If both were on, only the kill switch is activated, since that
     * check comes first.
     */
    fun restoreVpnSettings() {
        vyprPreferences.setKillSwitchTurnedOn(killSwitchWasEnabled)
        vyprPreferences.setBlockMaliciousSitesTurnedOn(bmsWasEnabled)
        if (killSwitchWasEnabled) {
            timber.log.Timber.d("MEDIATORTEST: Enabling KS")
            VpnApplication.getInstance().businessLogic.connectionController.activateKillSwitch()
        } else if (bmsWasEnabled) {
            timber.log.Timber.d("MEDIATORTEST: Enabling BMS")
            VpnApplication.getInstance().businessLogic.connectionController.activateCbIfSupported()
        }
    }

    /**
     * Cancelling first stops the ping coroutines, so the completion block that would restore the
     * settings may never run; a pending restore is done here.
     */
    override fun onCleared() {
        viewModelScope.cancel()
        if (vpnRestorePending) {
            restoreVpnSettings()
        }
    }

    /**
     * An unknown stored code falls back to COUNTRY. The sort reaches sortSelection later through
     * postValue, while the return value is available at once.
     */
    fun loadSortPreference(): Server.Sort {
        val pref = vyprPreferences.getInt(
            VyprPreferences.Key.SERVER_SORT,
            Server.Sort.COUNTRY.code
        )
        val sort = Server.Sort.byCode[pref] ?: Server.Sort.COUNTRY
        sortSelection.postValue(sort)
        return sort
    }

    companion object {
        /**
         * Shared by every instance; the map is kept only through the weak reference.
         */
        var pingCache: WeakReference<MutableMap<String, Int>>? = null
    }
}
