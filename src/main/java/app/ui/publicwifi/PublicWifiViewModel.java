/*
 * Backs the public wifi screen: it exposes the stored wifi networks as live data wrapped in a
 * SUCCESS Resource, reads and writes the public wifi auto-connect preference, and queues
 * trusted-network removals and additions. Changing the preference is followed by a call to the
 * untrusted wifi controller with the application context. The DAO and preferences are shared with
 * the action objects, and the static single-thread executor is shared by every instance, so queued
 * writes from all instances run one after another.
 */
package app.ui.publicwifi;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import app.common.Resource;
import app.database.dao.WifiNetworkDao;
import app.database.model.WifiNetwork;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.service.ConnectOnUntrustedWifiService;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import java.util.List;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.rallerex.vyprvpn.apr.ui.publicwifi.AddTrustedWifiNetworkAction;
import com.rallerex.vyprvpn.apr.ui.publicwifi.RemoveNetworkAction;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class PublicWifiViewModel extends AndroidViewModel {
    public final LiveData<Resource<List<WifiNetwork>>> wifiNetworks;
    public final VyprPreferences vyprPreferences;
    public final WifiNetworkDao wifiNetworkDao;

    public PublicWifiViewModel(Application application, VyprPreferences vyprPreferences, WifiNetworkDao wifiNetworkDao) {
        super(application);
        if (application == null) {
            Intrinsics.checkNotNullParameter(null, "application");
            throw null;
        }
        if (vyprPreferences == null) {
            Intrinsics.checkNotNullParameter(null, "vyprPreferences");
            throw null;
        }
        if (wifiNetworkDao == null) {
            Intrinsics.checkNotNullParameter(null, "wifiNetworkDao");
            throw null;
        }
        this.vyprPreferences = vyprPreferences;
        this.wifiNetworkDao = wifiNetworkDao;
        // Each list the DAO emits is wrapped by the shared mapper, so observers only ever see
        // SUCCESS here and never a loading or error state from this stream.
        this.wifiNetworks = Transformations.map(wifiNetworkDao.observeAll(), SuccessResultMapper.instance);
    }

    public final void setPublicWifiOn(boolean turnedOn) {
        this.vyprPreferences.putBoolean(VyprPreferences.Key.PUBLIC_WIFI_TURNED_ON.keyName, turnedOn);
        // Only turning the feature on clears the stored network info key; turning it off leaves
        // that key as it was.
        if (turnedOn) {
            VpnApplication.getInstance().getVyprPreferences().clearNetworkInfoKey();
        }
        ConnectOnUntrustedWifiService.UntrustedWifiController untrustedWifiController = ConnectOnUntrustedWifiService.cuwController;
        Application application = getApplication();
        Intrinsics.checkExpressionValueIsNotNull(application, "getApplication()");
        // The controller is called whether the feature was turned on or off, always with false as
        // the second argument and the application context rather than an activity.
        untrustedWifiController.startOrStop(application, false);
    }

    /** Room refuses the main thread, so the trusted-network writes run here, one at a time. */
    private static final Executor DATABASE_EXECUTOR = Executors.newSingleThreadExecutor();

    public final LiveData<Resource<List<WifiNetwork>>> getWifiNetworks() {
        return wifiNetworks;
    }

    /**
     * Reads the same preference that setPublicWifiOn writes.
     */
    public final boolean isAutoConnectOn() {
        return vyprPreferences.isPublicWifiTurnedOn();
    }

    public final void removeNetwork(WifiNetwork network) {
        RemoveNetworkAction action = new RemoveNetworkAction(this, network);
        // Returns before the removal runs, so callers cannot wait on it or see its failure here;
        // it is queued behind any earlier removal or addition.
        DATABASE_EXECUTOR.execute(action::invoke);
    }

    public final void addTrustedWifiNetwork(String ssid) {
        AddTrustedWifiNetworkAction action = new AddTrustedWifiNetworkAction(this, ssid);
        // The SSID is passed through as given, with no null or empty check here; a remove followed
        // by an add still runs in that order because both share the one executor.
        DATABASE_EXECUTOR.execute(action::invoke);
    }
}
