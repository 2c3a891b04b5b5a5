package app.ui.dns;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rallerex.vyprvpn.apr.ui.dns.DnsFragment;
import com.rallerex.vyprvpn.patterns.OpacityButton;

import shared.util.base.core.ext.AppExtensionsKt;

import com.rallerex.vyprvpn.apr.R;

/**
 * A {@link TextView.OnEditorActionListener} that calls the click method of the Apply button when
 * the user presses the "Done" button on their keyboard while the Apply button is enabled.
 */
public final class DnsEditorActionListener implements TextView.OnEditorActionListener {
    /**
     * Held for the listener's lifetime so the Apply button can be looked up on each editor action.
     */
    public final DnsFragment fragment;

    public DnsEditorActionListener(DnsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only the Done action is handled. Any other action id falls through to false, so the
        // default editor behaviour still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            OpacityButton button = (OpacityButton) fragment.findCachedView(R.id.applyButton);
            if (button.isEnabled()) {
                AppExtensionsKt.hideKeyboardOf(fragment);
                ((OpacityButton) fragment.findCachedView(R.id.applyButton)).callOnClick();
                // Done is consumed only when Apply was enabled. A disabled button leaves the
                // action to default handling.
                return true;
            }
        }

        return false;
    }
}
