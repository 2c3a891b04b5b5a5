package com.rallerex.vyprvpn.apr.ui.splash

import app.ui.splash.SplashViewModel
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun migrationToWireGuard(scope: CoroutineScope, deps: SplashViewModel) {

    // only set a protocol if no previous vpn protocol exists
    if (deps.vyprPreferences.getInt(VyprPreferences.Key.PROTOCOL, -1) != -1) {
        // Any stored protocol, including one the user picked, is kept; -1 marks an unset value.
        return
    }

    // new, logged-out users with no successful connection yet default to WireGuard
    if (deps.vyprPreferences.getInt(VyprPreferences.Key.SUCCESSFUL_CONNECTION_COUNT, 0) == 0 &&
        !deps.accountManager.isLoggedIn()
    ) {
        deps.vyprPreferences.setProtocol(5)
    }
}

/** Starts migrationToWireGuard off the main thread, with the view model's error handler. */
fun SplashViewModel.migrationToWireGuard() = GlobalScope.launch(errorHandler) { migrationToWireGuard(this, this@migrationToWireGuard) }
