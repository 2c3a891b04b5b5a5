/*
 * Backs the auto-reconnect feature screen. FeatureFragment gets the icon, title, description and
 * toggle labels from the resource getters. The toggle state is read and written through the
 * AUTO_RECONNECT_TURNED_ON preference held by PreferencesViewModel. viewModelFactory must be
 * assigned before onViewCreated. That method creates viewModel before calling super.onViewCreated,
 * so the toggle callbacks find it set.
 */
package com.rallerex.vyprvpn.apr.ui.autoreconnect;

import android.os.Bundle;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.FeatureFragment;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import java.util.HashMap;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.di.Marker;
import app.settings.prefs.PreferencesViewModel;

public final class AutoReconnectFragment extends FeatureFragment implements Marker {
    /**
     * Stays null until onViewCreated. isToggleOn and onToggleChanged throw
     * UninitializedPropertyAccessException if called earlier.
     */
    public PreferencesViewModel viewModel;
    /**
     * Per-id view cache used by findCachedView, cleared when the view is destroyed or released.
     */
    public HashMap viewCache2;
    /**
     * Must be set before onViewCreated runs, or that method throws
     * UninitializedPropertyAccessException.
     */
    public ViewModelProvider.Factory viewModelFactory;

    /**
     * Caches findViewById results per id under the current root view. It returns null, without
     * caching, when no view exists.
     */
    @Override
    public View findCachedView(int viewId) {
        if (this.viewCache2 == null) {
            this.viewCache2 = new HashMap();
        }
        View view = (View) this.viewCache2.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this.viewCache2.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_automatic_connect;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.auto_reconnect_description;
    }

    @Override
    public int getTitleRes() {
        return R.string.auto_reconnect_title;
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
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache2;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public boolean isToggleOn() {
        PreferencesViewModel preferencesViewModel = this.viewModel;
        if (preferencesViewModel != null) {
            return preferencesViewModel.vyprPreferences.isAutoReconnectTurnedOn();
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    @Override
    public void onToggleChanged(boolean isChecked) {
        PreferencesViewModel preferencesViewModel = this.viewModel;
        if (preferencesViewModel != null) {
            // Writes the raw boolean under the key's name, the same setting isToggleOn reads back.
            preferencesViewModel.vyprPreferences.setBoolean(VyprPreferences.Key.AUTO_RECONNECT_TURNED_ON.keyName, isChecked);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view == null) {
            Intrinsics.checkNotNullParameter(null, "view");
            throw null;
        }
        ViewModelProvider.Factory factory = this.viewModelFactory;
        if (factory != null) {
            Class<PreferencesViewModel> cls = PreferencesViewModel.class;
            ViewModelStore viewModelStore = getViewModelStore();
            String canonicalName = cls.getCanonicalName();
            // getCanonicalName is null only for local and anonymous classes, which
            // ViewModelProvider cannot key, hence the IllegalArgumentException.
            if (canonicalName != null) {
                // The provider is scoped to this fragment's ViewModelStore, so a recreated view
                // gets the same view model instance as long as the fragment lives.
                ViewModel model = new ViewModelProvider(this, factory).get(cls);
                Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProvider(this, \u2026ectViewModel::class.java)");
                this.viewModel = (PreferencesViewModel) model;
                // Called only after viewModel is assigned, so base setup that queries the toggle
                // does not hit the uninitialized check.
                super.onViewCreated(view, savedInstanceState);
                return;
            }
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        throw null;
    }

    @Override
    public void onViewReleased() {
        HashMap hashMap = this.viewCache2;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
