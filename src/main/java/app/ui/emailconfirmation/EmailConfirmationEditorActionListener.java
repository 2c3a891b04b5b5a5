/*
 * Turns the keyboard's Done action in the e-mail confirmation field into a click on the confirm
 * button, but only while that button is enabled.
 */
package app.ui.emailconfirmation;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rallerex.vyprvpn.apr.ui.emailconfirmation.EmailConfirmationFragment;
import com.rallerex.vyprvpn.patterns.OpacityButton;

import com.rallerex.vyprvpn.apr.R;

/**
 * A {@link TextView.OnEditorActionListener} that calls `callOnClick()` on the confirm button when
 * the user hits the "Done"-key on their keyboard.
 */
public final class EmailConfirmationEditorActionListener implements TextView.OnEditorActionListener {

    public final EmailConfirmationFragment fragment;

    public EmailConfirmationEditorActionListener(EmailConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            OpacityButton button = (OpacityButton) fragment.findCachedView(R.id.emailConfirmButton);
            // The enabled check keeps Done from confirming blank input, because
            // EmailConfirmationTextWatcher disables this button whenever the text is blank.
            if (button.isEnabled()) {
                ((OpacityButton) fragment.findCachedView(R.id.emailConfirmButton)).callOnClick();
            }

            // Done is reported as handled even when the button is disabled, so the keyboard's
            // default Done handling never runs. Any other action returns false and falls through.
            return true;
        }

        return false;
    }
}
