/*
 * Deletes one trusted network on click: each click fetches the fragment's current view model and
 * calls deleteNetwork with the name fixed at construction.
 */
package app.ui.trustednetwork;

import android.view.View;

import com.rallerex.vyprvpn.apr.ui.choosetrustednetwork.ChooseTrustedNetworkFragment;

public final class TrustedNetworkClickListener implements View.OnClickListener {

    public TrustedNetworkClickListener(ChooseTrustedNetworkFragment fragment, String networkName) {
        this.fragment = fragment;
        this.networkName = networkName;
    }

    @Override
    public final void onClick(View view) {
        fragment.getViewModel().deleteNetwork(networkName);
    }

    public final ChooseTrustedNetworkFragment fragment;

    public final String networkName;

}
