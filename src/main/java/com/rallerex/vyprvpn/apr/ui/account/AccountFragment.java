/*
 * Shows the account screen: the stored email, the account level taken from the cached settings,
 * and a Manage account row. Clicking that row asks the view model's account manager to refresh its
 * web control URI. Views are looked up through findCachedView, which keeps one View per id in
 * viewCache until the view is destroyed or released.
 */
package com.rallerex.vyprvpn.apr.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.BaseFragment;
import com.rallerex.vyprvpn.patterns.RowView;
import com.rallerex.vyprvpn.repository.apimodel.Settings;
import com.rallerex.vyprvpn.repository.apimodel.Vpn;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import java.util.HashMap;

import app.account.settings.AccountSettingsViewModel;

public final class AccountFragment extends BaseFragment<AccountSettingsViewModel> {

    /**
     * Filled lazily by findCachedView and emptied in onDestroyView and onViewReleased.
     */
    public HashMap viewCache;

    /**
     * Static accessor the anonymous click listener uses to reach the view model through the
     * fragment.
     */
    public static final AccountSettingsViewModel viewModelOf(AccountFragment fragment) {
        return fragment.getViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        if (layoutInflater == null) {
            Intrinsics.checkNotNullParameter(null, "inflater");
            throw null;
        }
        // attachToRoot is false; the fragment framework attaches the returned view.
        return layoutInflater.inflate(R.layout.fragment_account, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public Class<? extends AccountSettingsViewModel> getViewModelClass() {
        return AccountSettingsViewModel.class;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view == null) {
            Intrinsics.checkNotNullParameter(null, "view");
            throw null;
        }
        super.onViewCreated(view, savedInstanceState);
        RowView rowView = (RowView) findCachedView(R.id.accountUsername);
        AccountSettingsViewModel viewModel = getViewModel();
        VyprPreferences.Key key = VyprPreferences.Key.EMAIL;
        // Stays empty unless settings, its vpn and accountLevelDisplay are all non-null, so a
        // missing link in that chain shows a blank row instead of failing.
        String accountType = "";
        // With no stored email the default "" leaves the username row empty.
        rowView.setText(viewModel.vyprPreferences.getStringWithDefault(key, ""));
        RowView rowView2 = (RowView) findCachedView(R.id.accountAccountType);
        Settings settings = getViewModel().vyprPreferences.getSettings();
        if (settings != null) {
            Vpn vpn = settings.getVpn();
            if (vpn != null) {
                String accountLevelDisplay = vpn.getAccountLevelDisplay();
                if (accountLevelDisplay != null) {
                    accountType = accountLevelDisplay;
                }
            }
        }
        rowView2.setText(accountType);
        ((RowView) findCachedView(R.id.accountManageAccount)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The view model is read at click time, so the listener always uses the fragment's
                // current view model.
                viewModelOf(AccountFragment.this).accountManager.refreshWebControlUri(false);
            }
        });
    }

    @Override
    public void onViewReleased() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view for the id, or searches under getView() and caches the result. It
     * returns null uncached when there is no root view; a cached null reads as a miss and is
     * searched again.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }
}
