package app.vpn.behavior

import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import kotlinx.coroutines.CoroutineScope

suspend fun setVpnBehavior(
    scope: CoroutineScope,
    deps: VpnBehaviorViewModel,
    addSetting: Boolean,
    setting: PerAppSetting,
    packageName: String
) {
    // When false, the existing row is located by packageName, not by setting.
    if (addSetting) {
        deps.perAppRepository.insert(setting)
    } else {
        deps.perAppRepository.updateSetting(packageName = packageName, setting = setting)
    }
}
