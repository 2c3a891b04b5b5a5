/*
 * Handles taps on a DnsFragment's DNS screen, chosen by the mode fixed at construction. Mode 0
 * checks thirdPartyRadioButton. Modes 1 and 2 first make sure the third-party option is selected
 * by clicking thirdPartyContainer, then focus the primary or secondary text field and raise the
 * soft keyboard. Mode 3 runs the fragment's save handler. Selecting through callOnClick runs the
 * container's own click handling at once, before focus moves. Other modes throw
 * NullPointerException.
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

import com.rallerex.vyprvpn.apr.ui.dns.DnsFragment;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;

public final class DnsTapListener implements View.OnClickListener {
    public final Object fragment;
    /**
     * Expected to be 0 to 3; it is not validated until a tap arrives.
     */
    public final int mode;

    public DnsTapListener(int mode, Object fragmentObj) {
        this.mode = mode;
        this.fragment = fragmentObj;
    }

    @Override
    public final void onClick(View view) {
        if (this.mode != 0) {
            if (this.mode != 1) {
                if (this.mode != 2) {
                    if (this.mode == 3) {
                        // The save work lives in DnsFragment; this only passes the fragment to its
                        // static onSaveClick.
                        DnsFragment.onSaveClick((DnsFragment) this.fragment);
                        return;
                    }
                    // throw null raises NullPointerException for any mode outside 0 to 3.
                    throw null;
                }

                RadioButton radioButton = (RadioButton) ((DnsFragment) this.fragment).findCachedView(R.id.thirdPartyRadioButton);
                Intrinsics.checkExpressionValueIsNotNull(radioButton, "thirdPartyRadioButton");
                // The click fires only while the button is unchecked, so repeat taps do not rerun
                // the container's click handling.
                if (!radioButton.isChecked()) {
                    ((LinearLayout) ((DnsFragment) this.fragment).findCachedView(R.id.thirdPartyContainer)).callOnClick();
                }
                // Mode 2 takes its context from the tapped view, whereas mode 1 takes it from the
                // primary field's edit text.
                Intrinsics.checkExpressionValueIsNotNull(view, "it");
                Context context = view.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "it.context");

                BorderedTextInput input = (BorderedTextInput) ((DnsFragment) this.fragment).findCachedView(R.id.secondaryTextField);
                Intrinsics.checkExpressionValueIsNotNull(input, "secondaryTextField");
                View editText = input.getEditText();
                // The keyboard is requested only after focus succeeds. A missing edit text or
                // refused focus skips it.
                if (!(editText == null || !editText.requestFocus())) {
                    // The service is cast only after an instanceof test, so a missing or
                    // other-typed service skips the keyboard without throwing.
                    Object systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (!(systemService instanceof InputMethodManager)) {
                        systemService = null;
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) systemService;
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            } else {
                // Mode 1 uses the same selection step as mode 2, then gives focus to the primary
                // field.
                RadioButton radioButton = (RadioButton) ((DnsFragment) this.fragment).findCachedView(R.id.thirdPartyRadioButton);
                Intrinsics.checkExpressionValueIsNotNull(radioButton, "thirdPartyRadioButton");
                if (!radioButton.isChecked()) {
                    ((LinearLayout) ((DnsFragment) this.fragment).findCachedView(R.id.thirdPartyContainer)).callOnClick();
                }

                BorderedTextInput input = (BorderedTextInput) ((DnsFragment) this.fragment).findCachedView(R.id.primaryTextField);
                Intrinsics.checkExpressionValueIsNotNull(input, "primaryTextField");
                EditText editText = input.getEditText();
                // This lookup asserts non-null, so a primary field without an edit text throws
                // here, before the tolerant check on editText2 below.
                Intrinsics.checkExpressionValueIsNotNull(editText, "primaryTextField.editText");
                Context context = editText.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "primaryTextField.editText.context");

                BorderedTextInput primaryInput = (BorderedTextInput) ((DnsFragment) this.fragment).findCachedView(R.id.primaryTextField);
                Intrinsics.checkExpressionValueIsNotNull(primaryInput, "primaryTextField");
                // editText2 is what receives focus and the keyboard; editText above only supplies
                // the context.
                EditText editText2 = primaryInput.getEditText();
                if (!(editText2 == null || !editText2.requestFocus())) {
                    Object systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (!(systemService instanceof InputMethodManager)) {
                        systemService = null;
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) systemService;
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(editText2, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        } else {
            RadioButton radioButton = (RadioButton) ((DnsFragment) this.fragment).findCachedView(R.id.thirdPartyRadioButton);
            Intrinsics.checkExpressionValueIsNotNull(radioButton, "thirdPartyRadioButton");
            // Setting an already checked button leaves its state and its checked-change listener
            // untouched.
            radioButton.setChecked(true);
        }
    }
}
