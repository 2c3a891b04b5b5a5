/*
 * Handles the buttons of an EmailConfirmationFragment, picked by the mode fixed at construction.
 * Mode 0 submits the typed confirmation code, mode 1 requests a resend, and mode 2 navigates to
 * supportFragment. Modes 0 and 1 read the AccountManager and temporary email from the fragment's
 * view model and hand off to its async methods. Other modes throw NullPointerException.
 */
package unnamed;

import android.text.Editable;
import android.view.View;

import app.ui.emailconfirmation.EmailConfirmationViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.common.AccountManager;
import androidx.navigation.fragment.NavHostFragment;
import com.rallerex.vyprvpn.apr.ui.emailconfirmation.EmailConfirmationFragment;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;

public final class EmailConfirmTapListener implements View.OnClickListener {
    public final Object fragment;
    public final int mode;

    public EmailConfirmTapListener(int mode, Object fragmentObj) {
        this.mode = mode;
        this.fragment = fragmentObj;
    }

    @Override
    public final void onClick(View v) {
        if (this.mode != 0) {
            if (this.mode != 1) {
                if (this.mode == 2) {
                    // Navigates through the fragment's NavController with no arguments, options or
                    // extras.
                    NavHostFragment.findNavController((EmailConfirmationFragment) this.fragment).navigate(R.id.supportFragment, null, null, null);
                    return;
                }
                throw null;
            }

            EmailConfirmationViewModel viewModel = EmailConfirmationFragment.getViewModel((EmailConfirmationFragment) this.fragment);
            AccountManager accountManager = viewModel.accountManager;
            String temporaryEmail = viewModel.getTemporaryEmail();
            // A null accountManager throws NullPointerException, but only after getTemporaryEmail
            // has run.
            if (accountManager == null) {
                throw null;
            }
            accountManager.resendEmailAsync(temporaryEmail);
            return;
        }

        EmailConfirmationViewModel viewModel = EmailConfirmationFragment.getViewModel((EmailConfirmationFragment) this.fragment);
        BorderedTextInput input = (BorderedTextInput) ((EmailConfirmationFragment) this.fragment).findCachedView(R.id.confirmEmailTextbox);
        Intrinsics.checkExpressionValueIsNotNull(input, "confirmEmailTextbox");
        Editable text = input.getText();
        // Surrounding whitespace is trimmed, e.g. " 1234 " becomes "1234"; a null text becomes the
        // string "null" through String.valueOf.
        String code = String.valueOf(text != null ? StringsKt.trim(text) : null);
        AccountManager accountManager = viewModel.accountManager;
        String temporaryEmail = viewModel.getTemporaryEmail();
        // This is read before the null check below, so the lookup runs even when accountManager is
        // null.
        String storedValue = viewModel.vyprPreferences.readDecryptedPassword(true);
        if (accountManager == null) {
            throw null;
        }
        // Argument order is temporary email, stored value, then trimmed code.
        accountManager.confirmEmailAsync(temporaryEmail, storedValue, code);
    }
}
