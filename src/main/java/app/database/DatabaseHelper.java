/*
 * Opens an SQLite database of the given name at schema version 15; the create and upgrade
 * callbacks leave its contents untouched.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

public final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String dbName) {
        // Passing null as the factory gives default cursors. Raising 15 sends existing databases
        // through onUpgrade.
        super(context, dbName, null, 15);
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase database) {
        // No tables are created here.
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing to migrate.
    }

}
