/*
 * Declares storage of per-app VPN rules looked up by package name. It covers listing, bulk insert
 * and delete, setting changes for one package or for all, queries and counts by setting, and
 * LiveData views.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting;

import app.database.model.PerAppRule;

import java.util.List;

public interface PerAppDao {
    List<PerAppRule> getAllPerApps();

    LiveData<List<PerAppRule>> observeAllPerApps();

    void resetAllSettings(PerAppSetting setting);

    void updateSetting(String pkg, PerAppSetting setting);

    void replaceAll(List<PerAppRule> perApps);

    void deletePackages(List<String> pkgs);

    List<String> getPackageNamesBySetting(PerAppSetting setting);

    LiveData<PerAppSetting> observeSettingForPackage(String packageName);

    int countBySettings(PerAppSetting... settings);

    String getAppName(String packageName);
}
