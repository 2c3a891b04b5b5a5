/*
 * Lets the user choose how the VPN treats one app, identified by the packageName and appName
 * navigation arguments. A LiveData observer on the per-app DAO records the stored setting in
 * currentSetting and checks the matching radio button. The shared checkChangeListener keeps at
 * most one button checked. updateApplyButton enables Apply only when the selection differs from
 * currentSetting or apply-to-all is ticked. Apply and the back icon go through
 * ActionClickListener, which saves the choice; the Auto option is shown, and used as the fallback
 * selection, only below Android N.
 */
package com.rallerex.vyprvpn.apr.ui.vpnbehavior;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.BaseFragment;
import com.rallerex.vyprvpn.patterns.MultiLineRadioButton;
import com.rallerex.vyprvpn.patterns.OpacityButton;
import com.rallerex.vyprvpn.patterns.TitleBar;
import com.rallerex.vyprvpn.repository.databasemodel.PerApp;

import java.util.HashMap;

import androidx.lifecycle.Observer;

import app.vpn.behavior.VpnBehaviorFragmentArgs;
import app.vpn.behavior.VpnBehaviorViewModel;

public final class VpnBehaviorFragment extends BaseFragment<VpnBehaviorViewModel> {
    /**
     * Parsed in onViewCreated and read by ActionClickListener when saving, so it is null until the
     * view has been created.
     */
    public VpnBehaviorFragmentArgs args;
    /**
     * Holds the last value delivered by the DAO observer. It is null until the first delivery, or
     * when null is delivered, and then any selection counts as a change.
     */
    public PerApp.Companion.PerAppSetting currentSetting;
    public HashMap viewCache;

    // keeps the three radio buttons mutually exclusive
    public final CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking all three and then rechecking the sender gives radio-group behavior
            // across separate views. An uncheck event only refreshes the Apply button.
            if (isChecked) {
                ((MultiLineRadioButton) VpnBehaviorFragment.this.findView(R.id.cpaConfigureUse)).setChecked(false);
                ((MultiLineRadioButton) VpnBehaviorFragment.this.findView(R.id.cpaConfigureBypass)).setChecked(false);
                ((MultiLineRadioButton) VpnBehaviorFragment.this.findView(R.id.cpaConfigureAuto)).setChecked(false);
                buttonView.setChecked(true);
            }
            VpnBehaviorFragment.updateApplyButton(VpnBehaviorFragment.this);
        }
    };

    /**
     * Example: with BYPASS_VPN stored, tapping Use yields VPN_PREFERRED, which differs, so Apply
     * turns on. Tapping Bypass again with the checkbox clear turns it off. Ticking apply-to-all
     * enables Apply even when the choice is unchanged.
     */
    public static final void updateApplyButton(VpnBehaviorFragment fragment) {
        MultiLineRadioButton useButton = (MultiLineRadioButton) fragment.findView(R.id.cpaConfigureUse);
        PerApp.Companion.PerAppSetting newSetting;
        if (useButton.isChecked()) {
            newSetting = PerApp.Companion.PerAppSetting.VPN_PREFERRED;
        } else {
            MultiLineRadioButton bypassButton = (MultiLineRadioButton) fragment.findView(R.id.cpaConfigureBypass);
            newSetting = bypassButton.isChecked() ? PerApp.Companion.PerAppSetting.BYPASS_VPN
                    : PerApp.Companion.PerAppSetting.AUTO_CONNECT;
        }
        OpacityButton applyChangesButton = (OpacityButton) fragment.findView(R.id.applyChangesButton);
        applyChangesButton.setEnabled(newSetting != fragment.currentSetting
                || ((CheckBox) fragment.findView(R.id.cpaConfigureApplyToAllCheckbox)).isChecked());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vpn_behavior, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so a recreated view hierarchy gets fresh lookups.
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both arguments are read and validated by hand. A missing key or a null value throws
        // before any view is set up.
        Bundle arguments = requireArguments();
        // Sets the class loader before any value is read from the bundle.
        arguments.setClassLoader(VpnBehaviorFragmentArgs.class.getClassLoader());
        if (!arguments.containsKey("packageName")) {
            throw new IllegalArgumentException("Required argument \"packageName\" is missing and does not have an android:defaultValue");
        }
        String packageName = arguments.getString("packageName");
        if (packageName == null) {
            throw new IllegalArgumentException("Argument \"packageName\" is marked as non-null but was passed a null value.");
        }
        if (!arguments.containsKey("appName")) {
            throw new IllegalArgumentException("Required argument \"appName\" is missing and does not have an android:defaultValue");
        }
        String appName = arguments.getString("appName");
        if (appName == null) {
            throw new IllegalArgumentException("Argument \"appName\" is marked as non-null but was passed a null value.");
        }
        args = new VpnBehaviorFragmentArgs(packageName, appName);
        TitleBar titleBar = (TitleBar) findView(R.id.titleBar);
        titleBar.setTitle(args.appName);
        ((TitleBar) findView(R.id.titleBar)).setIconClickListener(new ActionClickListener(0, this));

        OpacityButton applyChangesButton = (OpacityButton) findView(R.id.applyChangesButton);
        // Starts disabled; it is enabled only through updateApplyButton, which runs from the check
        // listeners.
        applyChangesButton.setEnabled(false);
        ((MultiLineRadioButton) findView(R.id.cpaConfigureUse)).setCheckChangeListener(checkChangeListener);
        ((MultiLineRadioButton) findView(R.id.cpaConfigureBypass)).setCheckChangeListener(checkChangeListener);
        ((MultiLineRadioButton) findView(R.id.cpaConfigureAuto)).setCheckChangeListener(checkChangeListener);
        ((CheckBox) findView(R.id.cpaConfigureApplyToAllCheckbox))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VpnBehaviorFragment.updateApplyButton(VpnBehaviorFragment.this);
            }
        });
        // Bound to the view lifecycle, so the observer stops with the view and is added again on
        // recreation. Every later emission re-selects the stored value over the user's current
        // pick.
        getViewModel().perAppRepository.getPerAppDao().observeSettingForPackage(args.packageName)
                .observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                PerApp.Companion.PerAppSetting setting = (PerApp.Companion.PerAppSetting) o;
                VpnBehaviorFragment.this.currentSetting = setting;
                if (setting != null) {
                    // Maps by ordinal: 0 checks Use and 2 checks Bypass. Null or any other ordinal
                    // falls through to the default below, while currentSetting keeps the raw
                    // value.
                    int ordinal = setting.ordinal();
                    if (ordinal == 0) {
                        ((MultiLineRadioButton) VpnBehaviorFragment.this.findView(R.id.cpaConfigureUse)).setChecked(true);
                        return;
                    }
                    if (ordinal == 2) {
                        ((MultiLineRadioButton) VpnBehaviorFragment.this.findView(R.id.cpaConfigureBypass)).setChecked(true);
                        return;
                    }
                }
                // From Android N on, Auto is hidden, so Use is checked as the default; below N,
                // Auto is the default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ((MultiLineRadioButton) VpnBehaviorFragment.this.findView(R.id.cpaConfigureAuto)).setChecked(false);
                    ((MultiLineRadioButton) VpnBehaviorFragment.this.findView(R.id.cpaConfigureUse)).setChecked(true);
                } else {
                    ((MultiLineRadioButton) VpnBehaviorFragment.this.findView(R.id.cpaConfigureAuto)).setChecked(true);
                }
            }
        });
        ((OpacityButton) findView(R.id.applyChangesButton)).setOnClickListener(new ActionClickListener(1, this));
        // Visibility follows the same Android N threshold as the observer's fallback, so a hidden
        // option is never picked as the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LinearLayout autoOption = (MultiLineRadioButton) findView(R.id.cpaConfigureAuto);
            autoOption.setVisibility(View.GONE);
            findView(R.id.cpaConfigureAutoDivider).setVisibility(View.GONE);
        } else {
            LinearLayout autoOption = (MultiLineRadioButton) findView(R.id.cpaConfigureAuto);
            autoOption.setVisibility(View.VISIBLE);
            findView(R.id.cpaConfigureAutoDivider).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Class<? extends VpnBehaviorViewModel> getViewModelClass() {
        return VpnBehaviorViewModel.class;
    }

    @Override
    public void clearViewCache() {
        // Performs the same cache clearing as onDestroyView, through the base class hook.
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // looks up a view of the fragment's layout once and caches it by id
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                // When the fragment has no view, null is returned and nothing is cached.
                return null;
            }
            view = root.findViewById(id);
            // A null result is stored too, but since get then yields null, the lookup repeats on
            // the next call.
            viewCache.put(id, view);
        }
        return view;
    }
}
