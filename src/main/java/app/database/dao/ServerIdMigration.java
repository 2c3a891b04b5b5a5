/*
 * Room migration that adds a nullable text serverId column to the Server table, so existing rows
 * hold null there.
 */
package app.database.dao;

/**
 * Adds a serverId column to the Server table.
 */
public final class ServerIdMigration extends androidx.room.migration.Migration {

    public ServerIdMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
        // A null database is rejected before the ALTER runs.
        if (database == null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "database");
            throw null;
        }
        database.execSQL("ALTER TABLE Server ADD COLUMN serverId TEXT");
    }
}
