package app.vpn.behavior

import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun setVpnBehavior(
    scope: CoroutineScope,
    deps: VpnBehaviorViewModel,
    addSetting: Boolean,
    setting: PerAppSetting,
    packageName: String
) {
    // When false, the existing row is located by packageName, not by setting.
    if (addSetting) {
        deps.perAppRepository.perAppDao.resetAllSettings(setting)
    } else {
        deps.perAppRepository.perAppDao.updateSetting(packageName, setting)
    }
}

/** The view model's apply action: stores the setting for the app, or for every app, off the main thread. */
fun VpnBehaviorViewModel.setVpnBehavior(applyToAll: Boolean, setting: PerAppSetting, packageName: String) =
    GlobalScope.launch { setVpnBehavior(this, this@setVpnBehavior, applyToAll, setting, packageName) }
