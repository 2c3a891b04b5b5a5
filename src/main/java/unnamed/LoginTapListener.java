/*
 * Handles two taps on a LoginFragment by the mode fixed at construction. Mode 0 switches the
 * fragment to account creation, and mode 1 opens the third-party sign-up address in a custom tab.
 * Other modes throw NullPointerException.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import app.ui.span.NetworkUtils;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.login.LoginFragment;

public final class LoginTapListener implements View.OnClickListener {
    public final Object fragment;
    public final int mode;

    public LoginTapListener(int mode, Object fragmentObj) {
        this.mode = mode;
        this.fragment = fragmentObj;
    }

    @Override
    public final void onClick(View view) {
        if (this.mode != 0) {
            if (this.mode == 1) {
                // The address comes from the fragment's string resources rather than a literal.
                String signUpUrl = ((LoginFragment) this.fragment).getString(R.string.url_sign_up_third_party);
                Intrinsics.checkExpressionValueIsNotNull(signUpUrl, "getString(R.string.url_sign_up_third_party)");
                Intrinsics.checkExpressionValueIsNotNull(view, "view");
                Context context = view.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "view.context");
                NetworkUtils.openUrlInCustomTab(signUpUrl, context);
                return;
            }
            throw null;
        } else {
            // Passes the enum's value field, not the enum constant itself, to changeMode.
            LoginFragment.changeMode((LoginFragment) this.fragment, LoginFragment.Mode.CREATE_ACCOUNT.value);
        }
    }
}
