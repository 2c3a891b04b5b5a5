package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.database.model.OpenVpnEvent;

/**
 * Implementation of {@link OpenVpnEventDao} on top of a {@link RoomDatabase}.
 */
public final class OpenVpnEventDaoImpl implements OpenVpnEventDao {
    public final RoomDatabase database;

    public final w.w.b<OpenVpnEvent> insertionAdapter;

    public OpenVpnEventDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new w.w.b<OpenVpnEvent>(database) {
            @Override
            public String b() {
                // OR REPLACE overwrites a row that collides on a unique constraint instead of
                // failing.
                return "INSERT OR REPLACE INTO `OpenVpnEvent` (`time`,`outputType`,`message`,`errorCode`) VALUES (?,?,?,?)";
            }

            @Override
            public void d(w.y.a.f.f stmt, OpenVpnEvent value) {
                // Indices 1 to 4 follow the column list above. time and errorCode are primitives,
                // so they are never bound as NULL.
                stmt.e.bindLong(1, value.time);
                String tmp = value.outputType;
                if (tmp == null) {
                    stmt.e.bindNull(2);
                } else {
                    stmt.e.bindString(2, tmp);
                }
                tmp = value.message;
                if (tmp == null) {
                    stmt.e.bindNull(3);
                } else {
                    stmt.e.bindString(3, tmp);
                }
                stmt.e.bindLong(4, value.errorCode);
            }
        };
    }

    @Override
    public void insert(OpenVpnEvent log) {
        // l() is reached only when f() returns normally; g() always runs.
        this.database.b();
        this.database.c();
        try {
            this.insertionAdapter.f(log);
            this.database.l();
        } finally {
            this.database.g();
        }
    }

    @Override
    public java.util.List<OpenVpnEvent> getOpenVpnEvents() {
        // At most 10000 rows, ordered from the oldest time.
        w.w.i _statement = w.w.i.f("SELECT * FROM OpenVpnEvent ORDER BY time LIMIT 10000", 0);
        this.database.b();
        Cursor _cursor = w.w.o.b.b(this.database, _statement, false, null);
        try {
            int _cursorIndexOfTime = v.a.b.b.g.m.D0(_cursor, "time");
            int _cursorIndexOfOutputType = v.a.b.b.g.m.D0(_cursor, "outputType");
            int _cursorIndexOfMessage = v.a.b.b.g.m.D0(_cursor, "message");
            int _cursorIndexOfErrorCode = v.a.b.b.g.m.D0(_cursor, "errorCode");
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
                // errorCode is read back as an int, matching the int bound on insert.
                _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
                _item = new OpenVpnEvent(_tmpTime,_tmpOutputType,_tmpMessage,_tmpErrorCode);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.r();
        }
    }
}
