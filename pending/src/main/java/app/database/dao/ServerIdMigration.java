package app.database.dao;

/**
 * Adds a serverId column to the Server table.
 */
public final class ServerIdMigration extends w.w.n.a {

    public ServerIdMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    /**
     * serverId is nullable with no default, so every row that predates this step reads back null.
     */
    @Override
    public void a(w.y.a.b db) {
        if (db == null) {
            c0.h.b.g.f("database");
            throw null;
        }
        w.y.a.f.a database = (w.y.a.f.a) db;
        database.e.execSQL("ALTER TABLE Server ADD COLUMN serverId TEXT");
    }
}
