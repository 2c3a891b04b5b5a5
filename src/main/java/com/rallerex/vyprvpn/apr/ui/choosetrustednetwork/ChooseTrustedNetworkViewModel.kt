/*
 * Builds the list of Wi-Fi networks that are not trusted and publishes it through networksLiveData
 * as a successful Resource. The two list fields hold the latest inputs, and the static publish
 * method reads them. Inserts and deletes go to the DAO on background coroutines.
 */
package com.rallerex.vyprvpn.apr.ui.choosetrustednetwork

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.MediatorLiveData
import com.rallerex.vyprvpn.apr.common.livedata.SystemWifiNetworkLiveData
import unnamed.TrustedNetworkObserver

import app.common.Resource
import app.database.dao.WifiNetworkDao
import app.database.model.WifiNetwork

import com.rallerex.vyprvpn.apr.common.Status

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChooseTrustedNetworkViewModel(
    application: Application,
    private val wifiNetworkDao: WifiNetworkDao
) : AndroidViewModel(application) {

    var wifiNetworks: List<WifiNetwork>? = null
    var trustedNetworks: List<WifiNetwork>? = null
    val networksLiveData = MediatorLiveData<Resource<List<WifiNetwork>>>()

    fun addTrustedWifiNetwork(network: WifiNetwork) {
        // GlobalScope is not tied to this ViewModel, so the insert keeps running after the screen
        // closes and is usually not finished when this method returns.
        GlobalScope.launch {
            wifiNetworkDao.insert(network)
        }
    }

    fun deleteNetwork(ssid: String) {
        GlobalScope.launch {
            wifiNetworkDao.deleteBySsid(ssid)
        }
    }

    /**
     * Publishes the untrusted networks again whenever the trusted list in the database or the
     * system's list of Wi-Fi networks changes.
     */
    fun getTrustedNetworkUpdates() {
        networksLiveData.addSource(wifiNetworkDao.observeAll(), TrustedNetworkObserver<List<WifiNetwork>>(0, this))
        networksLiveData.addSource(SystemWifiNetworkLiveData(getApplication()), TrustedNetworkObserver<List<WifiNetwork>>(1, this))
    }

    companion object {
        /**
         * Publishes the known networks whose SSID is not among the trusted ones.
         */
        @JvmStatic
        fun publishUntrustedNetworks(model: ChooseTrustedNetworkViewModel) {
            // Nothing is published while wifiNetworks is null, and a null trustedNetworks keeps
            // every network. For example, networks A, B and C with B trusted publish A and C, and
            // an empty network list publishes an empty list.
            model.wifiNetworks?.filterTo(ArrayList()) { network ->
                model.trustedNetworks == null || model.trustedNetworks?.none { it.ssid == network.ssid } ?: false
            }?.let {
                timber.log.Timber.d("Returning items: %d", it.size)
                // Setting LiveData.value is only allowed on the main thread, so callers of this
                // method must run there.
                model.networksLiveData.value = Resource(Status.SUCCESS, it, null, null)
            }
        }
    }
}
