package com.rallerex.vyprvpn.repository.repositories

import android.app.Application
import app.database.dao.PerAppDao
import com.rallerex.vyprvpn.repository.database.VyprDatabase

/**
 * Repository for per-app functionality
 */
class PerAppRepository(application: Application) {

    /**
     * Per-app dao accessor, created lazily on first access.
     */
    val perAppDao: PerAppDao by lazy { VyprDatabase.getInstance(application).perAppDao() }
}
