/*
 * Shows three reporting switches whose starting states come from the view model's stored
 * preferences, and attaches listeners to each row and each switch. Rows and switches share the ids
 * 0, 1 and 2 in the same order. A row click only flips its switch, and the switch's change
 * listener then stores the new value. Views are looked up through a per-fragment id cache that
 * fills lazily and is emptied when the view is destroyed or released, so a recreated view never
 * gets references from an earlier layout.
 */
package com.rallerex.vyprvpn.apr.ui.reporting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import app.ui.analytics.AnalyticsViewModel;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.BaseFragment;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import java.util.HashMap;

public final class ReportingFragment extends BaseFragment<AnalyticsViewModel> {
    /**
     * Maps Integer view ids to View objects; created on first lookup and may hold null values for
     * ids that were not found.
     */
    public HashMap viewCache;

    /**
     * Static accessor the listener classes use to reach this fragment's view model.
     */
    public static final AnalyticsViewModel viewModelOf(ReportingFragment fragment) {
        return fragment.getViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null) {
            return inflater.inflate(R.layout.fragment_reporting, container, false);
        }
        // Passing null makes this check throw, so a null inflater ends here and the following
        // throw is never reached.
        Intrinsics.checkNotNullParameter(null, "inflater");
        throw null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the hierarchy being destroyed; without clearing, the next
        // onViewCreated would get those old instances back instead of the new layout's views.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view != null) {
            super.onViewCreated(view, savedInstanceState);
            SwitchCompat reportingImproveVyprToggle = (SwitchCompat) findCachedView(R.id.reportingImproveVyprToggle);
            Intrinsics.checkExpressionValueIsNotNull(reportingImproveVyprToggle, "reportingImproveVyprToggle");
            // Stored values win; when none exist the defaults are on for the first switch, off for
            // crash reporting and on for connection logging.
            reportingImproveVyprToggle.setChecked(getViewModel().vyprPreferences.getBoolean(VyprPreferences.Key.IMPROVE_VYPRVPN.keyName, true));
            SwitchCompat reportingImproveCrashToggle = (SwitchCompat) findCachedView(R.id.reportingImproveCrashToggle);
            Intrinsics.checkExpressionValueIsNotNull(reportingImproveCrashToggle, "reportingImproveCrashToggle");
            reportingImproveCrashToggle.setChecked(getViewModel().vyprPreferences.getBoolean(VyprPreferences.Key.CRASH_REPORTING.keyName, false));
            SwitchCompat reportingImproveConnectionLogToggle = (SwitchCompat) findCachedView(R.id.reportingImproveConnectionLogToggle);
            Intrinsics.checkExpressionValueIsNotNull(reportingImproveConnectionLogToggle, "reportingImproveConnectionLogToggle");
            // These checked states are set before any change listener is attached, so seeding the
            // switches writes no preferences and sends no analytics event.
            reportingImproveConnectionLogToggle.setChecked(getViewModel().vyprPreferences.getBoolean(VyprPreferences.Key.CONNECTION_LOGGING.keyName, true));
            ((RelativeLayout) findCachedView(R.id.reportingImproveVypr)).setOnClickListener(new ReportingRowClickListener(0, this));
            ((RelativeLayout) findCachedView(R.id.reportingImproveCrash)).setOnClickListener(new ReportingRowClickListener(1, this));
            ((RelativeLayout) findCachedView(R.id.reportingImproveConnectionLog)).setOnClickListener(new ReportingRowClickListener(2, this));
            ((SwitchCompat) findCachedView(R.id.reportingImproveVyprToggle)).setOnCheckedChangeListener(new ReportingToggleListener(0, this));
            ((SwitchCompat) findCachedView(R.id.reportingImproveCrashToggle)).setOnCheckedChangeListener(new ReportingToggleListener(1, this));
            ((SwitchCompat) findCachedView(R.id.reportingImproveConnectionLogToggle)).setOnCheckedChangeListener(new ReportingToggleListener(2, this));
            return;
        }
        Intrinsics.checkNotNullParameter(null, "view");
        throw null;
    }

    @Override
    public Class<? extends AnalyticsViewModel> getViewModelClass() {
        return AnalyticsViewModel.class;
    }

    @Override
    public void onViewReleased() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    // Looks a view up by id once and keeps it until the cache is cleared.
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A cache hit returns at once; a stored null is treated as a miss, so the id is searched
        // again.
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        // With no root view, nothing is cached, so a later call made once the view exists can
        // still find the id.
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        View foundView = rootView.findViewById(viewId);
        // The result is cached even when findViewById returns null.
        this.viewCache.put(Integer.valueOf(viewId), foundView);
        return foundView;
    }
}
