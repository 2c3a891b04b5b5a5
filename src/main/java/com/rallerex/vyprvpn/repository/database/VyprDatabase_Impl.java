/*
 * Room database implementation for seven tables: Server, WifiNetwork, PerApp, ConnectionEvent,
 * OpenVpnEvent, WireGuardVpnEvent and TumblerHost. createOpenHelper wraps a RoomOpenHelper
 * delegate, with schema version 5, in a SupportSQLiteOpenHelper built from the configuration's
 * factory. Room then calls the delegate to create, drop, open or validate the schema, and forwards
 * each event to the registered callbacks. The table names appear in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so a table change
 * must be made in all five places. Each DAO getter builds its implementation lazily, at most once
 * per database instance, and caches it in a volatile field.
 */
package com.rallerex.vyprvpn.repository.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.dao.ConnectionEventDao;
import app.database.dao.ConnectionEventDaoImpl;
import app.database.dao.OpenVpnEventDao;
import app.database.dao.OpenVpnEventDaoImpl;
import app.database.dao.PerAppDao;
import app.database.dao.PerAppDaoImpl;
import app.database.dao.ServerDao;
import app.database.dao.ServerDaoImpl;
import app.database.dao.TumblerHostDao;
import app.database.dao.TumblerHostDaoImpl;
import app.database.dao.WifiNetworkDao;
import app.database.dao.WifiNetworkDaoImpl;
import app.database.dao.WireGuardEventDao;
import app.database.dao.WireGuardEventDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class VyprDatabase_Impl extends VyprDatabase {
    /**
     * These DAO fields stay null until their getter first runs. They are volatile so that a thread
     * taking the unsynchronized fast path sees a fully published instance.
     */
    public volatile ServerDao _serverDao;

    public volatile WifiNetworkDao _wifiNetworkDao;

    public volatile PerAppDao _perAppDao;

    public volatile ConnectionEventDao _connectionEventDao;

    public volatile OpenVpnEventDao _openVpnEventDao;

    public volatile WireGuardEventDao _wireGuardEventDao;

    public volatile TumblerHostDao _tumblerHostDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 5 is the schema version compared with the file on disk to decide whether
        // migrations run. The two strings after the delegate are the identity hash and the legacy
        // hash that RoomOpenHelper checks against room_master_table. The first must equal the
        // value inserted at the end of createAllTables.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Each statement uses IF NOT EXISTS, so running it on a database that already has
                // the table leaves that table unchanged. Column names, types, NOT NULL flags and
                // primary keys must match what onValidateSchema expects, or the schema check
                // fails.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Server` (`hostname` TEXT NOT NULL, `rank` INTEGER NOT NULL, `name` TEXT NOT NULL, `region` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `serverType` TEXT NOT NULL, `ip` TEXT NOT NULL, `ipChameleon` TEXT NOT NULL, `ipOpenVpn256` TEXT NOT NULL, `ipOpenVpn160` TEXT NOT NULL, `basename` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `pingLatency` INTEGER NOT NULL, `chameleonVersion` INTEGER NOT NULL, `ports` TEXT, `hasOpenVpn` INTEGER NOT NULL, `hasWireGuard` INTEGER NOT NULL, `hasChameleon` INTEGER NOT NULL, `hasChameleon2` INTEGER NOT NULL, `serverId` TEXT, `hub` TEXT, PRIMARY KEY(`hostname`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WifiNetwork` (`ssid` TEXT NOT NULL, PRIMARY KEY(`ssid`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `PerApp` (`packageName` TEXT NOT NULL, `appName` TEXT NOT NULL, `vpnSetting` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ConnectionEvent` (`time` INTEGER NOT NULL, `name` TEXT NOT NULL, `server` TEXT, `protocol` TEXT, `vyprIp` TEXT, `userIp` TEXT, `user` TEXT, `cause` TEXT, `state` TEXT, `fireWall` TEXT, `dns` TEXT, `duration` INTEGER, `backoff` TEXT, `attempt` TEXT, `reason` TEXT, `message` TEXT, `port` TEXT, PRIMARY KEY(`time`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `OpenVpnEvent` (`time` INTEGER NOT NULL, `outputType` TEXT NOT NULL, `message` TEXT NOT NULL, `errorCode` INTEGER NOT NULL, PRIMARY KEY(`time`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WireGuardVpnEvent` (`server` TEXT NOT NULL, `action` TEXT NOT NULL, `message` TEXT, `time` INTEGER NOT NULL, PRIMARY KEY(`time`))");
                // The id column is an AUTOINCREMENT primary key without NOT NULL. That is why
                // validation lists it with notNull false, so inserting a null id gets a fresh key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TumblerHost` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `type` INTEGER NOT NULL)");
                // room_master_table records the identity hash of the schema that created the file.
                // Room reads it back on later opens to detect a schema that changed without a
                // version bump.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '35fb530faa184c4ab0d92999e277f18f')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops every table, and only afterwards notifies callbacks of the destructive
                // migration, so they observe an empty database.
                _db.execSQL("DROP TABLE IF EXISTS `Server`");
                _db.execSQL("DROP TABLE IF EXISTS `WifiNetwork`");
                _db.execSQL("DROP TABLE IF EXISTS `PerApp`");
                _db.execSQL("DROP TABLE IF EXISTS `ConnectionEvent`");
                _db.execSQL("DROP TABLE IF EXISTS `OpenVpnEvent`");
                _db.execSQL("DROP TABLE IF EXISTS `WireGuardVpnEvent`");
                _db.execSQL("DROP TABLE IF EXISTS `TumblerHost`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Tables already exist at this point because createAllTables runs first. This step
                // only forwards the creation event to the registered callbacks.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set before the invalidation tracker is initialised and before
                // callbacks run, because both may work through the database object.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Room removes its FTS synchronisation triggers before migrations run. None of the
                // tables declared here are FTS tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each table is checked the same way. An expected TableInfo is built from column
                // descriptors (name, type, notNull, primary key position, default, origin), the
                // real table is read with TableInfo.read, and the two are compared. The first
                // mismatch stops the check. The map capacity equals the column count, for example
                // 21 for Server.
                final HashMap<String, TableInfo.Column> _columnsServer = new HashMap<String, TableInfo.Column>(21);
                // A primary key position of 1 marks hostname as the sole key column. Every other
                // column has 0.
                _columnsServer.put("hostname", new TableInfo.Column("hostname", "TEXT", true, 1, null, 1));
                _columnsServer.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, 1));
                _columnsServer.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsServer.put("region", new TableInfo.Column("region", "TEXT", true, 0, null, 1));
                _columnsServer.put("countryCode", new TableInfo.Column("countryCode", "TEXT", true, 0, null, 1));
                _columnsServer.put("serverType", new TableInfo.Column("serverType", "TEXT", true, 0, null, 1));
                _columnsServer.put("ip", new TableInfo.Column("ip", "TEXT", true, 0, null, 1));
                _columnsServer.put("ipChameleon", new TableInfo.Column("ipChameleon", "TEXT", true, 0, null, 1));
                _columnsServer.put("ipOpenVpn256", new TableInfo.Column("ipOpenVpn256", "TEXT", true, 0, null, 1));
                _columnsServer.put("ipOpenVpn160", new TableInfo.Column("ipOpenVpn160", "TEXT", true, 0, null, 1));
                _columnsServer.put("basename", new TableInfo.Column("basename", "TEXT", true, 0, null, 1));
                _columnsServer.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, 1));
                _columnsServer.put("pingLatency", new TableInfo.Column("pingLatency", "INTEGER", true, 0, null, 1));
                _columnsServer.put("chameleonVersion", new TableInfo.Column("chameleonVersion", "INTEGER", true, 0, null, 1));
                _columnsServer.put("ports", new TableInfo.Column("ports", "TEXT", false, 0, null, 1));
                _columnsServer.put("hasOpenVpn", new TableInfo.Column("hasOpenVpn", "INTEGER", true, 0, null, 1));
                _columnsServer.put("hasWireGuard", new TableInfo.Column("hasWireGuard", "INTEGER", true, 0, null, 1));
                _columnsServer.put("hasChameleon", new TableInfo.Column("hasChameleon", "INTEGER", true, 0, null, 1));
                _columnsServer.put("hasChameleon2", new TableInfo.Column("hasChameleon2", "INTEGER", true, 0, null, 1));
                _columnsServer.put("serverId", new TableInfo.Column("serverId", "TEXT", false, 0, null, 1));
                _columnsServer.put("hub", new TableInfo.Column("hub", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysServer = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesServer = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoServer = new TableInfo("Server", _columnsServer, _foreignKeysServer, _indicesServer);
                final TableInfo _existingServer = TableInfo.read(_db, "Server");
                // The failure message names the entity class and prints the expected and found
                // table descriptions. Room surfaces this when a migration leaves the table in a
                // different shape.
                if (! _infoServer.equals(_existingServer)) {
                    return new RoomOpenHelper.ValidationResult(false, "Server(com.rallerex.vyprvpn.repository.databasemodel.Server).\n"
                            + " Expected:\n" + _infoServer + "\n"
                            + " Found:\n" + _existingServer);
                }
                final HashMap<String, TableInfo.Column> _columnsWifiNetwork = new HashMap<String, TableInfo.Column>(1);
                _columnsWifiNetwork.put("ssid", new TableInfo.Column("ssid", "TEXT", true, 1, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWifiNetwork = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWifiNetwork = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoWifiNetwork = new TableInfo("WifiNetwork", _columnsWifiNetwork, _foreignKeysWifiNetwork, _indicesWifiNetwork);
                final TableInfo _existingWifiNetwork = TableInfo.read(_db, "WifiNetwork");
                if (! _infoWifiNetwork.equals(_existingWifiNetwork)) {
                    return new RoomOpenHelper.ValidationResult(false, "WifiNetwork(com.rallerex.vyprvpn.repository.databasemodel.WifiNetwork).\n"
                            + " Expected:\n" + _infoWifiNetwork + "\n"
                            + " Found:\n" + _existingWifiNetwork);
                }
                final HashMap<String, TableInfo.Column> _columnsPerApp = new HashMap<String, TableInfo.Column>(3);
                _columnsPerApp.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, 1));
                _columnsPerApp.put("appName", new TableInfo.Column("appName", "TEXT", true, 0, null, 1));
                _columnsPerApp.put("vpnSetting", new TableInfo.Column("vpnSetting", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPerApp = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPerApp = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPerApp = new TableInfo("PerApp", _columnsPerApp, _foreignKeysPerApp, _indicesPerApp);
                final TableInfo _existingPerApp = TableInfo.read(_db, "PerApp");
                if (! _infoPerApp.equals(_existingPerApp)) {
                    return new RoomOpenHelper.ValidationResult(false, "PerApp(com.rallerex.vyprvpn.repository.databasemodel.PerApp).\n"
                            + " Expected:\n" + _infoPerApp + "\n"
                            + " Found:\n" + _existingPerApp);
                }
                final HashMap<String, TableInfo.Column> _columnsConnectionEvent = new HashMap<String, TableInfo.Column>(17);
                // time is the only key column. Two ConnectionEvent rows with the same time value
                // therefore compete for one key, and the outcome depends on the insert strategy of
                // the DAO.
                _columnsConnectionEvent.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, 1));
                _columnsConnectionEvent.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsConnectionEvent.put("server", new TableInfo.Column("server", "TEXT", false, 0, null, 1));
                _columnsConnectionEvent.put("protocol", new TableInfo.Column("protocol", "TEXT", false, 0, null, 1));
                _columnsConnectionEvent.put("vyprIp", new TableInfo.Column("vyprIp", "TEXT", false, 0, null, 1));
                _columnsConnectionEvent.put("userIp", new TableInfo.Column("userIp", "TEXT", false, 0, null, 1));
                _columnsConnectionEvent.put("user", new TableInfo.Column("user", "TEXT", false, 0, null, 1));
                _columnsConnectionEvent.put("cause", new TableInfo.Column("cause", "TEXT", false, 0, null, 1));
                _columnsConnectionEvent.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, 1));
                _columnsConnectionEvent.put("fireWall", new TableInfo.Column("fireWall", "TEXT", false, 0, null, 1));
                _columnsConnectionEvent.put("dns", new TableInfo.Column("dns", "TEXT", false, 0, null, 1));
                _columnsConnectionEvent.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
                _columnsConnectionEvent.put("backoff", new TableInfo.Column("backoff", "TEXT", false, 0, null, 1));
                _columnsConnectionEvent.put("attempt", new TableInfo.Column("attempt", "TEXT", false, 0, null, 1));
                _columnsConnectionEvent.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, 1));
                _columnsConnectionEvent.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
                _columnsConnectionEvent.put("port", new TableInfo.Column("port", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysConnectionEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesConnectionEvent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoConnectionEvent = new TableInfo("ConnectionEvent", _columnsConnectionEvent, _foreignKeysConnectionEvent, _indicesConnectionEvent);
                final TableInfo _existingConnectionEvent = TableInfo.read(_db, "ConnectionEvent");
                if (! _infoConnectionEvent.equals(_existingConnectionEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "ConnectionEvent(com.rallerex.vyprvpn.repository.databasemodel.ConnectionEvent).\n"
                            + " Expected:\n" + _infoConnectionEvent + "\n"
                            + " Found:\n" + _existingConnectionEvent);
                }
                final HashMap<String, TableInfo.Column> _columnsOpenVpnEvent = new HashMap<String, TableInfo.Column>(4);
                _columnsOpenVpnEvent.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, 1));
                _columnsOpenVpnEvent.put("outputType", new TableInfo.Column("outputType", "TEXT", true, 0, null, 1));
                _columnsOpenVpnEvent.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
                _columnsOpenVpnEvent.put("errorCode", new TableInfo.Column("errorCode", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysOpenVpnEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesOpenVpnEvent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoOpenVpnEvent = new TableInfo("OpenVpnEvent", _columnsOpenVpnEvent, _foreignKeysOpenVpnEvent, _indicesOpenVpnEvent);
                final TableInfo _existingOpenVpnEvent = TableInfo.read(_db, "OpenVpnEvent");
                if (! _infoOpenVpnEvent.equals(_existingOpenVpnEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "OpenVpnEvent(com.rallerex.vyprvpn.repository.databasemodel.OpenVpnEvent).\n"
                            + " Expected:\n" + _infoOpenVpnEvent + "\n"
                            + " Found:\n" + _existingOpenVpnEvent);
                }
                final HashMap<String, TableInfo.Column> _columnsWireGuardVpnEvent = new HashMap<String, TableInfo.Column>(4);
                // Columns live in a HashMap, so listing time last here while it sits last in the
                // CREATE statement does not matter. The comparison is by name and properties, not
                // by order.
                _columnsWireGuardVpnEvent.put("server", new TableInfo.Column("server", "TEXT", true, 0, null, 1));
                _columnsWireGuardVpnEvent.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, 1));
                _columnsWireGuardVpnEvent.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
                _columnsWireGuardVpnEvent.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWireGuardVpnEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWireGuardVpnEvent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoWireGuardVpnEvent = new TableInfo("WireGuardVpnEvent", _columnsWireGuardVpnEvent, _foreignKeysWireGuardVpnEvent, _indicesWireGuardVpnEvent);
                final TableInfo _existingWireGuardVpnEvent = TableInfo.read(_db, "WireGuardVpnEvent");
                if (! _infoWireGuardVpnEvent.equals(_existingWireGuardVpnEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "WireGuardVpnEvent(com.rallerex.vyprvpn.repository.databasemodel.WireGuardVpnEvent).\n"
                            + " Expected:\n" + _infoWireGuardVpnEvent + "\n"
                            + " Found:\n" + _existingWireGuardVpnEvent);
                }
                final HashMap<String, TableInfo.Column> _columnsTumblerHost = new HashMap<String, TableInfo.Column>(3);
                // The notNull flag is false because the column is declared as INTEGER PRIMARY KEY
                // AUTOINCREMENT without NOT NULL. Changing either side alone breaks validation.
                _columnsTumblerHost.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _columnsTumblerHost.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsTumblerHost.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTumblerHost = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTumblerHost = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTumblerHost = new TableInfo("TumblerHost", _columnsTumblerHost, _foreignKeysTumblerHost, _indicesTumblerHost);
                final TableInfo _existingTumblerHost = TableInfo.read(_db, "TumblerHost");
                if (! _infoTumblerHost.equals(_existingTumblerHost)) {
                    return new RoomOpenHelper.ValidationResult(false, "TumblerHost(com.rallerex.vyprvpn.repository.databasemodel.TumblerHost).\n"
                            + " Expected:\n" + _infoTumblerHost + "\n"
                            + " Found:\n" + _existingTumblerHost);
                }
                // Reached only when all seven tables match their expected descriptions.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "35fb530faa184c4ab0d92999e277f18f", "7f5f7554253727213550334a075bc2f7");
        // The helper gets its name and the open callback from Room's configuration, and the
        // configured factory chooses the concrete SQLite implementation. A null name gives an
        // in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no FTS shadow tables and no views. The tracker
        // watches exactly the seven table names listed here, and a new table must be added for its
        // queries to be invalidated.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Server","WifiNetwork","PerApp","ConnectionEvent","OpenVpnEvent","WireGuardVpnEvent","TumblerHost");
    }

    @Override
    public void clearAllTables() {
        // Deleting all rows runs inside one transaction, which is not allowed on the main thread.
        // If a DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls
        // everything back, but the finally block still runs.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Server`");
            _db.execSQL("DELETE FROM `WifiNetwork`");
            _db.execSQL("DELETE FROM `PerApp`");
            _db.execSQL("DELETE FROM `ConnectionEvent`");
            _db.execSQL("DELETE FROM `OpenVpnEvent`");
            _db.execSQL("DELETE FROM `WireGuardVpnEvent`");
            _db.execSQL("DELETE FROM `TumblerHost`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint writes the deleted pages back into the main file before VACUUM
            // shrinks it. The cursor is closed at once because only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. If the caller wrapped this call in an outer
            // transaction, the compaction is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public PerAppDao perAppDao() {
        // Double-checked locking: the volatile read answers without locking once the DAO exists.
        // Otherwise the method locks on this database and checks again, so two threads racing here
        // still build only one PerAppDaoImpl.
        if (_perAppDao != null) {
            return _perAppDao;
        } else {
            synchronized(this) {
                if(_perAppDao == null) {
                    _perAppDao = new PerAppDaoImpl(this);
                }
                return _perAppDao;
            }
        }
    }

    @Override
    public TumblerHostDao hostDao() {
        // Returns the TumblerHost DAO, created on first use with the same double-checked locking
        // as perAppDao.
        if (_tumblerHostDao != null) {
            return _tumblerHostDao;
        } else {
            synchronized(this) {
                if(_tumblerHostDao == null) {
                    _tumblerHostDao = new TumblerHostDaoImpl(this);
                }
                return _tumblerHostDao;
            }
        }
    }

    @Override
    public ServerDao serverDao() {
        // Same lazy, single-instance pattern for the Server DAO. The lock is the database object,
        // shared with every other DAO getter.
        if (_serverDao != null) {
            return _serverDao;
        } else {
            synchronized(this) {
                if(_serverDao == null) {
                    _serverDao = new ServerDaoImpl(this);
                }
                return _serverDao;
            }
        }
    }

    @Override
    public WifiNetworkDao wifiNetworkDao() {
        // Builds the WifiNetwork DAO at most once per database instance.
        if (_wifiNetworkDao != null) {
            return _wifiNetworkDao;
        } else {
            synchronized(this) {
                if(_wifiNetworkDao == null) {
                    _wifiNetworkDao = new WifiNetworkDaoImpl(this);
                }
                return _wifiNetworkDao;
            }
        }
    }

    @Override
    public ConnectionEventDao connectionEventDao() {
        // Builds the ConnectionEvent DAO at most once per database instance.
        if (_connectionEventDao != null) {
            return _connectionEventDao;
        } else {
            synchronized(this) {
                if(_connectionEventDao == null) {
                    _connectionEventDao = new ConnectionEventDaoImpl(this);
                }
                return _connectionEventDao;
            }
        }
    }

    @Override
    public OpenVpnEventDao openVpnEventDao() {
        // Builds the OpenVpnEvent DAO at most once per database instance.
        if (_openVpnEventDao != null) {
            return _openVpnEventDao;
        } else {
            synchronized(this) {
                if(_openVpnEventDao == null) {
                    _openVpnEventDao = new OpenVpnEventDaoImpl(this);
                }
                return _openVpnEventDao;
            }
        }
    }

    @Override
    public WireGuardEventDao wireGuardEventDao() {
        // Builds the WireGuard event DAO at most once, for queries against the WireGuardVpnEvent
        // table.
        if (_wireGuardEventDao != null) {
            return _wireGuardEventDao;
        } else {
            synchronized(this) {
                if(_wireGuardEventDao == null) {
                    _wireGuardEventDao = new WireGuardEventDaoImpl(this);
                }
                return _wireGuardEventDao;
            }
        }
    }
}
