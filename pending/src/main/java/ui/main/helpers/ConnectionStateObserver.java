package ui.main.helpers;

import androidx.lifecycle.Observer;

import app.common.event.CompoundConnectionState;
import app.connection.ConnectionController;

import com.rallerex.vyprvpn.apr.common.states.ConnectionState;
import com.rallerex.vyprvpn.apr.ui.main.MainFragment;
import com.rallerex.vyprvpn.apr.ui.main.MainViewModel;

import v.a.b.b.g.m;

/**
 * Records every state on the fragment, even when the fragment is not added. The screen is updated
 * only while it is added.
 */
public final class ConnectionStateObserver<T> implements Observer<CompoundConnectionState> {
    public final MainFragment fragment;

    public ConnectionStateObserver(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onChanged(CompoundConnectionState compoundConnectionState) {
        i0.a.a.c.a("getConnectionState got new state " + compoundConnectionState, new Object[0]);
        // Stored before the isAdded check so ConnectionTimestampObserver always sees the latest
        // state.
        this.fragment.lastState = compoundConnectionState;
        c0.h.b.g.b(compoundConnectionState, "it");
        MainFragment mainFragment = this.fragment;
        if (mainFragment.isAdded()) {
            i0.a.a.c.a("Received state in main fragment: %s", new Object[]{compoundConnectionState});
            if (m.Q(ConnectionController.CONNECTION_STATES, compoundConnectionState.connectionState)) {
                MainViewModel viewModel = mainFragment.viewModel;
                // A null viewModel ends the callback with a throw.
                if (viewModel == null) {
                    c0.h.b.g.g("viewModel");
                    throw null;
                } else if (!viewModel.globalStateManager.isPending && compoundConnectionState.eventTime > mainFragment.creationTime && m.Q((ConnectionState[]) mainFragment.statusesForThemeChange.getValue(), compoundConnectionState.connectionState)) {
                    mainFragment.reloadMainScreen();
                }
            } else {
                i0.a.a.c.a("Ignoring connection state", new Object[0]);
            }
            MainViewModel viewModel2 = mainFragment.viewModel;
            if (viewModel2 == null) {
                c0.h.b.g.g("viewModel");
                throw null;
            } else if (!viewModel2.isConnected()) {
                mainFragment.updateConnectionUi(compoundConnectionState.connectionState);
            }
        }
    }
}
