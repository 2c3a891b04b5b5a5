package app.database.dao;

/**
 * Adds the chameleonVersion and ports columns to the Server table.
 */
public final class ServerChameleonMigration extends w.w.n.a {

    public ServerChameleonMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    /**
     * Each ALTER TABLE adds one column. SQLite rejects a NOT NULL column without a default, so
     * existing rows get chameleonVersion 1.
     */
    @Override
    public void a(w.y.a.b db) {
        if (db == null) {
            c0.h.b.g.f("database");
            throw null;
        }

        w.y.a.f.a database = (w.y.a.f.a) db;
        database.e.execSQL("ALTER TABLE Server ADD COLUMN chameleonVersion INTEGER NOT NULL DEFAULT 1");
        // ports has no default, so rows that already exist read back null.
        database.e.execSQL("ALTER TABLE Server ADD COLUMN ports TEXT");
    }
}
