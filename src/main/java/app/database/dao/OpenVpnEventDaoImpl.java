/*
 * Writes OpenVpnEvent records to the OpenVpnEvent table and reads them back with Room. The
 * constructor builds an insertion adapter whose bind() fills the four columns in INSERT order.
 * insert() runs that adapter inside a transaction. getOpenVpnEvents() reads the rows by the same
 * column names and rebuilds one event per row.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.database.model.OpenVpnEvent;

/**
 * Implementation of {@link OpenVpnEventDao} on top of a {@link RoomDatabase}.
 */
public final class OpenVpnEventDaoImpl implements OpenVpnEventDao {
    public final RoomDatabase database;

    public final androidx.room.EntityInsertionAdapter<OpenVpnEvent> insertionAdapter;

    public OpenVpnEventDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<OpenVpnEvent>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row that clashes on a primary or unique key
                // rather than failing; there is one placeholder for each of the four columns.
                return "INSERT OR REPLACE INTO `OpenVpnEvent` (`time`,`outputType`,`message`,`errorCode`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, OpenVpnEvent value) {
                // time and errorCode are primitives and are always bound. outputType and message
                // are bound as NULL when they are null.
                stmt.bindLong(1, value.time);
                String tmp = value.outputType;
                if (tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, tmp);
                }
                tmp = value.message;
                if (tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, tmp);
                }
                stmt.bindLong(4, value.errorCode);
            }
        };
    }

    @Override
    public void insert(OpenVpnEvent log) {
        // setTransactionSuccessful() is reached only when insert() returns normally;
        // endTransaction() always runs.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(log);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public java.util.List<OpenVpnEvent> getOpenVpnEvents() {
        // Rows are sorted ascending by time and capped at 10000. When 15000 are stored, only the
        // oldest 10000 are returned.
        androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM OpenVpnEvent ORDER BY time LIMIT 10000", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfOutputType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "outputType");
            int _cursorIndexOfMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message");
            int _cursorIndexOfErrorCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
            java.util.List<OpenVpnEvent> _result = new java.util.ArrayList<OpenVpnEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final OpenVpnEvent _item;
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final String _tmpOutputType;
                _tmpOutputType = _cursor.getString(_cursorIndexOfOutputType);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                final int _tmpErrorCode;
                // errorCode is read with getInt, matching the int that the adapter binds at
                // position 4.
                _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
                _item = new OpenVpnEvent(_tmpTime,_tmpOutputType,_tmpMessage,_tmpErrorCode);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
