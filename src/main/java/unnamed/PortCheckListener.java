/*
 * Keeps the automatic and manual port options of a PortFragment mutually exclusive when one of
 * their radio buttons becomes checked. Mode 0 handles automatic: it hides the keyboard, unchecks
 * the manual button, marks the automatic row selected and the manual row not selected through
 * setRowBackground, and disables primaryTextField. Mode 1 mirrors this for manual and enables the
 * field. Both end by refreshing the apply button. Unchecked events do nothing, and other modes
 * throw NullPointerException.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.rallerex.vyprvpn.apr.R;
import app.ui.span.UiHelper;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.ui.port.PortFragment;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;

public final class PortCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Object fragment;
    /**
     * 0 is the automatic path and 1 the manual path; anything else fails on the first event.
     */
    public final int mode;

    public PortCheckListener(int mode, Object fragmentObj) {
        this.mode = mode;
        this.fragment = fragmentObj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean checked) {
        if (this.mode != 0) {
            if (this.mode != 1) {
                throw null;
            }

            // Only checked events act. Unchecking the other button below produces an unchecked
            // event, which returns at once if it reaches this listener instead of bouncing back.
            if (checked) {
                RadioButton radioButton = (RadioButton) ((PortFragment) this.fragment).findCachedView(R.id.protocolConfigureAutomaticRadioButton);
                Intrinsics.checkExpressionValueIsNotNull(radioButton, "protocolConfigureAutomaticRadioButton");
                // The automatic button is unchecked first, so both buttons are never left checked
                // together.
                radioButton.setChecked(false);

                PortFragment portFragment = ((PortFragment) this.fragment);
                LinearLayout linearLayout = (LinearLayout) portFragment.findCachedView(R.id.protocolConfigureManual);
                Intrinsics.checkExpressionValueIsNotNull(linearLayout, "protocolConfigureManual");
                PortFragment.setRowBackground(portFragment, linearLayout, true);

                PortFragment portFragment2 = ((PortFragment) this.fragment);
                LinearLayout linearLayout2 = (LinearLayout) portFragment2.findCachedView(R.id.protocolConfigureAutomatic);
                Intrinsics.checkExpressionValueIsNotNull(linearLayout2, "protocolConfigureAutomatic");
                // Both rows are set on every change, so each background matches the current choice
                // whatever it was before.
                PortFragment.setRowBackground(portFragment2, linearLayout2, false);

                BorderedTextInput portTextField = (BorderedTextInput) ((PortFragment) this.fragment).findCachedView(R.id.primaryTextField);
                Intrinsics.checkExpressionValueIsNotNull(portTextField, "primaryTextField");
                portTextField.setEnabled(true);
                // Called last so the apply button sees the radio buttons, rows and enabled field
                // already updated.
                PortFragment.updateApplyButton((PortFragment) this.fragment);
            }
            return;
        }

        if (checked) {
            // The keyboard is hidden first, before primaryTextField is disabled below.
            UiHelper.INSTANCE.hideKeyboard(((PortFragment) this.fragment).getActivity());

            RadioButton radioButton2 = (RadioButton) ((PortFragment) this.fragment).findCachedView(R.id.protocolConfigureManualRadioButton);
            Intrinsics.checkExpressionValueIsNotNull(radioButton2, "protocolConfigureManualRadioButton");
            radioButton2.setChecked(false);

            PortFragment portFragment = ((PortFragment) this.fragment);
            LinearLayout linearLayout = (LinearLayout) portFragment.findCachedView(R.id.protocolConfigureAutomatic);
            Intrinsics.checkExpressionValueIsNotNull(linearLayout, "protocolConfigureAutomatic");
            PortFragment.setRowBackground(portFragment, linearLayout, true);

            PortFragment portFragment2 = ((PortFragment) this.fragment);
            LinearLayout linearLayout2 = (LinearLayout) portFragment2.findCachedView(R.id.protocolConfigureManual);
            Intrinsics.checkExpressionValueIsNotNull(linearLayout2, "protocolConfigureManual");
            PortFragment.setRowBackground(portFragment2, linearLayout2, false);

            BorderedTextInput portTextField = (BorderedTextInput) ((PortFragment) this.fragment).findCachedView(R.id.primaryTextField);
            Intrinsics.checkExpressionValueIsNotNull(portTextField, "primaryTextField");
            // Order matters here: the field is disabled first, then made clickable, leaving it
            // disabled yet clickable.
            portTextField.setEnabled(false);
            BorderedTextInput portTextField2 = (BorderedTextInput) ((PortFragment) this.fragment).findCachedView(R.id.primaryTextField);
            Intrinsics.checkExpressionValueIsNotNull(portTextField2, "primaryTextField");
            portTextField2.setClickable(true);

            PortFragment.updateApplyButton((PortFragment) this.fragment);
        }
    }
}
