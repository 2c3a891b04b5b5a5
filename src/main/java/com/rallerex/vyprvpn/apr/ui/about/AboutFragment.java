/*
 * Shows an About screen: it inflates the about layout, fills the version row from the installed
 * package's info, and wires the licenses and reporting rows to navigation actions. Every view
 * lookup goes through findCachedView, which stores findViewById results per id in viewCache. The
 * cache is cleared in onDestroyView and onViewReleased, so lookups must happen while a view
 * exists. Both rows share one listener class, NavClickListener, whose integer destination picks
 * the navigation action.
 */
package com.rallerex.vyprvpn.apr.ui.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.ActionOnlyNavDirections;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.BaseFragment;
import com.rallerex.vyprvpn.patterns.RowView;

import java.util.HashMap;

import app.ui.base.BaseViewModel;
import shared.util.base.core.ext.AppExtensionsKt;

public final class AboutFragment extends BaseFragment<BaseViewModel> {
    /**
     * Created lazily by findCachedView; maps a view id to the View found under the current root
     * view.
     */
    public HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // A null inflater fails at once: checkNotNullParameter throws for the null argument,
        // naming "inflater".
        if (layoutInflater == null) {
            Intrinsics.checkNotNullParameter(null, "inflater");
            throw null;
        }
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_about, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super so a later view hierarchy never gets views from the destroyed one.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public Class<? extends BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PackageInfo packageInfo = null;
        if (view == null) {
            Intrinsics.checkNotNullParameter(null, "view");
            throw null;
        }
        super.onViewCreated(view, savedInstanceState);
        RowView rowView = (RowView) findCachedView(R.id.aboutVersion);
        // The application context from the view model is used for the package manager lookup.
        Context application = getViewModel().getApplication();
        Intrinsics.checkExpressionValueIsNotNull(application, "getApplication()");
        try {
            // Only versionName and versionCode are read from the result.
            packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignored) {
            // the version row stays empty when the package info is unavailable
        }
        // The text joins versionName, a dot and versionCode, for example "3.2" and 45 give
        // "3.2.45"; an empty string is used when the lookup failed.
        rowView.setText(packageInfo != null ? packageInfo.versionName + "." + packageInfo.versionCode : "");
        ((RowView) findCachedView(R.id.aboutLicenses)).setOnClickListener(new NavClickListener(0, this));
        ((RowView) findCachedView(R.id.aboutReporting)).setOnClickListener(new NavClickListener(1, this));
    }

    /**
     * Destination 0 navigates to the license screen and 1 to the reporting screen; any other value
     * reaches throw null, which throws a NullPointerException on click.
     */
    public static final class NavClickListener implements View.OnClickListener {
        public final int destination;
        /**
         * Typed as Object but cast to AboutFragment in onClick, so only an AboutFragment may be
         * passed.
         */
        public final Object fragment;

        public NavClickListener(int destination, Object fragment) {
            this.destination = destination;
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            int i = this.destination;
            if (i == 0) {
                AppExtensionsKt.navigate((AboutFragment) this.fragment, new ActionOnlyNavDirections(R.id.action_aboutFragment_to_licenseFragment), null, null);
            } else if (i == 1) {
                AppExtensionsKt.navigate((AboutFragment) this.fragment, new ActionOnlyNavDirections(R.id.action_aboutFragment_to_reportingFragment), null, null);
            } else {
                throw null;
            }
        }
    }

    @Override
    public void onViewReleased() {
        HashMap map = this.viewCache;
        if (map != null) {
            map.clear();
        }
    }

    /**
     * On a cache miss the view is searched under getView() and stored. With no root view it
     * returns null and caches nothing. A null findViewById result is stored but reads back as a
     * miss, so that id is searched again on every call.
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
