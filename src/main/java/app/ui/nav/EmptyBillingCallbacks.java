/*
 * Billing callbacks that ignore every result, since each of the five methods has an empty body. It
 * can be passed wherever a BillingHelper.Callbacks is required without reacting to success or
 * error.
 */
package app.ui.nav;

import com.rallerex.vyprvpn.billing.core.BillingHelper;
import com.rallerex.vyprvpn.billing.core.SkuItem;

import java.util.List;

public final class EmptyBillingCallbacks implements BillingHelper.Callbacks {

    @Override
    public void subscriptionSuccess(String data) {
    }

    @Override
    public void subscriptionError(String errorId) {
    }

    @Override
    public void successInAppPurchaseResponse(String value, String data) {
    }

    @Override
    public void inAppProductsSuccess(List<SkuItem> products) {
    }

    @Override
    public void inAppProductsError(String errorId) {
    }
}
