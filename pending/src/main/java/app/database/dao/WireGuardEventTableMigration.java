package app.database.dao;

/**
 * time is the primary key, so two events sharing a time cannot both be stored in this table.
 */
public final class WireGuardEventTableMigration extends w.w.n.a {

    public WireGuardEventTableMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(w.y.a.b db) {
        if (db != null) {
            ((w.y.a.f.a) db).e.execSQL("CREATE TABLE `WireGuardVpnEvent` (`server` TEXT NOT NULL, `action` TEXT NOT NULL, `message` TEXT, `time` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        } else {
            c0.h.b.g.f("database");
            throw null;
        }
    }
}
