package app.vpn.client.core.service.connection

import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogic
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Asks the API again where the tunnel ends after a mismatch was reported, so the stored connection
 * info catches up; a recheck is a later call, so it reports nothing itself.
 */
class ConnectionInfoChecker(private val businessLogic: () -> BusinessLogic) {

    fun checkAgain(site: String?, serverLabel: String?, tryCount: Int, mode: ConnectionCheckMode) {
        Timber.d("Connection info recheck: site %s, expected %s, try %d, mode %s", site, serverLabel, tryCount, mode)
        GlobalScope.launch {
            delay(RECHECK_DELAY_MS * tryCount)
            businessLogic().updateConnectionInfo(false)
        }
    }

    companion object {
        const val RECHECK_DELAY_MS = 2000L
    }
}
