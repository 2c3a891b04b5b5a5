/*
 * Shows a toggle screen for the connect-on-Android-start setting. The resource getters give
 * FeatureFragment the icon, title, description and On/Off labels. isToggleOn reads the stored
 * boolean and onToggleChanged writes it back, both through the PreferencesViewModel that
 * onViewCreated obtains. A lazily built id-to-view map caches findViewById results and is emptied
 * when the view is destroyed.
 */
package com.rallerex.vyprvpn.apr.ui.connectonandroidstart;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.FeatureFragment;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import java.util.HashMap;

import app.ui.settings.PreferencesViewModel;
import app.di.Marker;

/**
 * Fragment for the Connect On Android Start setting.
 */
public final class ConnectOnAndroidStartFragment extends FeatureFragment implements Marker {

    public ViewModelProvider.Factory viewModelFactory;

    public PreferencesViewModel viewModel;

    public HashMap viewCache;

    @Override
    public int getIconRes() {
        return R.drawable.ic_connect_on_android_start_logo;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.connect_on_android_start_description;
    }

    @Override
    public int getTitleRes() {
        return R.string.connect_on_android_start_title;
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
    public boolean isToggleOn() {
        // An unset preference reads as false, so the toggle starts Off.
        return viewModel.preferences.getBoolean(VyprPreferences.Key.CONNECT_ON_ANDROID_START_TURNED_ON, false);
    }

    @Override
    public void onToggleChanged(final boolean checked) {
        // Writes through the key's keyName string, while isToggleOn reads through the Key
        // overload.
        viewModel.preferences.setBoolean(VyprPreferences.Key.CONNECT_ON_ANDROID_START_TURNED_ON.keyName, checked);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // viewModel is null until this line and both toggle methods dereference it, so it is
        // assigned before the superclass setup runs.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(PreferencesViewModel.class);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here stops views of the destroyed hierarchy from being returned for a
        // later one.
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public void clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A cached null, from an id that was not found, counts as a miss, so the lookup is retried
        // on the next call.
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                // With no view created yet, or after it is gone, nothing is looked up or cached.
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
