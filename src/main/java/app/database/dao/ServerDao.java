/*
 * Declares the storage operations for the server list: bulk save, clear and delete by name,
 * lookups by name or group, a favorite flag update, and a LiveData view.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import com.rallerex.vyprvpn.repository.databasemodel.Server;

import java.util.List;

public interface ServerDao {

    void saveServers(List<Server> servers);

    List<Server> getServers();

    void clearServers();

    void deleteServers(List<String> serverNames);

    List<Server> getServersForGroup(String groupName);

    void updateServerFlag(String name, boolean favorite);

    List<String> getServerNames();

    Server getServer(String name);

    LiveData<List<Server>> observeServers();
}
