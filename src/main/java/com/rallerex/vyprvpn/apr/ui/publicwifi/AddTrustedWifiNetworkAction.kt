/*
 * Invoking the object saves the given network name as one WifiNetwork through the view model's DAO
 * insertAll.
 */
package com.rallerex.vyprvpn.apr.ui.publicwifi

import app.ui.publicwifi.PublicWifiViewModel
import app.database.model.WifiNetwork

internal class AddTrustedWifiNetworkAction(
    private val viewModel: PublicWifiViewModel,
    private val networkName: String
) {

    operator fun invoke() {
        viewModel.wifiNetworkDao.insertAll(listOf(WifiNetwork(networkName)))
    }
}
