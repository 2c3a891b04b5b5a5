/*
 * Room-backed store for WireGuard VPN events in the WireGuardVpnEvent table. insert binds an
 * event's four fields into an INSERT OR REPLACE run inside a transaction. getAll reads events
 * oldest first and maps each row back through the four-argument WireGuardVpnEvent constructor.
 * Because time is the table's primary key, inserting an event whose time is already stored
 * replaces that earlier row.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.database.model.WireGuardVpnEvent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class WireGuardEventDaoImpl implements WireGuardEventDao {

    public final RoomDatabase database;
    /**
     * Reused for every insert; bind() maps server, action, message and time to placeholders 1 to
     * 4, in the column order of createQuery.
     */
    public final androidx.room.EntityInsertionAdapter<WireGuardVpnEvent> insertionAdapter;


    public WireGuardEventDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<WireGuardVpnEvent>(database) {
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, WireGuardVpnEvent wireGuardVpnEvent) {
                // A null here is bound as SQL NULL; for server and action, the NOT NULL column has
                // no default to fall back on, so such an insert fails.
                String server = wireGuardVpnEvent.server;
                if (server == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, server);
                }
                String action = wireGuardVpnEvent.action;
                if (action == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, action);
                }
                String message = wireGuardVpnEvent.message;
                if (message == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, message);
                }
                // time is a primitive long and is always bound; an event built with bit 8 of
                // defaults carries Long.MIN_VALUE here.
                statement.bindLong(4, wireGuardVpnEvent.time);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `WireGuardVpnEvent` (`server`,`action`,`message`,`time`) VALUES (?,?,?,?)";
            }
        };
    }

    @Override
    public void insert(WireGuardVpnEvent wireGuardVpnEvent) {
        // endTransaction() is in finally, so a failing insert still reaches it.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(wireGuardVpnEvent);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<WireGuardVpnEvent> getAll() {
        // Ascending by time and capped at 10000 rows, so when more are stored, the newest events
        // beyond the first 10000 are not returned.
        androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM WireGuardVpnEvent ORDER BY time LIMIT 10000", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, statement, false, null);
        try {
            // Columns are resolved by name, so the mapping survives a change in SELECT * order.
            int serverIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "server");
            int actionIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "action");
            int messageIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "message");
            int timeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "time");
            List<WireGuardVpnEvent> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Arguments go in the order server, action, message, time; the table's NOT NULL
                // server and action columns keep the constructor's null checks from firing.
                list.add(new WireGuardVpnEvent(cursor.getString(serverIndex),
                        cursor.getString(actionIndex),
                        cursor.getString(messageIndex),
                        cursor.getLong(timeIndex)));
            }
            return list;
        } finally {
            cursor.close();
            // The query is released after the cursor closes, also when mapping throws.
            statement.release();
        }
    }
}
