package app.database.dao;

/**
 * Adds the hasOpenVpn, hasWireGuard, hasChameleon, hasChameleon2 and hub columns to the Server
 * table.
 */
public final class ServerVpnFlagsMigration extends androidx.room.migration.Migration {

    public ServerVpnFlagsMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    /**
     * SQLite adds one column per ALTER TABLE, so each flag is its own statement. A rerun on an
     * upgraded table fails at the first column that already exists.
     */
    @Override
    public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
        if (database == null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "database");
            throw null;
        }
        // Existing servers get all new VPN flags set to true.
        database.execSQL("ALTER TABLE Server ADD COLUMN hasOpenVpn INTEGER  NOT NULL DEFAULT 1");
        database.execSQL("ALTER TABLE Server ADD COLUMN hasWireGuard INTEGER  NOT NULL DEFAULT 1");
        database.execSQL("ALTER TABLE Server ADD COLUMN hasChameleon INTEGER  NOT NULL DEFAULT 1");
        database.execSQL("ALTER TABLE Server ADD COLUMN hasChameleon2 INTEGER  NOT NULL DEFAULT 1");
        // hub is nullable and has no default, so existing rows keep null while the flags read 1.
        database.execSQL("ALTER TABLE Server ADD COLUMN hub TEXT");
    }
}
