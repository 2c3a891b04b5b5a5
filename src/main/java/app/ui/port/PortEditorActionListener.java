/*
 * Lets the keyboard's Done action on the port field act as a press of the apply button, but only
 * while that button is enabled, so the keyboard cannot submit a value the button itself would not
 * accept.
 */
package app.ui.port;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.rallerex.vyprvpn.apr.R;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.ui.port.PortFragment;
import com.rallerex.vyprvpn.patterns.OpacityButton;

public final class PortEditorActionListener implements TextView.OnEditorActionListener {
    public final PortFragment fragment;

    public PortEditorActionListener(PortFragment fragment) { this.fragment = fragment; }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Button applyButton = (OpacityButton) this.fragment.findCachedView(R.id.applyButton);
            Intrinsics.checkExpressionValueIsNotNull(applyButton, "applyButton");
            // If the button is disabled, nothing is clicked and the method falls through to return
            // false.
            if (applyButton.isEnabled()) {
                OpacityButton applyButton2 = (OpacityButton) this.fragment.findCachedView(R.id.applyButton);
                applyButton2.callOnClick();
                return true;
            }
        }
        // Returning false leaves the event to the text view's default handling, both for other
        // actions and for Done while the button is disabled.
        return false;
    }
}
