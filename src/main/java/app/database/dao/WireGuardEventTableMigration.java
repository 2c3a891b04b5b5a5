/*
 * Room migration that creates the WireGuardVpnEvent table with required server and action,
 * optional message, and time as the primary key, so two events with the same time cannot both be
 * stored.
 */
package app.database.dao;

public final class WireGuardEventTableMigration extends androidx.room.migration.Migration {

    public WireGuardEventTableMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Plain CREATE TABLE without IF NOT EXISTS, so this throws where the table already exists.
        if (db != null) {
            db.execSQL("CREATE TABLE `WireGuardVpnEvent` (`server` TEXT NOT NULL, `action` TEXT NOT NULL, `message` TEXT, `time` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        } else {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "database");
            throw null;
        }
    }
}
