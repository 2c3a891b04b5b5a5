/*
 * Shows a public Wi-Fi protection screen: an on/off toggle plus a list of trusted networks. Toggle
 * changes go through onToggleChanged. On Android Q and later, turning the feature on needs fine
 * location permission. If the permission is missing, the fragment either asks for it or opens an
 * explanation screen, and the on-state is only saved once it is granted. The list comes from
 * observing the view model's network resource and diffing it into the adapter. Removing a network
 * shows a snackbar with an undo that re-adds it. Views are found through an id-keyed cache that is
 * emptied in onDestroyView.
 */
package com.rallerex.vyprvpn.apr.ui.publicwifi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import shared.util.base.core.ext.AppExtensionsKt;
import app.ui.publicwifi.PublicWifiViewModel;

import com.rallerex.vyprvpn.apr.R;
import app.common.Resource;
import com.rallerex.vyprvpn.apr.common.Status;
import app.diff.ListDiffCallback;
import app.diff.TrustedNetworkAdapter;
import app.di.Marker;
import com.rallerex.vyprvpn.apr.ui.FeatureFragment;
import app.database.model.WifiNetwork;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.List;

import java.util.Collections;

public final class PublicWifiFragment extends FeatureFragment implements Marker, TrustedNetworkAdapter.TrustedNetworkListener {

    /**
     * Maps boxed view ids to found views. It is created on first lookup and emptied when the view
     * is destroyed, so it holds views of the current hierarchy only.
     */
    public HashMap _$_findViewCache;

    /**
     * Set from outside this class; it must be non-null by onViewCreated, where it builds the view
     * model.
     */
    public ViewModelProvider.Factory viewModelFactory;

    public PublicWifiViewModel viewModel;

    /**
     * Also set from outside; it must exist before onViewCreated, which registers this fragment as
     * its listener.
     */
    public TrustedNetworkAdapter adapter;

    /**
     * Controls follow the new toggle state right away. On Q and later, turning on returns early
     * without saving, unless the permission is already held. Turning off, or any change below Q,
     * falls through to the last line.
     */
    @Override
    public void onToggleChanged(boolean isChecked) {
        setControlsEnabled(isChecked);
        // Need to request Location permission in Q
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isChecked) {
                Context context = getContext();
                if (context != null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            // The rationale case reverts the toggle, its text and the controls to
                            // off. It then navigates to a separate screen instead of showing the
                            // system dialog.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                setToggleChecked(false);
                                updateToggleText(false);
                                setControlsEnabled(false);
                                AppExtensionsKt.navigate(
                                        this,
                                        new ActionOnlyNavDirections(R.id.action_publicWifiFragment_to_locationPermissionFragment),
                                        null, null);
                            } else {
                                // The answer arrives in onRequestPermissionsResult under
                                // REQUEST_CODE_PERMISSION.
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_PERMISSION);
                            }
                        } else {
                            // Has permission so proceed with controller
                            viewModel.setPublicWifiOn(true);
                        }
                    }
                }
                // Skips the final save, so the on-state is never stored while permission is still
                // pending or was refused. The same holds when no context or activity is attached.
                return;
            }
        }
        viewModel.setPublicWifiOn(isChecked);
    }

    /**
     * Taps are ignored while the feature is off. Undo re-adds by ssid only, so the restored entry
     * is rebuilt from the name alone.
     */
    @Override
    public void onIconRightClick(final WifiNetwork wifiNetwork, int i) {
        if (!isToggleOn()) return;
        viewModel.removeNetwork(wifiNetwork);
        Snackbar.make((LinearLayout) _$_findCachedViewById(R.id.rootView),
                getString(R.string.network_removed, wifiNetwork.ssid),
                Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        PublicWifiViewModel publicWifiViewModel = viewModel;
                        String ssid = wifiNetwork.ssid;
                        publicWifiViewModel.addTrustedWifiNetwork(ssid);
                    }
                }).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping cached views here makes the next view hierarchy be searched afresh, not served
        // stale views.
        _$_clearFindViewByIdCache();
    }

    /**
     * A cancelled request gives empty arrays and counts as denied, like an explicit refusal: the
     * toggle is unchecked. Results with other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // If request is cancelled, result arrays are empty
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // User has denied permission
                setToggleChecked(false);
            } else {
                // User has granted permission
                viewModel.setPublicWifiOn(true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The view model is assigned before isToggleOn is first read below, because that method
        // reads it.
        viewModel = new ViewModelProvider(this, viewModelFactory)
                .get(PublicWifiViewModel.class);
        super.onViewCreated(view, bundle);

        // Controls start out matching the saved state, not the layout's defaults.
        setControlsEnabled(isToggleOn());

        ((AppCompatImageView) _$_findCachedViewById(R.id.publicWiFiProtectionTooltip))
                .setOnClickListener(TooltipClickListener.INSTANCE);

        ((LinearLayout) _$_findCachedViewById(R.id.publicWiFiProtectionAdd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppExtensionsKt.navigate(
                        PublicWifiFragment.this,
                        new ActionOnlyNavDirections(R.id.action_publicWifiFragment_to_chooseTrustedNetworkFragment),
                        null, null);
            }
        });
        // Icon taps in list rows come back to onIconRightClick.
        adapter.setListener(this);

        ((RecyclerView) _$_findCachedViewById(R.id.publicWiFiProtectionTrustedList)).setHasFixedSize(false);
        ((RecyclerView) _$_findCachedViewById(R.id.publicWiFiProtectionTrustedList))
                .setLayoutManager(new LinearLayoutManager(view.getContext()));
        ((RecyclerView) _$_findCachedViewById(R.id.publicWiFiProtectionTrustedList)).setAdapter(adapter);

        viewModel.getWifiNetworks().observe(getViewLifecycleOwner(), new Observer<Resource<List<WifiNetwork>>>() {
            @Override
            public void onChanged(Resource<List<WifiNetwork>> resource) {
                // Only SUCCESS replaces the list. Other statuses keep the current items but still
                // refresh the empty view below.
                if (resource.status == Status.SUCCESS) {
                    TrustedNetworkAdapter trustedNetworkAdapter = adapter;
                    List<WifiNetwork> newItems = resource.data;
                    // Null data is treated as an empty list, so every row is removed.
                    if (newItems == null) {
                        newItems = Collections.emptyList();
                    }

                    // The old list is captured before setItems so the diff compares previous and
                    // new contents. Moves are detected, and changes reach the adapter as
                    // item-level notifications, not a full refresh.
                    List<WifiNetwork> oldItems = trustedNetworkAdapter.getItems();
                    trustedNetworkAdapter.setItems(newItems);
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                            new ListDiffCallback(newItems, oldItems), true);
                    diffResult.dispatchUpdatesTo(new androidx.recyclerview.widget.AdapterListUpdateCallback(trustedNetworkAdapter));
                }

                // Show empty view if there are no items.
                TextView textViewEmpty = (TextView) PublicWifiFragment.this._$_findCachedViewById(R.id.textViewEmpty);
                TrustedNetworkAdapter trustedNetworkAdapter2 = PublicWifiFragment.this.adapter;
                // The placeholder shows only when the adapter has no items.
                textViewEmpty.setVisibility(!(!trustedNetworkAdapter2.getItems().isEmpty()) ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The screen's own layout is inflated into the container given as the argument; the view ids
     * looked up later are searched in the fragment's view.
     */
    @Override
    public void onContainerReady(LinearLayout linearLayout) {
        getLayoutInflater().inflate(R.layout.fragment_public_wifi, linearLayout);
    }

    /**
     * These overrides return the resource ids for the toggle's on and off text, the title, the
     * description and the icon.
     */
    @Override
    public int getOnToggleTextRes() {
        return R.string.on;
    }

    @Override
    public int getOffToggleTextRes() {
        return R.string.off;
    }

    @Override
    public int getTitleRes() {
        return R.string.public_wifi_title;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.public_wifi_description;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_featured_public_wifi;
    }

    /**
     * Reads the saved state through viewModel, so it must not be called before onViewCreated
     * assigns it.
     */
    @Override
    public boolean isToggleOn() {
        return viewModel.isAutoConnectOn();
    }

    /**
     * When disabled, the root is dimmed to 30% opacity and the add row and tooltip stop taking
     * clicks. Enabling restores full opacity.
     */
    public final void setControlsEnabled(boolean enabled) {
        if (enabled) {
            ((LinearLayout) _$_findCachedViewById(R.id.rootView)).setEnabled(true);
            ((LinearLayout) _$_findCachedViewById(R.id.rootView)).setAlpha(1.0f);
            ((LinearLayout) _$_findCachedViewById(R.id.publicWiFiProtectionAdd)).setEnabled(true);
            ((AppCompatImageView) _$_findCachedViewById(R.id.publicWiFiProtectionTooltip)).setEnabled(true);
        } else {
            ((LinearLayout) _$_findCachedViewById(R.id.rootView)).setEnabled(false);
            ((LinearLayout) _$_findCachedViewById(R.id.rootView)).setAlpha(0.3f);
            ((LinearLayout) _$_findCachedViewById(R.id.publicWiFiProtectionAdd)).setEnabled(false);
            ((AppCompatImageView) _$_findCachedViewById(R.id.publicWiFiProtectionTooltip)).setEnabled(false);
        }
    }

    /**
     * Matched in onRequestPermissionsResult to recognise this fragment's location request.
     */
    private static final int REQUEST_CODE_PERMISSION = 111;

    /**
     * A cache hit is returned directly. On a miss, the fragment's view is searched and the result
     * stored. If no view exists yet, it returns null and caches nothing.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this._$_findViewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    /**
     * The map stays allocated; only its entries are dropped.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

}
