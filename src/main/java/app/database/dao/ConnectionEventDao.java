/*
 * Declares how connection events are inserted one at a time and read back as a list.
 */
package app.database.dao;

import app.database.model.ConnectionEvent;

import java.util.List;

public interface ConnectionEventDao {

    void insert(ConnectionEvent logEvent);

    List<ConnectionEvent> getConnectionEvents();

}
