/*
 * Stores connection events in the ConnectionEvent table and reads them back using Room's helpers.
 * The constructor builds an insertion adapter whose SQL and bind() code map the seventeen fields
 * to statement parameters in column order. insert() runs that adapter inside a transaction.
 * getConnectionEvents() runs a fixed query and rebuilds one event per row, reading the columns by
 * the same names the adapter writes. The INSERT column list, the bind indices and the names read
 * back must stay in step when a column is added or renamed.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.database.model.ConnectionEvent;

/**
 * Implementation of {@link ConnectionEventDao} on top of a {@link RoomDatabase}.
 */
public final class ConnectionEventDaoImpl implements ConnectionEventDao {
    /**
     * Used by insert() for the transaction calls and by getConnectionEvents() to run the query;
     * the insertion adapter is created against this same instance.
     */
    public final RoomDatabase database;

    /**
     * Built once in the constructor and reused by every insert(), so the SQL from createQuery()
     * and the field mapping in bind() are defined in one place.
     */
    public final androidx.room.EntityInsertionAdapter<ConnectionEvent> insertionAdapter;

    public ConnectionEventDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<ConnectionEvent>(database) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a new row that clashes with an existing one on a primary
                // or unique key makes SQLite delete the old row and write the new one instead of
                // failing. The seventeen placeholders match the seventeen listed columns one to
                // one.
                return
                        "INSERT OR REPLACE INTO `ConnectionEvent` (`time`,`name`,`server`,`protocol`,`vyprIp`,`userIp`,`user`,`cause`,`state`,`fireWall`,`dns`,`duration`,`backoff`,`attempt`,`reason`,`message`,`port`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ConnectionEvent value) {
                // Parameters are 1-based and follow the INSERT column order, from time at 1 to
                // port at 17. time is a primitive long and is always bound. Each String field
                // passes through tmp and is bound as NULL when it is null, so a missing value
                // stays missing in the table.
                stmt.bindLong(1, value.time);
                String tmp = value.name;
                if (tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, tmp);
                }
                tmp = value.server;
                if (tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, tmp);
                }
                tmp = value.protocol;
                if (tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, tmp);
                }
                tmp = value.vyprIp;
                if (tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, tmp);
                }
                tmp = value.userIp;
                if (tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, tmp);
                }
                tmp = value.user;
                if (tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, tmp);
                }
                tmp = value.cause;
                if (tmp == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, tmp);
                }
                tmp = value.state;
                if (tmp == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, tmp);
                }
                tmp = value.fireWall;
                if (tmp == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, tmp);
                }
                tmp = value.dns;
                if (tmp == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, tmp);
                }
                // duration is a boxed Long, unlike time. It is tested before bindLong because
                // unboxing a null Long throws a NullPointerException, so a null duration is stored
                // as NULL.
                if (value.duration == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.duration);
                }
                tmp = value.backoff;
                if (tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, tmp);
                }
                tmp = value.attempt;
                if (tmp == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, tmp);
                }
                tmp = value.reason;
                if (tmp == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, tmp);
                }
                tmp = value.message;
                if (tmp == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, tmp);
                }
                tmp = value.port;
                if (tmp == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, tmp);
                }
            }
        };
    }

    @Override
    public void insert(ConnectionEvent logEvent) {
        // The write runs between beginTransaction() and endTransaction(). setTransactionSuccessful()
        // is reached only if insert() returns without throwing, and endTransaction() runs on every
        // path.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The adapter binds this event through bind() above and executes the INSERT OR REPLACE
            // statement.
            this.insertionAdapter.insert(logEvent);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public java.util.List<ConnectionEvent> getConnectionEvents() {
        // Rows come back oldest time first and are capped at 10000. With 12000 stored events, the
        // 10000 with the smallest time values are returned and the 2000 newest are left out. The
        // query takes no arguments, hence the argument count of 0.
        androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM ConnectionEvent ORDER BY time LIMIT 10000", 0);
        this.database.assertNotSuspendingTransaction();
        // Runs the query on the same database that insert() writes to; the cursor and the pooled
        // statement are released in the finally block below.
        Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are resolved by name once, before the loop, and reused for every
            // row. getColumnIndexOrThrow throws if the result has no column of that name, so these
            // names must match the table's columns.
            int _cursorIndexOfTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfServer = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "server");
            int _cursorIndexOfProtocol = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
            int _cursorIndexOfVyprIp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "vyprIp");
            int _cursorIndexOfUserIp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userIp");
            int _cursorIndexOfUser = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user");
            int _cursorIndexOfCause = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cause");
            int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            int _cursorIndexOfFireWall = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fireWall");
            int _cursorIndexOfDns = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dns");
            int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            int _cursorIndexOfBackoff = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "backoff");
            int _cursorIndexOfAttempt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attempt");
            int _cursorIndexOfReason = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
            int _cursorIndexOfMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message");
            int _cursorIndexOfPort = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "port");
            // Sized from getCount() so the list does not grow while it fills; the LIMIT keeps that
            // count at 10000 or less.
            java.util.List<ConnectionEvent> _result = new java.util.ArrayList<ConnectionEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ConnectionEvent _item;
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final String _tmpName;
                // getString returns null for a NULL column, so a field that bind() stored as NULL
                // comes back as null.
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpServer;
                _tmpServer = _cursor.getString(_cursorIndexOfServer);
                final String _tmpProtocol;
                _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
                final String _tmpVyprIp;
                _tmpVyprIp = _cursor.getString(_cursorIndexOfVyprIp);
                final String _tmpUserIp;
                _tmpUserIp = _cursor.getString(_cursorIndexOfUserIp);
                final String _tmpUser;
                _tmpUser = _cursor.getString(_cursorIndexOfUser);
                final String _tmpCause;
                _tmpCause = _cursor.getString(_cursorIndexOfCause);
                final String _tmpState;
                _tmpState = _cursor.getString(_cursorIndexOfState);
                final String _tmpFireWall;
                _tmpFireWall = _cursor.getString(_cursorIndexOfFireWall);
                final String _tmpDns;
                _tmpDns = _cursor.getString(_cursorIndexOfDns);
                final Long _tmpDuration;
                // getLong yields a primitive and cannot express NULL, so this isNull test is what
                // keeps a missing duration null instead of turning it into a number.
                if (_cursor.isNull(_cursorIndexOfDuration)) {
                    _tmpDuration = null;
                } else {
                    _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                }
                final String _tmpBackoff;
                _tmpBackoff = _cursor.getString(_cursorIndexOfBackoff);
                final String _tmpAttempt;
                _tmpAttempt = _cursor.getString(_cursorIndexOfAttempt);
                final String _tmpReason;
                _tmpReason = _cursor.getString(_cursorIndexOfReason);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                final String _tmpPort;
                _tmpPort = _cursor.getString(_cursorIndexOfPort);
                // The seventeen values are passed in the same order as the INSERT columns, from
                // time to port.
                _item = new ConnectionEvent(_tmpTime,_tmpName,_tmpServer,_tmpProtocol,_tmpVyprIp,_tmpUserIp,_tmpUser,_tmpCause,_tmpState,_tmpFireWall,_tmpDns,_tmpDuration,_tmpBackoff,_tmpAttempt,_tmpReason,_tmpMessage,_tmpPort);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and release() is called even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
