package com.rallerex.vyprvpn.repository.repositories

import android.app.Application
import app.database.dao.TumblerHostDao
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

/**
 * Repository for the tumbler hosts
 */
class TumblerHostsRepository(
    application: Application,
    @JvmField val preferences: VyprPreferences
) {
    /**
     * Tumbler host dao accessor, created lazily on first access.
     */
    val tumblerDao: TumblerHostDao by lazy { VyprDatabase.getInstance(application).hostDao() }

    /**
     * This is read from preferences on every access, so a changed API host name is seen without
     * rebuilding the repository.
     */
    val host: String get() = preferences.getApiHostName()

    fun getApiHost(): String = host

    fun getTumblerHost(): String = host

}
