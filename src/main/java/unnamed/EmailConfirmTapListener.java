package unnamed;

import android.text.Editable;
import android.view.View;

import app.ui.nav.ViewIds;
import app.ui.emailconfirmation.EmailConfirmationViewModel;

import kotlin.jvm.internal.Intrinsics;
import c0.l.f;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.AccountManager$confirmEmailAsync$1;
import com.rallerex.vyprvpn.apr.common.AccountManager$resendEmailAsync$1;
import com.rallerex.vyprvpn.apr.ui.emailconfirmation.EmailConfirmationFragment;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;

import s.a.m0;
import s.a.v0;

import v.a.b.b.g.m;

/**
 * Mode 0 submits the typed confirmation code, 1 resends the email and 2 navigates to support.
 * Other modes throw.
 */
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
                    m.s0((EmailConfirmationFragment) this.fragment).e(R.id.supportFragment, null, null, null);
                    return;
                }
                throw null;
            }

            EmailConfirmationViewModel viewModel = EmailConfirmationFragment.getViewModel((EmailConfirmationFragment) this.fragment);
            AccountManager accountManager = viewModel.accountManager;
            String temporaryEmail = viewModel.getTemporaryEmail();
            if (accountManager == null) {
                throw null;
            }
            m.O1(v0.e, m0.b, null, new AccountManager$resendEmailAsync$1(accountManager, temporaryEmail, null), 2, null);
            return;
        }

        EmailConfirmationViewModel viewModel = EmailConfirmationFragment.getViewModel((EmailConfirmationFragment) this.fragment);
        BorderedTextInput input = (BorderedTextInput) ((EmailConfirmationFragment) this.fragment).findViewCached(ViewIds.confirmEmailTextbox);
        Intrinsics.checkExpressionValueIsNotNull(input, "confirmEmailTextbox");
        Editable text = input.getText();
        // When the text is null, String.valueOf yields the four letters "null", and that string is
        // passed on as the code.
        String code = String.valueOf(text != null ? f.s(text) : null);
        AccountManager accountManager = viewModel.accountManager;
        String temporaryEmail = viewModel.getTemporaryEmail();
        String storedValue = viewModel.preferences.getStoredValue(true);
        // All arguments are read before this check. A null account manager throws before any
        // request is built.
        if (accountManager == null) {
            throw null;
        }
        // Email, stored value and code are passed to the confirm request in that order after the
        // account manager.
        m.O1(v0.e, m0.b, null, new AccountManager$confirmEmailAsync$1(accountManager, temporaryEmail, storedValue, code, null), 2, null);
    }
}
