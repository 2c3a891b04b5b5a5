/*
 * Writes each reporting switch's new state to the view model's preferences under the key that
 * matches its id. For id 0 it also sends an analytics event recording the new state. It then
 * either schedules the settings-status background work through the scheduler helper or cancels
 * that unique work in WorkManager. Because it runs on every checked change, a row click that flips
 * a switch comes through here as well.
 */
package com.rallerex.vyprvpn.apr.ui.reporting;

import android.app.Application;
import android.widget.CompoundButton;

import app.analytics.MixpanelEvent;
import app.analytics.MixpanelProperty;
import app.ui.analytics.AnalyticsViewModel;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.common.workers.SettingsStatusWorker;
import com.rallerex.vyprvpn.apr.common.workers.SettingsStatusEventSchedulerKt;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import androidx.work.WorkManager;

public final class ReportingToggleListener implements CompoundButton.OnCheckedChangeListener {
    // Which toggle changed: 0 improve VyprVPN, 1 crash reports, 2 connection logs.
    public final int $id;
    public final Object fragment;

    public ReportingToggleListener(int id, Object fragment) {
        this.$id = id;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int i = this.$id;
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    ReportingFragment.viewModelOf((ReportingFragment) this.fragment).vyprPreferences.setBoolean(VyprPreferences.Key.CONNECTION_LOGGING.keyName, isChecked);
                } else {
                    // Any id other than 0, 1 or 2 throws, just as in the row click listener.
                    throw null;
                }
            } else {
                ReportingFragment.viewModelOf((ReportingFragment) this.fragment).vyprPreferences.setBoolean(VyprPreferences.Key.CRASH_REPORTING.keyName, isChecked);
            }
        } else {
            AnalyticsViewModel viewModel = ReportingFragment.viewModelOf((ReportingFragment) this.fragment);
            viewModel.vyprPreferences.setBoolean(VyprPreferences.Key.IMPROVE_VYPRVPN.keyName, isChecked);
            // Builds an event named "Analytics" with one property, "toggle button", set to "on" or
            // "off", and hands it to trackSafely.
            MixpanelEvent.Builder builder = new MixpanelEvent.Builder("Analytics");
            String state = isChecked ? "on" : "off";
            builder.properties.add(new MixpanelProperty("toggle button", state));
            MixpanelEvent event = new MixpanelEvent(builder);
            viewModel.mixpanelManager.trackSafely(event);
            if (isChecked) {
                Application application = viewModel.getApplication();
                Intrinsics.checkExpressionValueIsNotNull(application, "getApplication()");
                // Turning the switch on schedules the settings-status work through the scheduler
                // helper.
                SettingsStatusEventSchedulerKt.scheduleSettingsStatusEvent(application);
            } else {
                // Cancel the scheduled settings status work
                Application application = viewModel.getApplication();
                Intrinsics.checkExpressionValueIsNotNull(application, "getApplication()");
                WorkManager workManager = WorkManager.getInstance(application);
                // The unique work is identified by the worker class's fully qualified name, so
                // only work enqueued under that exact name is cancelled.
                String name = SettingsStatusWorker.class.getName();
                if (workManager == null) {
                    throw null;
                }
                workManager.cancelUniqueWork(name);
            }
        }
    }
}
