/*
 * Backs the main screen by exposing the chosen server and a location label as LiveData, built from
 * the global connection state, stored preferences and the servers repository. A preference
 * listener is registered in init and removed in onCleared. It refreshes the location whenever the
 * connected server's country code changes. When connected, the label is the current server's name,
 * fetched in a background coroutine. Otherwise it is the country name looked up from the stored
 * three-letter code, or null when there is no network. The theme, connection and kill-switch
 * checks read the global connection state and throw if it has no value yet.
 */
package com.rallerex.vyprvpn.apr.ui.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.adapter.ServerAdapter
import com.rallerex.vyprvpn.apr.common.AccountManager
import com.rallerex.vyprvpn.apr.common.AppConstants
import com.rallerex.vyprvpn.apr.common.GlobalStateManager
import com.rallerex.vyprvpn.apr.common.states.ConnectionState
import com.rallerex.vyprvpn.apr.common.util.NetworkConnectivity
import shared.util.base.core.ext.getPing
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener
import net.grandcentrix.tray.core.TrayItem
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Locale

class MainViewModel(
    application: Application,
    val globalStateManager: GlobalStateManager,
    val accountManager: AccountManager,
    val vyprPreferences: VyprPreferences,
    val serversRepository: ServersRepository,
    val coroutineErrorHandler: CoroutineExceptionHandler
) : AndroidViewModel(application) {

    /**
     * Set on the main thread by refreshSelectedServer. It holds either a fastest-server entry or
     * the stored server's details.
     */
    val serverItem = MutableLiveData<ServerAdapter.ServerItem>()
    /**
     * Null means there is no network or no stored country code. An empty string means the stored
     * code matched no locale.
     */
    val ipLocation = MutableLiveData<String?>()

    private val preferenceListener = object : OnTrayPreferenceChangeListener {
        override fun onTrayPreferenceChanged(changedItems: MutableCollection<TrayItem>?) {
            // A null collection is ignored. Each changed item whose key matches triggers its own
            // refresh.
            changedItems?.forEach {
                if (it.key() == VyprPreferences.Key.CONNECTED_SERVER_COUNTRY_CODE.keyName) {
                    refreshCountryLocation()
                }
            }
        }
    }

    init {
        vyprPreferences.registerOnTrayPreferenceChangeListener(preferenceListener)
    }

    /**
     * CONNECTED and TRIGGER_CONNECTED both pick the connected theme. Every other state, including
     * KS_ACTIVE, picks the disconnected one.
     */
    val screenTheme: Int get() {
        return if (listOf(
                ConnectionState.CONNECTED,
                ConnectionState.TRIGGER_CONNECTED
            ).contains(globalStateManager.connectionState.value!!.state)
        ) R.style.ConnectedScreenTheme else R.style.DisconnectedScreenTheme
    }

    val isConnected: Boolean get() {
        return listOf(
            ConnectionState.CONNECTED,
            ConnectionState.TRIGGER_CONNECTED
        ).contains(globalStateManager.connectionState.value!!.state)
    }

    fun isKillSwitchActive(): Boolean {
        return globalStateManager.connectionState.value!!.state == ConnectionState.KS_ACTIVE
    }

    fun refreshCountryLocation() {
        if (isConnected) {
            refreshIpLocation()
        } else {
            if (NetworkConnectivity.isNetworkConnected(VpnApplication.getInstance())) {
                val countryCode = vyprPreferences.getString(VyprPreferences.Key.CONNECTED_SERVER_COUNTRY_CODE)
                // The stored code is matched against upper-cased ISO3 codes. For example, "DEU"
                // finds the German locale and yields its country name in the device's default
                // language. A two-letter "DE" matches no key and yields "".
                val ipCountry = if (countryCode.isNotEmpty()) {
                    // Map upper-case ISO3 country codes to their locales
                    Locale.getISOCountries().associate {
                        // A locale with an empty language and only a country set, used just to
                        // read that country's codes and display name.
                        val locale = Locale("", it)
                        locale.isO3Country.toUpperCase(locale) to locale
                    }[countryCode]?.displayCountry ?: ""
                } else {
                    null
                }
                ipLocation.value = ipCountry
            } else {
                ipLocation.value = null
            }
        }
    }

    private fun refreshIpLocation() {
        // Runs in GlobalScope, so it is not cancelled when the view model is cleared. If there is
        // no current server, ipLocation keeps its previous value.
        GlobalScope.launch {
            val currentServer = serversRepository.getCurrentServer() ?: return@launch
            // LiveData.value must be set on the main thread, so the result is handed back to Main.
            launch(Dispatchers.Main) {
                ipLocation.value = currentServer.name
            }
        }
    }

    fun refreshSelectedServer() {
        // The preference and repository reads run on IO. Each LiveData update is then posted to
        // Main.
        viewModelScope.launch(Dispatchers.IO) {
            val protocolType = vyprPreferences.getProtocolType()
            val isFastestServerSelected = vyprPreferences.isFastestServerSelected()
            val selectedServer = serversRepository.getCurrentServer()
            // A fastest-server selection wins even when a stored server exists. A missing stored
            // server also falls back to the fastest-server entry.
            if (isFastestServerSelected) {
                launch(Dispatchers.Main) {
                    serverItem.value = ServerAdapter.ServerItem(
                        type = ServerAdapter.Type.FASTEST_SERVER,
                        name = VpnApplication.getInstance().getString(R.string.fastestserver_fastest_server)
                    )
                }
            } else {
                if (selectedServer == null) {
                    launch(Dispatchers.Main) {
                        serverItem.value = ServerAdapter.ServerItem(
                            type = ServerAdapter.Type.FASTEST_SERVER,
                            name = VpnApplication.getInstance().getString(R.string.fastestserver_fastest_server)
                        )
                    }
                } else {
                    launch(Dispatchers.Main) {
                        // The fourth positional argument is fixed to false. The ip field receives
                        // the server's getPing value for the current protocol type.
                        serverItem.value = ServerAdapter.ServerItem(
                            ServerAdapter.Type.SERVER,
                            selectedServer.name,
                            selectedServer.flagUrl,
                            false,
                            selectedServer.hostname,
                            ip = selectedServer.getPing(protocolType),
                            rank = selectedServer.rank
                        )
                    }
                }
            }
        }

    }

    fun toggleVpnConnection() {
        viewModelScope.launch {
            val connectType = AppConstants.ConnectType.UI_IN_APP
            // The toggle direction is the connected state the button shows.
            val isConnected = isConnected
            // The view model's connected state picks the direction: connected calls disconnect,
            // and any other state, including KS_ACTIVE, calls connect.
            if (isConnected)
                VpnApplication.getInstance().businessLogic.connectionController.disconnect(connectType)
            else
                VpnApplication.getInstance().businessLogic.connectionController.connect(connectType)
        }
    }

    override fun onCleared() {
        // Removing the listener stops preference changes from reaching this view model after it
        // has been cleared.
        vyprPreferences.unregisterOnTrayPreferenceChangeListener(preferenceListener)
    }
}
