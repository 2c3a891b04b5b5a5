package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.database.model.WireGuardVpnEvent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class WireGuardEventDaoImpl implements WireGuardEventDao {

    public final RoomDatabase database;
    public final w.w.b<WireGuardVpnEvent> insertionAdapter;


    public WireGuardEventDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds server, action, message and time in that order. This must match the column order
        // of the INSERT below, or fields land in the wrong columns.
        this.insertionAdapter = new w.w.b<WireGuardVpnEvent>(database) {
            @Override
            public void d(w.y.a.f.f statement, WireGuardVpnEvent wireGuardVpnEvent) {
                String server = wireGuardVpnEvent.server;
                if (server == null) {
                    statement.e.bindNull(1);
                } else {
                    statement.e.bindString(1, server);
                }
                String action = wireGuardVpnEvent.action;
                if (action == null) {
                    statement.e.bindNull(2);
                } else {
                    statement.e.bindString(2, action);
                }
                String message = wireGuardVpnEvent.message;
                if (message == null) {
                    statement.e.bindNull(3);
                } else {
                    statement.e.bindString(3, message);
                }
                // time is a primitive long, so it always binds a value and never NULL.
                statement.e.bindLong(4, wireGuardVpnEvent.time);
            }

            @Override
            public String b() {
                // time is the primary key. An event with an already stored time replaces the old
                // row, and the other fields are lost.
                return "INSERT OR REPLACE INTO `WireGuardVpnEvent` (`server`,`action`,`message`,`time`) VALUES (?,?,?,?)";
            }
        };
    }

    @Override
    public void insert(WireGuardVpnEvent wireGuardVpnEvent) {
        // g() is in finally, so a failing insert still reaches it.
        this.database.b();
        this.database.c();
        try {
            this.insertionAdapter.f(wireGuardVpnEvent);
            this.database.l();
        } finally {
            this.database.g();
        }
    }

    @Override
    public List<WireGuardVpnEvent> getAll() {
        // ORDER BY time with LIMIT 10000 returns the oldest 10000 when more exist, so newer events
        // are left out.
        w.w.i statement = w.w.i.f("SELECT * FROM WireGuardVpnEvent ORDER BY time LIMIT 10000", 0);
        this.database.b();
        Cursor cursor = w.w.o.b.b(this.database, statement, false, null);
        try {
            int serverIndex = v.a.b.b.g.m.D0(cursor, "server");
            int actionIndex = v.a.b.b.g.m.D0(cursor, "action");
            int messageIndex = v.a.b.b.g.m.D0(cursor, "message");
            int timeIndex = v.a.b.b.g.m.D0(cursor, "time");
            // An empty table returns an empty list.
            List<WireGuardVpnEvent> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(new WireGuardVpnEvent(cursor.getString(serverIndex),
                        cursor.getString(actionIndex),
                        cursor.getString(messageIndex),
                        cursor.getLong(timeIndex)));
            }
            return list;
        } finally {
            // The cursor is closed and the statement released even if building an event throws.
            cursor.close();
            statement.r();
        }
    }
}
