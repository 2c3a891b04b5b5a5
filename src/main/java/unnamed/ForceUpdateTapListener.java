/*
 * Dispatches taps on a ForceUpdateFragment by the mode fixed at construction. Mode 0 calls the
 * fragment's openPlayStore, while modes 1 and 2 open fixed web pages in a custom tab using the
 * tapped view's context. Other modes throw NullPointerException.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import app.ui.span.NetworkUtils;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.ui.update.ForceUpdateFragment;

public final class ForceUpdateTapListener implements View.OnClickListener {
    public final Object fragment;
    public final int mode;

    public ForceUpdateTapListener(int mode, Object fragmentObj) {
        this.mode = mode;
        this.fragment = fragmentObj;
    }

    @Override
    public final void onClick(View view) {
        if (this.mode != 0) {
            if (this.mode != 1) {
                if (this.mode == 2) {
                    // Modes 1 and 2 both require a non-null view model before opening anything; a
                    // null one throws NullPointerException.
                    if (ForceUpdateFragment.viewModelOf((ForceUpdateFragment) this.fragment) == null) {
                        throw null;
                    }
                    Intrinsics.checkExpressionValueIsNotNull(view, "it");
                    Context context = view.getContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "it.context");
                    // This is mode 2's page; mode 1 below opens a support article instead, and the
                    // other steps match.
                    NetworkUtils.openUrlInCustomTab("https://www.vendor.example/vpn-apps/vpn-for-android", context);
                    return;
                }
                throw null;
            }
            if (ForceUpdateFragment.viewModelOf((ForceUpdateFragment) this.fragment) == null) {
                throw null;
            }
            Intrinsics.checkExpressionValueIsNotNull(view, "it");
            Context context2 = view.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context2, "it.context");
            NetworkUtils.openUrlInCustomTab("https://support.vendor.example/hc/en-us/articles/360038740932", context2);
            return;
        }
        // Mode 0 leaves everything to the fragment's static openPlayStore.
        ForceUpdateFragment.openPlayStore((ForceUpdateFragment) this.fragment);
    }
}
