/*
 * Observer that writes a location string into the main screen's IP location field. It also labels
 * the field as the server location while connected, and as your location otherwise.
 */
package ui.main.helpers;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;


import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.main.MainFragment;

public final class IpLocationObserver implements Observer<String> {
    public final MainFragment fragment;

    public IpLocationObserver(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onChanged(String location) {
        String locationText;
        // Either a null location or an active kill switch shows the not-available string instead
        // of the received value.
        if (location == null || this.fragment.getViewModel().isKillSwitchActive()) {
            locationText = this.fragment.getString(R.string.not_available);
        } else {
            locationText = location;
        }
        AppCompatTextView appCompatTextView = (AppCompatTextView) this.fragment.findCachedViewById(R.id.mainIPLocation);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(appCompatTextView, "mainIPLocation");
        appCompatTextView.setText(locationText);
        ((AppCompatTextView) this.fragment.findCachedViewById(R.id.mainIPLocationLabel)).setText(this.fragment.getViewModel().isConnected() ? R.string.server_location : R.string.your_location);
    }
}
