/*
 * Triggers a refresh that is not a first call, and returns once the retry coroutine is launched.
 */
package com.rallerex.vyprvpn.apr.service.businesslogic

import timber.log.Timber

class BusinessLogicRefreshWanIp(
    private val businessLogic: BusinessLogic
) {
    suspend fun invoke() {
        Timber.d("NullSiteInvestigation: calling connection info call from refreshWanIp")
        businessLogic.updateConnectionInfo(false)
    }
}
