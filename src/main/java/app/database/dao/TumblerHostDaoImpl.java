/*
 * Implements the TumblerHost operations on a Room database, using an insert adapter and a shared
 * DELETE statement that the constructor creates once. Writes check that they are off the main
 * thread and run in a transaction. The read binds the host type's value as an integer and collects
 * the name column of the matching rows.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rallerex.vyprvpn.repository.databasemodel.TumblerHost.Companion.HostType;

import app.database.model.TumblerHost;

import java.util.ArrayList;
import java.util.List;

public final class TumblerHostDaoImpl implements TumblerHostDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<TumblerHost> __insertionAdapterOfTumblerHost;
    public final PerAppSettingConverter __per_app_setting_converter = new PerAppSettingConverter();
    public final SharedSQLiteStatement __preparedStmtOfDeleteAllHosts;

    public TumblerHostDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE overwrites a row that conflicts on a key instead of failing, so
        // inserting the same hosts again does not throw.
        this.__insertionAdapterOfTumblerHost = new EntityInsertionAdapter<TumblerHost>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `TumblerHost` (`id`,`name`,`type`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final TumblerHost value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                // type is bound directly as a number, unlike id and name, which can be null and
                // then bind as SQL NULL.
                stmt.bindLong(3, value.type);
            }
        };
        // With no WHERE clause, this statement removes every TumblerHost row.
        this.__preparedStmtOfDeleteAllHosts = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM TumblerHost";
                return _query;
            }
        };
    }

    @Override
    public void deleteAllHosts() {
        // Clears the table in a transaction; the shared statement is released in finally so it can
        // be reused even after a failure.
        __db.assertNotMainThread();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllHosts.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllHosts.release(_stmt);
        }
    }

    @Override
    public void insertHosts(final List<TumblerHost> hosts) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            __insertionAdapterOfTumblerHost.insert(hosts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<String> getHostNamesByType(final HostType type) {
        final String _sql = "SELECT name FROM TumblerHost WHERE type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final long _tmp;
        // The value field of the type is what the type column is compared against; a null type
        // throws a NullPointerException here, before any query runs.
        _tmp = type.value;
        _statement.bindLong(_argIndex, _tmp);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                // Column 0 is name, the only selected column; an unmatched type returns an empty
                // list.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
