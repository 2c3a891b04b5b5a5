/*
 * Invoking the object deletes stored networks by the given network's SSID through the view model's
 * DAO.
 */
package com.rallerex.vyprvpn.apr.ui.publicwifi

import app.database.model.WifiNetwork
import app.ui.publicwifi.PublicWifiViewModel

internal class RemoveNetworkAction(
    private val viewModel: PublicWifiViewModel,
    private val network: WifiNetwork
) {

    operator fun invoke() {
        viewModel.wifiNetworkDao.deleteBySsid(network.ssid)
    }
}
