package app.ui.emailconfirmation;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.text.StringsKt;

import com.rallerex.vyprvpn.apr.ui.emailconfirmation.EmailConfirmationFragment;
import com.rallerex.vyprvpn.patterns.OpacityButton;

import com.rallerex.vyprvpn.apr.R;

/**
 * A {@link TextWatcher} that updates the enabled state of the confirm button whenever the
 * text changes.
 */
public final class EmailConfirmationTextWatcher implements TextWatcher {

    //region Properties

    public final EmailConfirmationFragment fragment;

    //endregion

    //region Lifecycle & Setup

    public EmailConfirmationTextWatcher(EmailConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    //endregion

    //region Methods

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Only this callback does work. The before and after callbacks are left empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        OpacityButton button = (OpacityButton) fragment.findCachedView(R.id.emailConfirmButton);
        // The button is enabled only for non-null text that passes the check. A null sequence
        // always disables it. This runs on every change, so the button state follows the text.
        button.setEnabled(s != null && !StringsKt.isBlank(s));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //endregion
}
