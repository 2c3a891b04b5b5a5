/*
 * Account manager callback for the plans screen. A cancelled request shows the unknown-error
 * modal, and a completed one has the fragment's view model load SKU details.
 */
package ui.plans.helpers;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.rallerex.vyprvpn.apr.ui.plans.PlansFragment;

public final class GoogleLoginCallback<V> implements AccountManagerCallback<Bundle> {
    public final PlansFragment fragment;

    public GoogleLoginCallback(PlansFragment plansFragment) {
        this.fragment = plansFragment;
    }

    @Override
    public final void run(AccountManagerFuture<Bundle> it) {
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(it, "it");
        timber.log.Timber.d("GoogleLogin: result in callback - isDone = " + it.isDone());
        // Cancellation is tested first because a cancelled future also reports isDone as true; in
        // the other order, a cancelled request would reload SKU details instead of showing the
        // error.
        if (it.isCancelled()) {
            PlansFragment.showUnknownErrorModal(this.fragment);
        } else if (it.isDone()) {
            PlansFragment.viewModelOf(this.fragment).loadSkuDetails();
        }
    }
}
