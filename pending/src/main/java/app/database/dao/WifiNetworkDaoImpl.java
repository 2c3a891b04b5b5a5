package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import app.database.model.WifiNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class WifiNetworkDaoImpl implements WifiNetworkDao {

    public final RoomDatabase database;
    public final w.w.b<WifiNetwork> insertionAdapter;
    public final w.w.l deleteStatement;

    public WifiNetworkDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds the ssid to the single placeholder. A null ssid binds SQL NULL instead of
        // throwing.
        this.insertionAdapter = new w.w.b<WifiNetwork>(database) {
            @Override
            public void d(w.y.a.f.f statement, WifiNetwork item) {
                String text = item.ssid;
                if (text == null) {
                    statement.e.bindNull(1);
                } else {
                    statement.e.bindString(1, text);
                }
            }
            @Override
            public String b() {
                // OR REPLACE means a constraint conflict overwrites the existing row instead of
                // failing the insert.
                return "INSERT OR REPLACE INTO `WifiNetwork` (`ssid`) VALUES (?)";
            }
        };
        this.deleteStatement = new w.w.l(database) {
            @Override
            public String b() {
                return "DELETE FROM WifiNetwork WHERE ssid = ?";
            }
        };
    }

    /**
     * The whole list is written between c() and g(). g() sits in finally, so it runs even if one
     * insert throws partway through.
     */
    @Override
    public void insertAll(List<WifiNetwork> wifiNetworks) {
        database.b();
        database.c();
        try {
            insertionAdapter.e(wifiNetworks);
            database.l();
        } finally {
            database.g();
        }
    }

    /**
     * Same order as insertAll: b(), then c(), then the write. g() in finally runs even on failure.
     */
    @Override
    public void insert(WifiNetwork wifiNetworks) {
        database.b();
        database.c();
        try {
            insertionAdapter.f(wifiNetworks);
            database.l();
        } finally {
            database.g();
        }
    }

    @Override
    public void deleteBySsid(String ssid) {
        database.b();
        // The statement is bound before c(). It is handed back through deleteStatement.c() in
        // finally, after g(), even when execution throws.
        w.y.a.f.f statement = deleteStatement.a();
        if (ssid == null) {
            statement.e.bindNull(1);
        } else {
            statement.e.bindString(1, ssid);
        }
        database.c();
        try {
            statement.c();
            database.l();
        } finally {
            database.g();
            deleteStatement.c(statement);
        }
    }

    @Override
    public LiveData<List<WifiNetwork>> observeAll() {
        final w.w.i statement = w.w.i.f("SELECT * FROM WifiNetwork ORDER BY ssid", 0);
        // The same statement object is reused by every call(). It is released only from finalize,
        // not after each query.
        return database.e.b(new String[]{"WifiNetwork"}, false, new Callable<List<WifiNetwork>>() {
            @Override
            public List<WifiNetwork> call() throws Exception {
                Cursor cursor = w.w.o.b.b(database, statement, false, null);
                try {
                    int ssidIndex = v.a.b.b.g.m.D0(cursor, "ssid");
                    // Sized from the row count. An empty table yields an empty list, never null.
                    List<WifiNetwork> wifiNetworks = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String ssidResult = cursor.getString(ssidIndex);
                        WifiNetwork newItem = new WifiNetwork(ssidResult);
                        wifiNetworks.add(newItem);
                    }
                    return wifiNetworks;
                } finally {
                    cursor.close();
                }
            }

            @Override
            public void finalize() {
                statement.r();
            }
        });
    }

    @Override
    public int countBySsid(String ssid) {
        final w.w.i statement = w.w.i.f("SELECT COUNT(*) FROM WifiNetwork WHERE ssid = ?", 1);
        statement.o(1, ssid);
        this.database.b();
        // COUNT(*) returns one row. The else branch keeps 0 if the cursor is empty anyway.
        Cursor cursor = w.w.o.b.b(this.database, statement, false, null);
        int result;
        try {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            } else {
                result = 0;
            }
        } finally {
            // The cursor is closed and the statement released even if reading the count throws.
            cursor.close();
            statement.r();
        }
        return result;
    }
}
