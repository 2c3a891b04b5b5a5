/*
 * Declares how OpenVpnEvent records are inserted and read back as a list.
 */
package app.database.dao;

import app.database.model.OpenVpnEvent;

import java.util.List;

public interface OpenVpnEventDao {

    void insert(OpenVpnEvent log);

    List<OpenVpnEvent> getOpenVpnEvents();

}
