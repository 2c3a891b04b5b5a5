/*
 * Declares the operations on TumblerHost rows: reading names filtered by host type, clearing the
 * table, and inserting a batch.
 */
package app.database.dao;

import com.rallerex.vyprvpn.repository.databasemodel.TumblerHost.Companion.HostType;

import app.database.model.TumblerHost;

import java.util.List;

public interface TumblerHostDao {
    List<String> getHostNamesByType(HostType type);

    void deleteAllHosts();

    void insertHosts(List<TumblerHost> hosts);
}
