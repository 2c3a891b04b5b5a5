/*
 * Keeps one shared Room database for the app, holding servers, Wi-Fi networks, per-app rules,
 * connection event logs and tumbler hosts, and keeps the per-app rules in step with the launcher
 * apps installed on the device. getDatabase builds the instance lazily under a lock and registers
 * one migration for each schema step up to version 5. When the database file is first created, a
 * callback on the IO dispatcher syncs per-app rules and seeds the host table from ApiHosts.
 * syncPerAppSettings wraps updatePerAppSettings with a busy flag and error logging.
 * updatePerAppSettings does nothing until the instance has been built.
 */
package com.rallerex.vyprvpn.repository.database

import android.app.Application
import android.content.Intent
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.dns.ApiHosts
import app.database.dao.ConnectionEventDao
import app.database.dao.OpenVpnEventDao
import app.database.dao.PerAppDao
import app.database.dao.ServerDao
import app.database.dao.ServerChameleonMigration
import app.database.dao.ServerIdMigration
import app.database.dao.ServerVpnFlagsMigration
import app.database.dao.TumblerHostDao
import app.database.dao.WifiNetworkDao
import app.database.dao.WireGuardEventDao
import app.database.dao.WireGuardEventTableMigration
import app.database.model.ConnectionEvent
import app.database.model.OpenVpnEvent
import app.database.model.PerAppRule
import app.database.model.TumblerHost
import app.database.model.WifiNetwork
import app.database.model.WireGuardVpnEvent
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.databasemodel.TumblerHost.Companion.HostType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

@Database(
    entities = [
        Server::class,
        WifiNetwork::class,
        PerAppRule::class,
        ConnectionEvent::class,
        OpenVpnEvent::class,
        WireGuardVpnEvent::class,
        TumblerHost::class
    ],
    version = 5, exportSchema = true
)
abstract class VyprDatabase : RoomDatabase() {

    abstract fun perAppDao(): PerAppDao
    abstract fun hostDao(): TumblerHostDao
    abstract fun serverDao(): ServerDao
    abstract fun wifiNetworkDao(): WifiNetworkDao
    abstract fun connectionEventDao(): ConnectionEventDao
    abstract fun openVpnEventDao(): OpenVpnEventDao
    abstract fun wireGuardEventDao(): WireGuardEventDao

    companion object {
        /**
         * Volatile so that an instance assigned inside the synchronized getDatabase is visible to
         * threads that read it without the lock, such as updatePerAppSettings and the creation
         * callback.
         */
        @Volatile
        private var instance: VyprDatabase? = null
        /**
         * Set only while syncPerAppSettings runs, so a call that arrives during a sync returns at
         * once instead of running a second sync.
         */
        private var updatingPerApps = false

        fun getInstance(application: Application): VyprDatabase = getDatabase(application)

        /**
         * Synchronized on the companion, so two first callers cannot both build a database; later
         * calls just return the stored instance.
         */
        @Synchronized
        fun getDatabase(application: Application): VyprDatabase {
            if (instance == null) {
                val builder = Room.databaseBuilder(
                    application,
                    VyprDatabase::class.java, "vypr-database.db"
                )

                /*
                 * Add database migrations
                 */
                builder.addMigrations(ServerChameleonMigration(1, 2))
                // Each migration covers one version step, and Room chains them, so a version 1
                // file is upgraded through 2, 3 and 4 to 5.
                builder.addMigrations(ServerVpnFlagsMigration(2, 3))
                builder.addMigrations(ServerIdMigration(3, 4))
                builder.addMigrations(WireGuardEventTableMigration(4, 5))

                // When no chain of migrations reaches the target version, Room drops and recreates
                // the tables, and all stored rows are lost.
                builder.fallbackToDestructiveMigration()
                builder.addCallback(object : Callback() {
                    // Room calls onCreate only when a new database file is created, not on
                    // upgrade, so the seeding below runs once per fresh file.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        // Moved to the IO dispatcher because the DAO calls block, and onCreate
                        // runs on whichever thread opens the database.
                        GlobalScope.launch(Dispatchers.IO) {
                            syncPerAppSettings(application)
                            // Clears the table first, so after seeding it holds exactly the
                            // current ApiHosts lists.
                            instance!!.hostDao().deleteAllHosts()
                            val hosts = ArrayList<TumblerHost>()
                            // API hostnames are stored with the API type and CDN hostnames with
                            // the DOWNLOAD type, so readers can pick hosts by purpose.
                            for (hostname in ApiHosts.apiHostnames) {
                                hosts.add(TumblerHost(
                                    null,
                                    hostname,
                                    HostType.API.value,
                                    1)
                                )
                            }
                            for (hostname  in ApiHosts.cdnHostnames) {
                                hosts.add(TumblerHost(
                                    null,
                                    hostname,
                                    HostType.DOWNLOAD.value,
                                    1)
                                )
                            }
                            instance!!.hostDao().insertHosts(hosts)
                        }
                    }

                })
                instance = builder.build()
            }
            // Never null here, because the branch above assigns the instance whenever it was
            // missing.
            return instance as VyprDatabase
        }

        fun syncPerAppSettings(application: Application) {

            if (updatingPerApps) {
                return
            }
            updatingPerApps = true
            try {
                updatePerAppSettings(application)
            } catch (ex: Exception) {
                // Failures are logged and swallowed, and finally clears the flag so that a failed
                // sync does not block later ones.
                Timber.e(ex)
            } finally {
                updatingPerApps = false
            }
        }

        fun updatePerAppSettings(application: Application) {
            val db = instance ?: return
            val perAppDao = db.perAppDao()

            // Only packages with a launcher activity are counted as installed, so apps without a
            // launcher entry are treated as uninstalled and their stored rules are deleted below.
            val appsIntent = Intent(Intent.ACTION_MAIN, null)
            appsIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            val packageManager = application.packageManager
            @Suppress("DEPRECATION")
            val allApps = packageManager.queryIntentActivities(appsIntent, 0)
            val addApps = ArrayList<PerAppRule>()

            val allPerApps = try {
                perAppDao.getAllPerApps()
            } catch (ex: Exception) {
                // If reading fails, every app gets the default setting and nothing is deleted,
                // because the stale list is empty.
                listOf<PerAppRule>()
            }

            val installedPackages = ArrayList<String>()
            val ourPackage = application.packageName
            for (i in allApps.indices) {
                val packageName = allApps[i].activityInfo.applicationInfo.packageName
                installedPackages.add(packageName)
                // The app's own package is recorded as installed, so its row is never deleted, but
                // no rule is written for it.
                if (allApps[i].activityInfo.applicationInfo.packageName != ourPackage) {
                    val preexistingSetting = allPerApps.filter { it.packageName == allApps[i].activityInfo.applicationInfo.packageName }
                    // A stored setting is kept, for example a package saved earlier with another
                    // setting keeps it, and a newly seen package gets VPN_PREFERRED.
                    val setting = if (preexistingSetting.isNotEmpty()) {
                        preexistingSetting[0].vpnSetting
                    } else {
                        PerAppSetting.VPN_PREFERRED
                    }
                    addApps.add(
                        PerAppRule(
                            allApps[i].activityInfo.applicationInfo.packageName,
                            allApps[i].loadLabel(packageManager).toString(),
                            setting
                        )
                    )
                }
            }
            // A package with several launcher activities appears once per activity in addApps.
            perAppDao.replaceAll(addApps)

            /*
             * Remove packages that are no longer installed
             */
            val deletePackages = ArrayList<String>()
            // allPerApps was read before replaceAll, so stored packages are checked against the
            // installed launcher list built in the loop above.
            for (packageSetting in allPerApps) {
                if (!installedPackages.contains(packageSetting.packageName)) {
                    deletePackages.add(packageSetting.packageName)
                }
            }
            if (deletePackages.size > 0) {
                perAppDao.deletePackages(deletePackages)
            }
        }
    }
}
