/*
 * Asks the user to grant location from the system settings. Its button opens this app's details
 * page there. Each time the fragment resumes, it checks ACCESS_FINE_LOCATION and calls
 * requestLocationPermission once that permission is granted. View lookups are cached per id and
 * cleared when the view is destroyed.
 */
package com.rallerex.vyprvpn.apr.ui.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.BaseFragment;
import com.rallerex.vyprvpn.patterns.OpacityButton;

import java.util.HashMap;

import shared.util.base.core.ext.AppExtensionsKt;

import ui.main.factories.PreferencesViewModel;

public final class LocationPermissionFragment extends BaseFragment<PreferencesViewModel> {

    /**
     * Cache of views by id, filled lazily and emptied in onDestroyView.
     */
    public HashMap _$_findViewCache;

    @Override
    public Class<? extends PreferencesViewModel> getViewModelClass() {
        return PreferencesViewModel.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permissions_location, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so coming back from settings after granting fine
        // location leads on to requestLocationPermission.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            AppExtensionsKt.requestLocationPermission(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must hold an OpacityButton with this id, or the cast fails.
        View openPermissions = _$_findCachedViewById(R.id.fpl_open_permissions);
        ((OpacityButton) openPermissions).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Fragment fragment = LocationPermissionFragment.this;
                        // Opens this app's details page in the system settings
                        try {
                            Activity activity = fragment.getActivity();
                            // If the fragment is no longer attached, getActivity is null and the
                            // click does nothing.
                            if (activity != null) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI names this app, so settings opens its own
                                // details page.
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                            }
                        } catch (RuntimeException e) {
                            timber.log.Timber.e(e);
                        }
                    }
                });
    }

    /**
     * Called from onDestroyView so a new view never gets stale children.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Gives null before onCreateView returns or after the view is gone. A view that was found
     * stays cached until the cache is cleared.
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
