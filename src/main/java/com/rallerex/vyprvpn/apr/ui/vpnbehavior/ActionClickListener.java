/*
 * Handles clicks for VpnBehaviorFragment's title-bar icon and apply button, with the action code
 * choosing the branch. Code 0 only navigates up. Code 1 turns the radio-button selection and the
 * apply-to-all checkbox into a per-app setting and stores it through setVpnBehavior. It then shows
 * a snackbar if the VPN is currently connected and navigates up.
 */
package com.rallerex.vyprvpn.apr.ui.vpnbehavior;

import android.view.View;
import android.widget.CheckBox;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.patterns.MultiLineRadioButton;
import com.rallerex.vyprvpn.repository.databasemodel.PerApp;

import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.snackbar.Snackbar;

import shared.util.base.core.ext.AppExtensionsKt;

import app.vpn.behavior.VpnBehaviorViewModel;
import app.vpn.behavior.VpnBehaviorViewModelKt;

// action 0 navigates back, action 1 applies the selected VPN behavior and navigates back
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; only 0 and 1 are handled.
     */
    public final int action;
    /**
     * Held as Object and cast to VpnBehaviorFragment in each branch, so any other type fails with
     * ClassCastException on click.
     */
    public final Object fragment;

    public ActionClickListener(int action, Object fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                NavHostFragment.findNavController((VpnBehaviorFragment) this.fragment).navigateUp();
                return;
            case 1:
                VpnBehaviorFragment vpnBehaviorFragment = (VpnBehaviorFragment) this.fragment;
                MultiLineRadioButton cpaConfigureUse = (MultiLineRadioButton) vpnBehaviorFragment.findView(R.id.cpaConfigureUse);
                PerApp.Companion.PerAppSetting perAppSetting;
                // Uses the same precedence as updateApplyButton: Use wins, then Bypass. With
                // neither checked the result is AUTO_CONNECT, whether or not the Auto button is
                // visible.
                if (cpaConfigureUse.isChecked()) {
                    perAppSetting = PerApp.Companion.PerAppSetting.VPN_PREFERRED;
                } else {
                    MultiLineRadioButton cpaConfigureBypass = (MultiLineRadioButton) vpnBehaviorFragment.findView(R.id.cpaConfigureBypass);
                    perAppSetting = cpaConfigureBypass.isChecked() ? PerApp.Companion.PerAppSetting.BYPASS_VPN
                            : PerApp.Companion.PerAppSetting.AUTO_CONNECT;
                }
                VpnBehaviorViewModel viewModel = vpnBehaviorFragment.getViewModel();
                // Comes from the args parsed in onViewCreated, which must already have run.
                String packageName = vpnBehaviorFragment.args.packageName;
                CheckBox checkBox = (CheckBox) vpnBehaviorFragment.findView(R.id.cpaConfigureApplyToAllCheckbox);
                boolean isChecked = checkBox.isChecked();
                // The apply-to-all flag is passed ahead of the setting and the package name.
                VpnBehaviorViewModelKt.setVpnBehavior(viewModel, isChecked, perAppSetting, packageName);
                // The setting is saved either way; the notification appears only while a VPN
                // connection is active.
                if (AppExtensionsKt.isVpnConnected(vpnBehaviorFragment.getViewModel().globalStateManager)) {
                    vpnBehaviorFragment.showSnackbar(R.string.settings_contentfilter_notification, Snackbar.LENGTH_LONG);
                }
                NavHostFragment.findNavController(vpnBehaviorFragment).navigateUp();
                return;
            default:
                // Any other action code throws a NullPointerException here.
                throw null;
        }
    }
}
