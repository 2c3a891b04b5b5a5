/*
 * Lists the app's licenses. Each title from R.array.licenses is paired with the asset file name at
 * the same index in R.array.license_files, and that file is read as UTF-8 text. Each pair becomes
 * a LicenseItem whose children come from asBodyList. The items go to a LicenseAdapter on a
 * vertical RecyclerView. View lookups are cached per id and cleared through clearViewCache when
 * the view is destroyed.
 */
package com.rallerex.vyprvpn.apr.ui.license;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.ui.BaseFragment;
import com.rallerex.vyprvpn.repository.databasemodel.LicenseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.text.Charsets;

import shared.util.base.core.ext.AppExtensionsKt;

import app.diff.LicenseAdapter;
import app.ui.startup.StartupViewModel;

public final class LicenseFragment extends BaseFragment<StartupViewModel> {

    /**
     * Cache of views by id, filled by _$_findCachedViewById.
     */
    public HashMap _$_findViewCache;

    @Override
    public Class<? extends StartupViewModel> getViewModelClass() {
        return StartupViewModel.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_license, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StartupViewModel viewModel = getViewModel();
        // The two arrays are read in parallel, so license_files needs at least as many entries as
        // licenses or the loop throws ArrayIndexOutOfBoundsException.
        String[] licenses = getResources().getStringArray(R.array.licenses);
        String[] licenseFiles = getResources().getStringArray(R.array.license_files);
        // Throwing null raises a NullPointerException, so the screen fails if the base class
        // supplies no view model.
        if (viewModel == null) {
            throw null;
        }
        ArrayList<LicenseItem> items = new ArrayList<>();
        int i = 0;
        for (String title : licenses) {
            String fileName = licenseFiles[i];
            String licenseText;
            // Each license text is read from the asset file at the same index
            try {
                Context applicationContext = VpnApplication.InstanceHolder.getInstance().getApplicationContext();
                InputStream stream = applicationContext.getAssets().open(fileName);
                // The whole file is read in one call into a buffer sized by available().
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();
                licenseText = new String(buffer, Charsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
                licenseText = "";
            }
            items.add(new LicenseItem(title, AppExtensionsKt.asBodyList(new LicenseBody(licenseText))));
            i++;
        }
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        // A LinearLayoutManager with default settings gives a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        RecyclerView licenseList = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        licenseList.setAdapter(new LicenseAdapter(items));
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null before the view exists; otherwise the found view is stored under its id for
     * later calls.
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
