/*
 * Handles clicks on the customize screen's rows. Each listener carries a row index fixed in
 * CustomizeFragment.onViewCreated and the fragment itself. onClick maps the index to a navigation
 * action and the matching after-login destination, then passes both to
 * CustomizeFragment.launchAfterLogin.
 */
package com.rallerex.vyprvpn.apr.ui.customize;

import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.login.LoginFragment;

import app.ui.customize.ActionCustomizeFragmentToBlockMaliciousSitesFragment;
import app.ui.customize.ActionCustomizeFragmentToKillSwitchFragment;

public final class RowClickListener implements View.OnClickListener {

    public final int index;
    /**
     * Stored as an Object and cast to CustomizeFragment on each click, so a listener built with
     * any other object fails with a ClassCastException only when clicked.
     */
    public final Object fragment;

    public RowClickListener(final int index,final Object fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        // Index order: 0 public WiFi, 1 block malicious sites, 2 DNS, 3 auto reconnect, 4 connect
        // on start, 5 connection per app, 6 kill switch, 7 protocol, matching the row ids in
        // CustomizeFragment.
        switch (this.index) {
            case 0:
                CustomizeFragment.launchAfterLogin((CustomizeFragment) this.fragment, new ActionOnlyNavDirections(R.id.action_customizeFragment_to_publicWifiFragment),
                        LoginFragment.DestinationAfterLogin.PUBLIC_WIFI_PROTECTION);
                break;

            case 1:
                CustomizeFragment.launchAfterLogin((CustomizeFragment) this.fragment, new ActionCustomizeFragmentToBlockMaliciousSitesFragment(false),
                        LoginFragment.DestinationAfterLogin.BLOCK_MALICIOUS_SITES);
                break;

            case 2:
                CustomizeFragment.launchAfterLogin((CustomizeFragment) this.fragment, new ActionOnlyNavDirections(R.id.action_customizeFragment_to_dnsFragment),
                        LoginFragment.DestinationAfterLogin.DNS);
                break;

            case 3:
                CustomizeFragment.launchAfterLogin((CustomizeFragment) this.fragment, new ActionOnlyNavDirections(R.id.action_customizeFragment_to_autoReconnectFragment),
                        LoginFragment.DestinationAfterLogin.AUTOMATIC_RECONNECT);
                break;

            case 4:
                CustomizeFragment.launchAfterLogin((CustomizeFragment) this.fragment, new ActionOnlyNavDirections(R.id.action_customizeFragment_to_connectOnAndroidStartFragment),
                        LoginFragment.DestinationAfterLogin.CONNECT_WHEN_ANDROID_STARTS);
                break;

            case 5:
                CustomizeFragment.launchAfterLogin((CustomizeFragment) this.fragment, new ActionOnlyNavDirections(R.id.action_customizeFragment_to_connectionPerAppFragment),
                        LoginFragment.DestinationAfterLogin.CONNECTION_PER_APP);
                break;

            case 6:
                // Uses the same action with false that CustomizeFragment builds when
                // nextDestination is 1.
                CustomizeFragment.launchAfterLogin((CustomizeFragment) this.fragment, new ActionCustomizeFragmentToKillSwitchFragment(false),
                        LoginFragment.DestinationAfterLogin.KILL_SWITCH);
                break;

            case 7:
                CustomizeFragment.launchAfterLogin((CustomizeFragment) this.fragment, new ActionOnlyNavDirections(R.id.action_customizeFragment_to_protocolFragment),
                        LoginFragment.DestinationAfterLogin.PROTOCOLS);
                break;

            default:
                // throw null raises a NullPointerException, so an index outside 0 to 7 crashes at
                // click time instead of doing nothing.
                throw null;
        }
    }

}
