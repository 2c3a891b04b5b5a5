/*
 * Contract for the saved Wi-Fi network store, keyed by SSID: count matches, observe the list,
 * delete, and insert one or many entries.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import app.database.model.WifiNetwork;

import java.util.List;

public interface WifiNetworkDao {

    public int countBySsid(String ssid);

    public LiveData<List<WifiNetwork>> observeAll();

    public void deleteBySsid(String ssid);

    public void insert(WifiNetwork network);

    public void insertAll(List<WifiNetwork> networks);
}
