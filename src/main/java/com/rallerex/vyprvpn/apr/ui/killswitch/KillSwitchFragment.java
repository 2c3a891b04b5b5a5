/*
 * Shows the kill switch as a toggle screen built on FeatureFragment, supplying its title, icon,
 * description and on/off labels and reading the current state from the view model's preferences.
 * When the toggle flips, onToggleChanged reads sign-in and billing state from the account manager.
 * A signed-in user without a billing error gets the change saved through the view model. Otherwise
 * switching on is undone, and a user who is not signed in is also sent to login. The turn_on
 * argument can pre-check the toggle when the view is created.
 */
package com.rallerex.vyprvpn.apr.ui.killswitch;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.FeatureFragment;
import com.rallerex.vyprvpn.repository.apimodel.Settings;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import shared.util.base.core.ext.AppExtensionsKt;

import app.di.Marker;
import app.ui.killswitch.KillSwitchFragmentArgs;
import app.ui.killswitch.KillSwitchViewModel;

public final class KillSwitchFragment extends FeatureFragment implements Marker {

    /**
     * Must be set before onViewCreated, which passes it to ViewModelProvider.
     */
    public ViewModelProvider.Factory viewModelFactory;
    public KillSwitchViewModel viewModel;
    /**
     * Views keyed by id, filled lazily by _$_findCachedViewById and emptied in onDestroyView.
     */
    public HashMap _$_findViewCache;

    @Override
    public int getTitleRes() {
        return R.string.kill_switch;
    }

    @Override
    public boolean isToggleOn() {
        return viewModel.vyprPreferences.isKillSwitchTurnedOn();
    }

    @Override
    public void onToggleChanged(boolean enabled) {
        boolean showNotification = false;
        Settings currentSettings = viewModel.accountManager.getSettings();
        // Null settings count as no billing error.
        boolean hasBillingError = currentSettings != null ? currentSettings.getHasBillingError() : false;
        StringBuilder builder = new StringBuilder("KS debug: isSignedIn  ");
        builder.append(viewModel.accountManager.isSignedIn());
        builder.append(", hasBillingError  ");
        builder.append(hasBillingError);
        timber.log.Timber.d(builder.toString(), new Object[0]);
        // This is the only path where switching on is saved.
        if (viewModel.accountManager.isSignedIn() && !hasBillingError) {
            // The snackbar shows whenever the tunnel is not disconnected, whether the switch is
            // being turned on or off.
            if (!AppExtensionsKt.isTunnelDisconnected(viewModel.globalStateManager)) {
                showNotification = true;
            }
            if (showNotification) {
                Snackbar.make((LinearLayout) _$_findCachedViewById(R.id.linearLayoutContainer), R.string.kill_switch_notification, 0).show();
            }
            viewModel.setKillSwitchEnabled(enabled);
            return;
        }
        // With a billing error, turning on is reverted in the UI only and never reaches the view
        // model, while turning off is still saved.
        if (hasBillingError) {
            if (enabled) {
                updateToggleText(false);
                setToggleChecked(false);
            } else {
                viewModel.setKillSwitchEnabled(enabled);
            }
        } else if (enabled) {
            // Not signed in: reset the toggle and send the user to login first
            updateToggleText(false);
            // When not signed in, turning off does nothing at all.
            setToggleChecked(false);
            NavController findNavController = AppExtensionsKt.findNavController(this);
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 1);
            bundle.putInt("destination_after_login", 3);
            findNavController.navigate(R.id.action_killSwitchFragment_to_loginFragment, bundle, null, null);
        }
    }

    @Override
    public int getOnToggleTextRes() {
        return R.string.on;
    }

    @Override
    public int getOffToggleTextRes() {
        return R.string.off;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.kill_switch_description;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_kill_switch_logo;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache stops a recreated view from getting child views of the destroyed one.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewModel viewModel = new ViewModelProvider(this, viewModelFactory).get(KillSwitchViewModel.class);
        // viewModel is assigned before super.onViewCreated, so any call the base makes to
        // isToggleOn during it finds the field set.
        this.viewModel = (KillSwitchViewModel) viewModel;
        super.onViewCreated(view, savedInstanceState);
        Bundle requireArguments = requireArguments();
        // The class loader is set on the bundle before its values are read.
        requireArguments.setClassLoader(KillSwitchFragmentArgs.class.getClassLoader());
        // A missing turn_on key reads as false.
        KillSwitchFragmentArgs fromBundle = new KillSwitchFragmentArgs(requireArguments.containsKey("turn_on") ? requireArguments.getBoolean("turn_on") : false);
        // The argument can only switch the toggle on; false leaves the state set by the base
        // class.
        if (fromBundle.turnOn) {
            setToggleChecked(true);
        }
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null before the view exists, and stores nothing then. A null from findViewById is
     * stored but looked up again on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
