/*
 * Observer that feeds each new compound connection state into the main fragment. It always records
 * the state as the fragment's last state. Only while the fragment is added may it reload the main
 * screen and update the connection UI. A reload needs all of these: the state is one of the
 * controller's connection states, the global state manager is not pending, the event is newer than
 * the fragment's creation time, and the state is in the fragment's theme-change list.
 */
package ui.main.helpers;

import androidx.lifecycle.Observer;

import app.common.event.CompoundConnectionState;
import app.connection.ConnectionController;

import com.rallerex.vyprvpn.apr.common.states.ConnectionState;
import com.rallerex.vyprvpn.apr.ui.main.MainFragment;
import com.rallerex.vyprvpn.apr.ui.main.MainViewModel;

import kotlin.collections.ArraysKt;

public final class ConnectionStateObserver implements Observer<CompoundConnectionState> {
    public final MainFragment fragment;

    public ConnectionStateObserver(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onChanged(CompoundConnectionState compoundConnectionState) {
        timber.log.Timber.d("getConnectionState got new state " + compoundConnectionState);
        // The state is stored before the isAdded check because ConnectionTimestampObserver reads
        // lastState to decide whether to refresh.
        this.fragment.lastState = compoundConnectionState;
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(compoundConnectionState, "it");
        MainFragment mainFragment = this.fragment;
        if (mainFragment.isAdded()) {
            timber.log.Timber.d("Received state in main fragment: %s", compoundConnectionState);
            if (ArraysKt.contains(ConnectionController.CONNECTION_STATES, compoundConnectionState.getConnectionState())) {
                MainViewModel viewModel = mainFragment.viewModel;
                // A viewModel that was never assigned throws here instead of going on with a null.
                if (viewModel == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                } else if (!viewModel.getGlobalStateManager().isPending && compoundConnectionState.getEventTime() > mainFragment.creationTime && ArraysKt.contains(mainFragment.getStatusForThemeChange(), compoundConnectionState.getConnectionState())) {
                    mainFragment.reloadMainScreen();
                }
            } else {
                timber.log.Timber.d("Ignoring connection state");
            }
            MainViewModel viewModel2 = mainFragment.viewModel;
            if (viewModel2 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            } else if (!viewModel2.isConnected()) {
                mainFragment.updateConnectionUi(compoundConnectionState.getConnectionState());
            }
        }
    }
}
