/*
 * Keeps dnsContainer and thirdPartyRadioButton of a DnsFragment in opposite states. Whenever a
 * watched checkable changes, mode 0 sets thirdPartyRadioButton to the reverse state and mode 1
 * does the same to dnsContainer, then the fragment is asked to updateState. Before that refresh,
 * mode 1 also recolours thirdPartyContainer and records the choice through setThirdPartySelected.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;


import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.dns.DnsFragment;
import com.rallerex.vyprvpn.patterns.MultiLineRadioButton;

import shared.util.base.core.ext.AppExtensionsKt;

import androidx.core.content.ContextCompat;

public final class DnsCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Cast to DnsFragment on each event, so an object of the wrong type fails at the first change.
     */
    public final Object fragment;
    /**
     * Only 0 and 1 are handled; any other value makes every event throw NullPointerException via
     * throw null.
     */
    public final int mode;

    public DnsCheckListener(int mode, Object fragmentObj) {
        this.mode = mode;
        this.fragment = fragmentObj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (this.mode != 0) {
            if (this.mode != 1) {
                throw null;
            }
            MultiLineRadioButton multiLineRadioButton = (MultiLineRadioButton) ((DnsFragment) this.fragment).findCachedView(R.id.dnsContainer);
            Intrinsics.checkExpressionValueIsNotNull(multiLineRadioButton, "dnsContainer");
            // Opposite state: isChecked true turns dnsContainer off, and false turns it on.
            multiLineRadioButton.setChecked(!isChecked);
            if (isChecked) {
                LinearLayout linearLayout = (LinearLayout) ((DnsFragment) this.fragment).findCachedView(R.id.thirdPartyContainer);
                Intrinsics.checkExpressionValueIsNotNull(view, "view");
                // The colour is resolved through the toggled view's context, and the null check on
                // view runs just before that lookup.
                linearLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.radio_selected));
            } else {
                LinearLayout linearLayout = (LinearLayout) ((DnsFragment) this.fragment).findCachedView(R.id.thirdPartyContainer);
                Intrinsics.checkExpressionValueIsNotNull(view, "view");
                linearLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.radio_unselected));
                // Only the unchecked path calls hideKeyboardOf, and it does so after the row has turned
                // unselected.
                AppExtensionsKt.hideKeyboardOf((DnsFragment) this.fragment);
            }
            ((DnsFragment) this.fragment).setThirdPartySelected(isChecked);
            ((DnsFragment) this.fragment).updateState();
        } else {
            // Mode 0 only mirrors the change onto thirdPartyRadioButton and refreshes; the row
            // colour and selection flag are left unchanged here.
            RadioButton radioButton = (RadioButton) ((DnsFragment) this.fragment).findCachedView(R.id.thirdPartyRadioButton);
            Intrinsics.checkExpressionValueIsNotNull(radioButton, "thirdPartyRadioButton");
            radioButton.setChecked(!isChecked);
            ((DnsFragment) this.fragment).updateState();
        }
    }
}
