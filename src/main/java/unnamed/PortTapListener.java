/*
 * Handles taps on a PortFragment by the mode fixed at construction. Modes 0 and 1 check the
 * automatic or manual radio button. Mode 2 refreshes the apply button only when validateManualPort
 * passes. Mode 3 makes sure the manual option is selected, then focuses primaryTextField and
 * raises the soft keyboard. Selection in mode 3 goes through a click on protocolConfigureManual,
 * so that row's own click handling runs first. Other modes throw NullPointerException.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.rallerex.vyprvpn.apr.R;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.ui.port.PortFragment;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;

public final class PortTapListener implements View.OnClickListener {
    public final Object fragment;
    /**
     * Expected to be 0 to 3; it is checked only when a tap arrives.
     */
    public final int mode;

    public PortTapListener(int mode, Object fragmentObj) {
        this.mode = mode;
        this.fragment = fragmentObj;
    }

    @Override
    public final void onClick(View view) {
        if (this.mode != 0) {
            if (this.mode != 1) {
                if (this.mode != 2) {
                    if (this.mode == 3) {
                        RadioButton radioButton = (RadioButton) ((PortFragment) this.fragment).findCachedView(R.id.protocolConfigureManualRadioButton);
                        Intrinsics.checkExpressionValueIsNotNull(radioButton, "protocolConfigureManualRadioButton");
                        // The row click fires only while the manual button is unchecked, so repeat
                        // taps skip it.
                        if (!radioButton.isChecked()) {
                            ((LinearLayout) ((PortFragment) this.fragment).findCachedView(R.id.protocolConfigureManual)).callOnClick();
                        }
                        BorderedTextInput input = (BorderedTextInput) ((PortFragment) this.fragment).findCachedView(R.id.primaryTextField);
                        Intrinsics.checkExpressionValueIsNotNull(input, "primaryTextField");
                        EditText editText = input.getEditText();
                        // This is asserted non-null, so a field without an edit text throws before
                        // the tolerant editText2 check below.
                        Intrinsics.checkExpressionValueIsNotNull(editText, "primaryTextField.editText");
                        Context context = editText.getContext();
                        Intrinsics.checkExpressionValueIsNotNull(context, "primaryTextField.editText.context");

                        BorderedTextInput primaryInput = (BorderedTextInput) ((PortFragment) this.fragment).findCachedView(R.id.primaryTextField);
                        Intrinsics.checkExpressionValueIsNotNull(primaryInput, "primaryTextField");
                        // This is a second lookup of the same field: editText2 gets the focus and
                        // keyboard, while editText only supplied the context.
                        EditText editText2 = primaryInput.getEditText();
                        if (!(editText2 == null || !editText2.requestFocus())) {
                            // A missing service, or one of another type, leaves the keyboard
                            // hidden rather than throwing.
                            Object systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (!(systemService instanceof InputMethodManager)) {
                                systemService = null;
                            }
                            InputMethodManager inputMethodManager = (InputMethodManager) systemService;
                            if (inputMethodManager != null) {
                                inputMethodManager.showSoftInput(editText2, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    } else {
                        throw null;
                    }
                } else if (PortFragment.validateManualPort((PortFragment) this.fragment)) {
                    // This runs only when validateManualPort returns true; a failed check leaves
                    // the apply button as it was.
                    PortFragment.updateApplyButton((PortFragment) this.fragment);
                }
            } else {
                RadioButton radioButton = (RadioButton) ((PortFragment) this.fragment).findCachedView(R.id.protocolConfigureManualRadioButton);
                Intrinsics.checkExpressionValueIsNotNull(radioButton, "protocolConfigureManualRadioButton");
                // Mode 1 checks the manual button; a button that is already checked stays as it
                // is.
                radioButton.setChecked(true);
            }
        } else {
            RadioButton radioButton = (RadioButton) ((PortFragment) this.fragment).findCachedView(R.id.protocolConfigureAutomaticRadioButton);
            Intrinsics.checkExpressionValueIsNotNull(radioButton, "protocolConfigureAutomaticRadioButton");
            // Mode 0 does the same for the automatic button.
            radioButton.setChecked(true);
        }
    }
}
