/*
 * Observer of network state changes. For events newer than the fragment's creation time, it
 * refreshes the main screen's views for the current connected status and asks the view model to
 * refresh the country location. It does this only while the last state recorded by
 * ConnectionStateObserver is one of the controller's connection states.
 */
package ui.main.helpers;

import androidx.lifecycle.Observer;

import app.common.event.NetworkState;
import app.connection.ConnectionController;
import app.common.event.CompoundConnectionState;

import com.rallerex.vyprvpn.apr.ui.main.MainFragment;

import kotlin.collections.ArraysKt;

public final class ConnectionTimestampObserver implements Observer<NetworkState> {
    public final MainFragment fragment;

    public ConnectionTimestampObserver(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onChanged(NetworkState networkState) {
        if (networkState.eventTime > this.fragment.creationTime) {
            CompoundConnectionState lastState = this.fragment.lastState;
            // If no state has been recorded yet, null is what gets looked up in CONNECTION_STATES.
            if (ArraysKt.contains(ConnectionController.CONNECTION_STATES, lastState != null ? lastState.getConnectionState() : null)) {
                MainFragment mainFragment = this.fragment;
                mainFragment.updateViewsForState(mainFragment.getViewModel().isConnected());
                this.fragment.getViewModel().refreshCountryLocation();
            }
        }
    }
}
