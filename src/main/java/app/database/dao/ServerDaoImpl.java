/*
 * Maps rows of the Server table in a Room SQLite database to Server objects and back, using one
 * insert adapter and two reusable write statements that the constructor builds once. Blocking
 * reads walk a cursor once to build a list, either sorted by rank or filtered by basename, or they
 * return the single row for a hostname, or only the hostname column of rows whose favorite value
 * is 1. A separate read is exposed as LiveData that reruns its query when the Server table
 * changes. Writes first check that they are not on the main thread and then run inside a database
 * transaction. Booleans are stored as 1 or 0 and read back with a non-zero test.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rallerex.vyprvpn.repository.databasemodel.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;


/**
 * Keeps the database it was built with in __db and sends every query, thread check and transaction
 * through it. The adapter and both shared statements are created against that same database, so an
 * instance works with one database only.
 */
public final class ServerDaoImpl implements ServerDao {
    /**
     * The database that every method queries, and the one that the adapter and the shared
     * statements were created against.
     */
    public final RoomDatabase __db;
    /**
     * Turns each Server into one INSERT OR REPLACE row; saveServers passes it whole lists.
     */
    public final EntityInsertionAdapter<Server> __insertionAdapterOfServer;
    /**
     * A compiled statement reused across clearServers calls. Each acquire is matched by a release
     * in a finally block, so the next call can reuse the statement instead of compiling it again.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Uses the same acquire and release pattern as the DELETE statement; updateServerFlag is its
     * only user.
     */
    public final SharedSQLiteStatement __preparedStmtOfSetFavorite;

    public ServerDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfServer = new EntityInsertionAdapter<Server>(__db) {
            @Override
            public String createQuery() {
                // The order of these 21 columns fixes the placeholder numbers used in bind:
                // hostname is 1, favorite is 12 and hub is 21. On a key conflict SQLite replaces
                // the old row, so saving a server again overwrites its earlier fields instead of
                // failing.
                return "INSERT OR REPLACE INTO `Server` (`hostname`,`rank`,`name`,`region`,`countryCode`,`serverType`,`ip`,`ipChameleon`,`ipOpenVpn256`,`ipOpenVpn160`,`basename`,`favorite`,`pingLatency`,`chameleonVersion`,`ports`,`hasOpenVpn`,`hasWireGuard`,`hasChameleon`,`hasChameleon2`,`serverId`,`hub`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Server value) {
                // Every nullable string column goes through this same test, so a null field is
                // stored as SQL NULL rather than being passed to bindString.
                if (value.hostname == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.hostname);
                }
                // rank, pingLatency and chameleonVersion are bound as plain numbers, with no null
                // branch.
                stmt.bindLong(2, value.rank);
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                if (value.region == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.region);
                }
                if (value.countryCode == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.countryCode);
                }
                if (value.serverType == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.serverType);
                }
                if (value.ip == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.ip);
                }
                if (value.ipChameleon == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.ipChameleon);
                }
                if (value.ipOpenVpn256 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.ipOpenVpn256);
                }
                if (value.ipOpenVpn160 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.ipOpenVpn160);
                }
                if (value.basename == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.basename);
                }
                final int _tmp;
                // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false;
                // the read methods reverse this with a non-zero test.
                _tmp = value.favorite ? 1 : 0;
                stmt.bindLong(12, _tmp);
                stmt.bindLong(13, value.pingLatency);
                stmt.bindLong(14, value.chameleonVersion);
                // ports is bound as a single text value in slot 15, between the numeric columns
                // and the four flags.
                if (value.ports == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.ports);
                }
                final int _tmp_1;
                // The four flags in slots 16 to 19 use the same 1/0 encoding; for example,
                // hasOpenVpn true and hasWireGuard false bind 1 and 0.
                _tmp_1 = value.hasOpenVpn ? 1 : 0;
                stmt.bindLong(16, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.hasWireGuard ? 1 : 0;
                stmt.bindLong(17, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.hasChameleon ? 1 : 0;
                stmt.bindLong(18, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.hasChameleon2 ? 1 : 0;
                stmt.bindLong(19, _tmp_4);
                // serverId and hub take the last two slots, 20 and 21. Any column added to the
                // INSERT list needs a matching slot here, at the same position.
                if (value.serverId == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.serverId);
                }
                if (value.hub == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.hub);
                }
            }
        };
        // The SQL has no WHERE clause, so running it removes every Server row.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Server";
                return _query;
            }
        };
        // Allocated and discarded; has no effect.
        new AtomicBoolean(false);
        // Slot 1 takes the 1/0 favorite value and slot 2 the hostname; updateServerFlag binds them
        // in that order.
        this.__preparedStmtOfSetFavorite = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE Server SET favorite = ? WHERE hostname = ?";
                return _query;
            }
        };
    }

    @Override
    public LiveData<List<Server>> observeServers() {
        final String _sql = "SELECT * FROM Server ORDER BY name";
        // One pooled query serves every rerun of call(), so it is not released after each run as
        // in the blocking reads; finalize releases it instead.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The array names the table to watch; false means the callable does not run inside a
        // transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Server"}, false, new Callable<List<Server>>() {
            @Override
            public List<Server> call() throws Exception {
                // Each run opens its own cursor, and the finally block closes it even if a column
                // lookup or row mapping throws.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name once per run, so the column order of
                    // SELECT * does not matter. A renamed or missing column throws instead of
                    // silently reading the wrong field.
                    final int _cursorIndexOfHostname = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hostname");
                    final int _cursorIndexOfRank = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
                    final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfRegion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "region");
                    final int _cursorIndexOfCountryCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
                    final int _cursorIndexOfServerType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serverType");
                    final int _cursorIndexOfIp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ip");
                    final int _cursorIndexOfIpChameleon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ipChameleon");
                    final int _cursorIndexOfIpOpenVpn256 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ipOpenVpn256");
                    final int _cursorIndexOfIpOpenVpn160 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ipOpenVpn160");
                    final int _cursorIndexOfBasename = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "basename");
                    final int _cursorIndexOfFavorite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
                    final int _cursorIndexOfPingLatency = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pingLatency");
                    final int _cursorIndexOfChameleonVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chameleonVersion");
                    final int _cursorIndexOfPorts = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ports");
                    final int _cursorIndexOfHasOpenVpn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasOpenVpn");
                    final int _cursorIndexOfHasWireGuard = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasWireGuard");
                    final int _cursorIndexOfHasChameleon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasChameleon");
                    final int _cursorIndexOfHasChameleon2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasChameleon2");
                    final int _cursorIndexOfServerId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
                    final int _cursorIndexOfHub = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hub");
                    // getCount only sets the list's starting capacity; an empty table gives an
                    // empty list, never null.
                    final List<Server> _result = new ArrayList<Server>(_cursor.getCount());
                    // One Server is built per row, in cursor order, which the ORDER BY name clause
                    // fixes.
                    while(_cursor.moveToNext()) {
                        final Server _item;
                        final String _tmpHostname;
                        _tmpHostname = _cursor.getString(_cursorIndexOfHostname);
                        final int _tmpRank;
                        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpRegion;
                        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                        final String _tmpCountryCode;
                        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                        final String _tmpServerType;
                        _tmpServerType = _cursor.getString(_cursorIndexOfServerType);
                        final String _tmpIp;
                        _tmpIp = _cursor.getString(_cursorIndexOfIp);
                        final String _tmpIpChameleon;
                        _tmpIpChameleon = _cursor.getString(_cursorIndexOfIpChameleon);
                        final String _tmpIpOpenVpn256;
                        _tmpIpOpenVpn256 = _cursor.getString(_cursorIndexOfIpOpenVpn256);
                        final String _tmpIpOpenVpn160;
                        _tmpIpOpenVpn160 = _cursor.getString(_cursorIndexOfIpOpenVpn160);
                        final String _tmpBasename;
                        _tmpBasename = _cursor.getString(_cursorIndexOfBasename);
                        final boolean _tmpFavorite;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                        // Any non-zero stored value reads as true, so 1 becomes true and 0 becomes
                        // false, matching what bind writes.
                        _tmpFavorite = _tmp != 0;
                        final int _tmpPingLatency;
                        _tmpPingLatency = _cursor.getInt(_cursorIndexOfPingLatency);
                        final int _tmpChameleonVersion;
                        _tmpChameleonVersion = _cursor.getInt(_cursorIndexOfChameleonVersion);
                        final String _tmpPorts;
                        _tmpPorts = _cursor.getString(_cursorIndexOfPorts);
                        final boolean _tmpHasOpenVpn;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfHasOpenVpn);
                        _tmpHasOpenVpn = _tmp_1 != 0;
                        final boolean _tmpHasWireGuard;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfHasWireGuard);
                        _tmpHasWireGuard = _tmp_2 != 0;
                        final boolean _tmpHasChameleon;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfHasChameleon);
                        _tmpHasChameleon = _tmp_3 != 0;
                        final boolean _tmpHasChameleon2;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfHasChameleon2);
                        _tmpHasChameleon2 = _tmp_4 != 0;
                        final String _tmpServerId;
                        _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                        final String _tmpHub;
                        _tmpHub = _cursor.getString(_cursorIndexOfHub);
                        // Arguments are positional, so their order must match the Server
                        // constructor's parameters. Swapping two string columns would still
                        // compile and would silently mix up the fields.
                        _item = new Server(_tmpHostname,_tmpRank,_tmpName,_tmpRegion,_tmpCountryCode,_tmpServerType,_tmpIp,_tmpIpChameleon,_tmpIpOpenVpn256,_tmpIpOpenVpn160,_tmpBasename,_tmpFavorite,_tmpPingLatency,_tmpChameleonVersion,_tmpPorts,_tmpHasOpenVpn,_tmpHasWireGuard,_tmpHasChameleon,_tmpHasChameleon2,_tmpServerId,_tmpHub);
                        _result.add(_item);
                    }
                    // Each run builds a new list, which the LiveData emits as its next value.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<Server> getServers() {
        final String _sql = "SELECT * FROM Server ORDER BY rank";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room throws here when called on the main thread, unless the database was built to allow
        // main-thread queries.
        __db.assertNotMainThread();
        // Reads the cursor directly, without copying it and without a cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Uses the same name-based column lookup as observeServers, so the mapping below stays
            // valid if the table's column order changes.
            final int _cursorIndexOfHostname = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hostname");
            final int _cursorIndexOfRank = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfRegion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "region");
            final int _cursorIndexOfCountryCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
            final int _cursorIndexOfServerType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serverType");
            final int _cursorIndexOfIp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ip");
            final int _cursorIndexOfIpChameleon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ipChameleon");
            final int _cursorIndexOfIpOpenVpn256 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ipOpenVpn256");
            final int _cursorIndexOfIpOpenVpn160 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ipOpenVpn160");
            final int _cursorIndexOfBasename = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "basename");
            final int _cursorIndexOfFavorite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
            final int _cursorIndexOfPingLatency = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pingLatency");
            final int _cursorIndexOfChameleonVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chameleonVersion");
            final int _cursorIndexOfPorts = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ports");
            final int _cursorIndexOfHasOpenVpn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasOpenVpn");
            final int _cursorIndexOfHasWireGuard = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasWireGuard");
            final int _cursorIndexOfHasChameleon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasChameleon");
            final int _cursorIndexOfHasChameleon2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasChameleon2");
            final int _cursorIndexOfServerId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
            final int _cursorIndexOfHub = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hub");
            final List<Server> _result = new ArrayList<Server>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Server _item;
                final String _tmpHostname;
                _tmpHostname = _cursor.getString(_cursorIndexOfHostname);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final String _tmpCountryCode;
                _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                final String _tmpServerType;
                _tmpServerType = _cursor.getString(_cursorIndexOfServerType);
                final String _tmpIp;
                _tmpIp = _cursor.getString(_cursorIndexOfIp);
                final String _tmpIpChameleon;
                _tmpIpChameleon = _cursor.getString(_cursorIndexOfIpChameleon);
                final String _tmpIpOpenVpn256;
                _tmpIpOpenVpn256 = _cursor.getString(_cursorIndexOfIpOpenVpn256);
                final String _tmpIpOpenVpn160;
                _tmpIpOpenVpn160 = _cursor.getString(_cursorIndexOfIpOpenVpn160);
                final String _tmpBasename;
                _tmpBasename = _cursor.getString(_cursorIndexOfBasename);
                final boolean _tmpFavorite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                // Non-zero means true, as in observeServers.
                _tmpFavorite = _tmp != 0;
                final int _tmpPingLatency;
                _tmpPingLatency = _cursor.getInt(_cursorIndexOfPingLatency);
                final int _tmpChameleonVersion;
                _tmpChameleonVersion = _cursor.getInt(_cursorIndexOfChameleonVersion);
                final String _tmpPorts;
                _tmpPorts = _cursor.getString(_cursorIndexOfPorts);
                final boolean _tmpHasOpenVpn;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasOpenVpn);
                _tmpHasOpenVpn = _tmp_1 != 0;
                final boolean _tmpHasWireGuard;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasWireGuard);
                _tmpHasWireGuard = _tmp_2 != 0;
                final boolean _tmpHasChameleon;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasChameleon);
                _tmpHasChameleon = _tmp_3 != 0;
                final boolean _tmpHasChameleon2;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfHasChameleon2);
                _tmpHasChameleon2 = _tmp_4 != 0;
                final String _tmpServerId;
                _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                final String _tmpHub;
                _tmpHub = _cursor.getString(_cursorIndexOfHub);
                // Uses the same positional argument order as observeServers; the two must change
                // together.
                _item = new Server(_tmpHostname,_tmpRank,_tmpName,_tmpRegion,_tmpCountryCode,_tmpServerType,_tmpIp,_tmpIpChameleon,_tmpIpOpenVpn256,_tmpIpOpenVpn160,_tmpBasename,_tmpFavorite,_tmpPingLatency,_tmpChameleonVersion,_tmpPorts,_tmpHasOpenVpn,_tmpHasWireGuard,_tmpHasChameleon,_tmpHasChameleon2,_tmpServerId,_tmpHub);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query both sit in finally, so a throw
            // while mapping still returns the query to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getServerNames() {
        final String _sql = "SELECT hostname FROM Server WHERE favorite = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                // Index 0 is the hostname column, the only one selected.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Server getServer(final String hostname) {
        // LIMIT 1 stops at the first match, so the result holds at most one row.
        final String _sql = "SELECT * FROM Server WHERE hostname = ? LIMIT 1";
        // The pooled query is sized for one argument, which index 1 fills below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, hostname);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfHostname = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hostname");
            final int _cursorIndexOfRank = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfRegion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "region");
            final int _cursorIndexOfCountryCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
            final int _cursorIndexOfServerType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serverType");
            final int _cursorIndexOfIp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ip");
            final int _cursorIndexOfIpChameleon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ipChameleon");
            final int _cursorIndexOfIpOpenVpn256 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ipOpenVpn256");
            final int _cursorIndexOfIpOpenVpn160 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ipOpenVpn160");
            final int _cursorIndexOfBasename = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "basename");
            final int _cursorIndexOfFavorite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
            final int _cursorIndexOfPingLatency = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pingLatency");
            final int _cursorIndexOfChameleonVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chameleonVersion");
            final int _cursorIndexOfPorts = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ports");
            final int _cursorIndexOfHasOpenVpn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasOpenVpn");
            final int _cursorIndexOfHasWireGuard = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasWireGuard");
            final int _cursorIndexOfHasChameleon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasChameleon");
            final int _cursorIndexOfHasChameleon2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasChameleon2");
            final int _cursorIndexOfServerId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
            final int _cursorIndexOfHub = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hub");
            final Server _result;
            // moveToFirst is false on an empty result, which selects the null branch; otherwise
            // only the first row is read.
            if(_cursor.moveToFirst()) {
                final String _tmpHostname;
                _tmpHostname = _cursor.getString(_cursorIndexOfHostname);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final String _tmpCountryCode;
                _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                final String _tmpServerType;
                _tmpServerType = _cursor.getString(_cursorIndexOfServerType);
                final String _tmpIp;
                _tmpIp = _cursor.getString(_cursorIndexOfIp);
                final String _tmpIpChameleon;
                _tmpIpChameleon = _cursor.getString(_cursorIndexOfIpChameleon);
                final String _tmpIpOpenVpn256;
                _tmpIpOpenVpn256 = _cursor.getString(_cursorIndexOfIpOpenVpn256);
                final String _tmpIpOpenVpn160;
                _tmpIpOpenVpn160 = _cursor.getString(_cursorIndexOfIpOpenVpn160);
                final String _tmpBasename;
                _tmpBasename = _cursor.getString(_cursorIndexOfBasename);
                final boolean _tmpFavorite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                _tmpFavorite = _tmp != 0;
                final int _tmpPingLatency;
                _tmpPingLatency = _cursor.getInt(_cursorIndexOfPingLatency);
                final int _tmpChameleonVersion;
                _tmpChameleonVersion = _cursor.getInt(_cursorIndexOfChameleonVersion);
                final String _tmpPorts;
                _tmpPorts = _cursor.getString(_cursorIndexOfPorts);
                final boolean _tmpHasOpenVpn;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasOpenVpn);
                _tmpHasOpenVpn = _tmp_1 != 0;
                final boolean _tmpHasWireGuard;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasWireGuard);
                _tmpHasWireGuard = _tmp_2 != 0;
                final boolean _tmpHasChameleon;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasChameleon);
                _tmpHasChameleon = _tmp_3 != 0;
                final boolean _tmpHasChameleon2;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfHasChameleon2);
                _tmpHasChameleon2 = _tmp_4 != 0;
                final String _tmpServerId;
                _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                final String _tmpHub;
                _tmpHub = _cursor.getString(_cursorIndexOfHub);
                // Uses the same positional argument order as the list reads.
                _result = new Server(_tmpHostname,_tmpRank,_tmpName,_tmpRegion,_tmpCountryCode,_tmpServerType,_tmpIp,_tmpIpChameleon,_tmpIpOpenVpn256,_tmpIpOpenVpn160,_tmpBasename,_tmpFavorite,_tmpPingLatency,_tmpChameleonVersion,_tmpPorts,_tmpHasOpenVpn,_tmpHasWireGuard,_tmpHasChameleon,_tmpHasChameleon2,_tmpServerId,_tmpHub);
            } else {
                // A missing hostname is signalled by null rather than an exception, so callers
                // have to check for it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateServerFlag(final String hostname, final boolean favorite) {
        __db.assertNotMainThread();
        // Borrows the shared UPDATE statement; the finally block below hands it back.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetFavorite.acquire();
        int _argIndex = 1;
        final int _tmp;
        // true becomes 1 and false becomes 0, the same encoding the insert adapter uses.
        _tmp = favorite ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        // A null hostname binds NULL, and hostname = NULL is never true in SQL, so no row changes.
        if (hostname == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, hostname);
        }
        // Wrapping the single update in a transaction lets Room detect the table change when the
        // transaction ends, so LiveData from observeServers reruns.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Marking success before the finally block is what makes endTransaction commit rather
            // than roll back.
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction and the release both sit in finally, so a throw from the update still
            // rolls back and still returns the statement.
            __db.endTransaction();
            __preparedStmtOfSetFavorite.release(_stmt);
        }
    }

    @Override
    public List<Server> getServersForGroup(final String basename) {
        final String _sql = "SELECT * FROM Server WHERE basename = ? ORDER BY rank";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, basename);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfHostname = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hostname");
            final int _cursorIndexOfRank = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfRegion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "region");
            final int _cursorIndexOfCountryCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
            final int _cursorIndexOfServerType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serverType");
            final int _cursorIndexOfIp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ip");
            final int _cursorIndexOfIpChameleon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ipChameleon");
            final int _cursorIndexOfIpOpenVpn256 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ipOpenVpn256");
            final int _cursorIndexOfIpOpenVpn160 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ipOpenVpn160");
            final int _cursorIndexOfBasename = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "basename");
            final int _cursorIndexOfFavorite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
            final int _cursorIndexOfPingLatency = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pingLatency");
            final int _cursorIndexOfChameleonVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chameleonVersion");
            final int _cursorIndexOfPorts = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ports");
            final int _cursorIndexOfHasOpenVpn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasOpenVpn");
            final int _cursorIndexOfHasWireGuard = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasWireGuard");
            final int _cursorIndexOfHasChameleon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasChameleon");
            final int _cursorIndexOfHasChameleon2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasChameleon2");
            final int _cursorIndexOfServerId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
            final int _cursorIndexOfHub = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hub");
            // Sized from the cursor count, like the other list reads.
            final List<Server> _result = new ArrayList<Server>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Server _item;
                final String _tmpHostname;
                _tmpHostname = _cursor.getString(_cursorIndexOfHostname);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final String _tmpCountryCode;
                _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                final String _tmpServerType;
                _tmpServerType = _cursor.getString(_cursorIndexOfServerType);
                final String _tmpIp;
                _tmpIp = _cursor.getString(_cursorIndexOfIp);
                final String _tmpIpChameleon;
                _tmpIpChameleon = _cursor.getString(_cursorIndexOfIpChameleon);
                final String _tmpIpOpenVpn256;
                _tmpIpOpenVpn256 = _cursor.getString(_cursorIndexOfIpOpenVpn256);
                final String _tmpIpOpenVpn160;
                _tmpIpOpenVpn160 = _cursor.getString(_cursorIndexOfIpOpenVpn160);
                final String _tmpBasename;
                _tmpBasename = _cursor.getString(_cursorIndexOfBasename);
                final boolean _tmpFavorite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                _tmpFavorite = _tmp != 0;
                final int _tmpPingLatency;
                _tmpPingLatency = _cursor.getInt(_cursorIndexOfPingLatency);
                final int _tmpChameleonVersion;
                _tmpChameleonVersion = _cursor.getInt(_cursorIndexOfChameleonVersion);
                final String _tmpPorts;
                _tmpPorts = _cursor.getString(_cursorIndexOfPorts);
                final boolean _tmpHasOpenVpn;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasOpenVpn);
                _tmpHasOpenVpn = _tmp_1 != 0;
                final boolean _tmpHasWireGuard;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasWireGuard);
                _tmpHasWireGuard = _tmp_2 != 0;
                final boolean _tmpHasChameleon;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasChameleon);
                _tmpHasChameleon = _tmp_3 != 0;
                final boolean _tmpHasChameleon2;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfHasChameleon2);
                _tmpHasChameleon2 = _tmp_4 != 0;
                final String _tmpServerId;
                _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                final String _tmpHub;
                _tmpHub = _cursor.getString(_cursorIndexOfHub);
                // Uses the same argument order as the other row mappers.
                _item = new Server(_tmpHostname,_tmpRank,_tmpName,_tmpRegion,_tmpCountryCode,_tmpServerType,_tmpIp,_tmpIpChameleon,_tmpIpOpenVpn256,_tmpIpOpenVpn160,_tmpBasename,_tmpFavorite,_tmpPingLatency,_tmpChameleonVersion,_tmpPorts,_tmpHasOpenVpn,_tmpHasWireGuard,_tmpHasChameleon,_tmpHasChameleon2,_tmpServerId,_tmpHub);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are both released in finally, as in getServers.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void saveServers(final List<Server> servers) {
        // Room throws here on the main thread, before any transaction is opened.
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // The adapter binds and runs its INSERT OR REPLACE once per element, reusing one
            // compiled statement.
            __insertionAdapterOfServer.insert(servers);
            // Without this call, endTransaction in the finally block rolls back every row inserted
            // above.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clearServers() {
        __db.assertNotMainThread();
        // Borrowed before the transaction and returned in finally, the same pattern
        // updateServerFlag uses.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of removed rows, which this method discards.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // The statement goes back for reuse even if the delete throws.
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteServers(final List<String> hostnames) {
        __db.assertNotMainThread();
        // The SQL is built on each call because the IN list needs one placeholder per hostname;
        // for three hostnames it ends with IN(?,?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE Server SET favorite = 1 WHERE hostname IN (");
        final int _inputSize = hostnames.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh on each call rather than shared, because the SQL text changes with the
        // list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        // Placeholders are numbered from 1 in list order; a null entry binds NULL, which matches
        // no hostname.
        int _argIndex = 1;
        for (String _item : hostnames) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // As in the other writes, the change runs in a transaction that commits only after
        // setTransactionSuccessful.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
