/*
 * Holds the full per-app rule list from the database and publishes a filtered copy that matches
 * the current search text. Two sources feed filteredApps: the search query and the DAO stream, and
 * both lead to filterApps. It also reads the connection-per-app preference, and runs a caller's
 * action only when the VPN is active and some rule has an auto-connect or bypass setting.
 */
package com.rallerex.vyprvpn.apr.ui.cpa

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.database.model.PerAppRule
import shared.util.base.core.ext.isVpnActive
import com.rallerex.vyprvpn.apr.common.GlobalStateManager
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.databasemodel.PerApp
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class ConnectionPerAppViewModel(
    application: Application,
    val vyprPreferences: VyprPreferences,
    val perAppDao: PerAppRepository,
    val globalStateManager: GlobalStateManager
) : AndroidViewModel(application) {

    /** Complete list of apps to display */
    private var apps: List<PerAppRule>? = null

    /** Current app filter text */
    var searchText: String = ""

    /** Query string from the search EditText view */
    val searchQuery: MutableLiveData<String> = MutableLiveData()

    /** App list according to the search text */
    val filteredApps: MediatorLiveData<MutableList<PerAppRule>> = MediatorLiveData()

    init {
        // Refilters only when the text differs, so setting the empty query while searchText is
        // already empty causes no emission.
        filteredApps.addSource(searchQuery) {
            if (searchText != it) {
                searchText = it
                filterApps()
            }
        }

        filteredApps.addSource(perAppDao.perAppDao.observeAllPerApps()) { apps ->
            this.apps = apps
            filterApps()
        }

        // Requests the database instance on an IO thread; the result is discarded.
        GlobalScope.launch(Dispatchers.IO) {
            VyprDatabase.getInstance(application)
        }
    }

    /*
     * Imp
     */

    private fun filterApps() {
        val currentApps = apps ?: return

        // Filter by app name
        val locale = Locale.getDefault()
        // Both sides are lowercased in the default locale, so matching ignores case; an empty
        // search is contained in every name.
        val cleanSearch = searchText.toLowerCase(locale)
        // filterTo builds a new list each time, so the fragment's diff compares two separate list
        // objects. postValue delivers later on the main thread.
        filteredApps.postValue(currentApps.filterTo(mutableListOf()) {
            it.appName.toLowerCase(locale).contains(cleanSearch)
        })
    }

    /** Runs [action] when the VPN is active and some app has a per-app setting */
    fun invokeIfNeedWarning(action: () -> Unit) {
        // Starts on the main thread, so action runs there after the count query returns.
        GlobalScope.launch(Dispatchers.Main) {
            if (!globalStateManager.isVpnActive()) {
                return@launch
            }
            if (isAnyChangesInList()) {
                action()
            }
        }
    }

    /**
     * Counts rules set to either listed setting on the Default dispatcher; any count above zero
     * gives true.
     */
    private suspend fun isAnyChangesInList(): Boolean = withContext(Dispatchers.Default) {
        perAppDao.perAppDao.countBySettings(
            PerApp.Companion.PerAppSetting.AUTO_CONNECT, PerApp.Companion.PerAppSetting.BYPASS_VPN) > 0
    }

    /** Whether connection-per-app is enabled in vypr preferences or not */
    fun isConnectionPerAppEnabled(): Boolean {
        // Returns false when the key has never been stored.
        return vyprPreferences.getBoolean(
            VyprPreferences.Key.CONNECTION_PER_APP_TURNED_ON, false)
    }
}
