/*
 * Room migration that adds two columns to the Server table: an integer chameleonVersion, which
 * existing rows fill with 1, and a nullable text ports column.
 */
package app.database.dao;

/**
 * Adds the chameleonVersion and ports columns to the Server table.
 */
public final class ServerChameleonMigration extends androidx.room.migration.Migration {

    public ServerChameleonMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
        // A null database throws a NullPointerException naming the parameter before any SQL runs.
        if (database == null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "database");
            throw null;
        }

        database.execSQL("ALTER TABLE Server ADD COLUMN chameleonVersion INTEGER NOT NULL DEFAULT 1");
        database.execSQL("ALTER TABLE Server ADD COLUMN ports TEXT");
    }
}
