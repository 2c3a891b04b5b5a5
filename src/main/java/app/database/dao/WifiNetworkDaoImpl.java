/*
 * Room-backed store for saved Wi-Fi networks. The constructor builds two reusable statement
 * holders on the given database: an upsert adapter and a shared delete statement, which the write
 * methods run inside a transaction. countBySsid uses a short-lived RoomSQLiteQuery that is
 * acquired, bound, run through DBUtil.query and released. observeAll instead keeps its query alive
 * for a LiveData that Room reruns whenever the WifiNetwork table is invalidated, so writes made
 * here reach observers.
 */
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

    /**
     * Every read and write goes through this database, and both statement holders below are tied
     * to it.
     */
    public final RoomDatabase database;
    /**
     * Shared by insert and insertAll; for a list, each element is bound and executed in turn on
     * the same compiled statement.
     */
    public final androidx.room.EntityInsertionAdapter<WifiNetwork> insertionAdapter;
    /**
     * Holds one compiled DELETE that deleteBySsid borrows with acquire() and must hand back with
     * release().
     */
    public final androidx.room.SharedSQLiteStatement deleteStatement;

    public WifiNetworkDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<WifiNetwork>(database) {
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, WifiNetwork item) {
                // A null ssid is bound as SQL NULL. WifiNetwork's constructor rejects null, so
                // this branch is reached only if the public field is set to null later.
                String text = item.ssid;
                if (text == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, text);
                }
            }
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that collides on a unique or primary key replace the
                // stored one instead of failing the insert.
                return "INSERT OR REPLACE INTO `WifiNetwork` (`ssid`) VALUES (?)";
            }
        };
        this.deleteStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row with that ssid. The removed-row count is not returned, so
                // deleting an absent ssid does nothing visible.
                return "DELETE FROM WifiNetwork WHERE ssid = ?";
            }
        };
    }

    /**
     * The whole list is written between beginTransaction() and endTransaction(). endTransaction()
     * sits in finally, so it runs even if one insert throws partway through.
     */
    @Override
    public void insertAll(List<WifiNetwork> wifiNetworks) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(wifiNetworks);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same order as insertAll: assertNotSuspendingTransaction(), then beginTransaction(), then the
     * write. endTransaction() in finally runs even on failure.
     */
    @Override
    public void insert(WifiNetwork network) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(network);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteBySsid(String ssid) {
        // Fails fast when called while a coroutine-based transaction is active, before any
        // statement is borrowed.
        database.assertNotSuspendingTransaction();
        // The statement is bound before beginTransaction(). It is handed back through
        // deleteStatement.release() in finally, after endTransaction(), even when execution throws.
        androidx.sqlite.db.SupportSQLiteStatement statement = deleteStatement.acquire();
        if (ssid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, ssid);
        }
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteStatement.release(statement);
        }
    }

    @Override
    public LiveData<List<WifiNetwork>> observeAll() {
        // Built once per observeAll call and reused by every rerun of the callable below, so it
        // cannot be released after a single query.
        final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM WifiNetwork ORDER BY ssid", 0);
        // Room reruns the callable each time the WifiNetwork table is invalidated; false means
        // each run is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"WifiNetwork"}, false, new Callable<List<WifiNetwork>>() {
            @Override
            public List<WifiNetwork> call() throws Exception {
                // The cursor is not copied into memory (false), and no cancellation signal is
                // passed (null).
                Cursor cursor = androidx.room.util.DBUtil.query(database, statement, false, null);
                try {
                    // The column is found by name, so the mapping does not depend on SELECT *
                    // order; this throws if the column is missing.
                    int ssidIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
                    // Sized from the row count; an empty table yields an empty list, never null.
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

            // Releases the shared query only when the callable itself is garbage-collected,
            // because every LiveData refresh reuses it.
            @Override
            public void finalize() {
                statement.release();
            }
        });
    }

    @Override
    public int countBySsid(String ssid) {
        // One placeholder for the ssid; the finally below releases the query together with the
        // cursor.
        final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM WifiNetwork WHERE ssid = ?", 1);
        statement.bindString(1, ssid);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, statement, false, null);
        int result;
        try {
            // COUNT(*) returns exactly one row, so the 0 fallback only covers a cursor that
            // unexpectedly has none.
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            } else {
                result = 0;
            }
        } finally {
            cursor.close();
            statement.release();
        }
        return result;
    }
}
