/*
 * Builds the customize settings list. onCreateView inflates the layout and hides rows unsupported
 * on TV. onViewCreated then wires each row to a RowClickListener, fills the On/Off, protocol and
 * DNS labels from the view model's preferences, and may jump straight to a sub-screen named by the
 * nextDestination argument. Every jump goes through navigateOrLogin, which sends logged-out users
 * to the login screen in create-account mode with the requested destination. Views are fetched
 * through findCachedView, whose map is emptied in onDestroyView and onViewReleased, so lookups
 * only succeed while the view exists.
 */
package com.rallerex.vyprvpn.apr.ui.customize;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.service.ConnectOnUntrustedWifiService;
import com.rallerex.vyprvpn.apr.ui.BaseFragment;
import com.rallerex.vyprvpn.apr.ui.MainActivity;
import com.rallerex.vyprvpn.apr.ui.login.LoginFragment;
import com.rallerex.vyprvpn.patterns.RowView;
import com.rallerex.vyprvpn.patterns.TitleBar;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import java.util.HashMap;

import shared.util.base.core.ext.AppExtensionsKt;

import app.ui.customize.AccountSettingsViewModel;
import app.ui.customize.ActionCustomizeFragmentToKillSwitchFragment;
import app.ui.customize.ActionCustomizeFragmentToLoginFragment;
import app.ui.customize.CustomizeFragmentArgs;

public final class CustomizeFragment extends BaseFragment<AccountSettingsViewModel> {

    @Override
    public Class<? extends AccountSettingsViewModel> getViewModelClass() {
        return AccountSettingsViewModel.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_customize, container, false);


        // hide unsupported views on TV devices
        if (getViewModel().vyprPreferences.isTv()) {
            // Rows are hidden together with their dividers so no stray separator remains; the
            // block-malicious-sites pair is set again by the API-level check at the end of
            // onViewCreated.
            View[] hideViews = {
                    view.findViewById(R.id.customizePublicWifi),
                    view.findViewById(R.id.customizePublicWifiDivider),
                    view.findViewById(R.id.customizeBlockMalSites),
                    view.findViewById(R.id.customizeBlockMalSitesDivider),
            };
            for (View v : hideViews) {
                v.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set click listeners
        findCachedView(R.id.customizePublicWifi).setOnClickListener(new RowClickListener(0, this));
        // The indices 0 to 7 must match the cases in RowClickListener.onClick, which maps each one
        // to a navigation action; a mismatch would open the wrong screen on click.
        findCachedView(R.id.customizeBlockMalSites).setOnClickListener(new RowClickListener(1, this));
        findCachedView(R.id.customizeDNS).setOnClickListener(new RowClickListener(2, this));
        findCachedView(R.id.customizeAutoReconnect).setOnClickListener(new RowClickListener(3, this));
        findCachedView(R.id.customizeConnectSystemStart).setOnClickListener(new RowClickListener(4, this));
        findCachedView(R.id.customizeCPA).setOnClickListener(new RowClickListener(5, this));
        findCachedView(R.id.customizeKillSwitch).setOnClickListener(new RowClickListener(6, this));
        findCachedView(R.id.customizeProtocol).setOnClickListener(new RowClickListener(7, this));

        // update toggle states
        boolean loggedIn = getViewModel().accountManager.isLoggedIn();

        // Public WiFi, block malicious sites and kill switch show On only when the user is also
        // logged in, so a logged-out user sees Off even if the stored setting is on. Auto
        // reconnect, connect on start and connection per app show the stored value as is.
        boolean untrustedWifiOn =
                ConnectOnUntrustedWifiService.cuwController.isEnabled(
                        getViewModel().getApplication(), getViewModel().vyprPreferences) && loggedIn;
        setToggleState(untrustedWifiOn, (RowView) findCachedView(R.id.customizePublicWifi));

        boolean blockMalOn = getViewModel().vyprPreferences.isBlockMaliciousSitesTurnedOn() && loggedIn;
        setToggleState(blockMalOn, (RowView) findCachedView(R.id.customizeBlockMalSites));

        boolean reconnectOn = getViewModel().vyprPreferences.isAutoReconnectTurnedOn();
        setToggleState(reconnectOn, (RowView) findCachedView(R.id.customizeAutoReconnect));

        // Unset keys read as false, so these two rows show Off by default.
        boolean connectOnStartOn = getViewModel().vyprPreferences.getBoolean(VyprPreferences.Key.CONNECT_ON_ANDROID_START_TURNED_ON.keyName, false);
        setToggleState(connectOnStartOn, (RowView) findCachedView(R.id.customizeConnectSystemStart));

        boolean cpaOn = getViewModel().vyprPreferences.getBoolean(VyprPreferences.Key.CONNECTION_PER_APP_TURNED_ON.keyName, false);
        setToggleState(cpaOn, (RowView) findCachedView(R.id.customizeCPA));

        boolean killSwitchOn = getViewModel().vyprPreferences.isKillSwitchTurnedOn() && loggedIn;
        setToggleState(killSwitchOn, (RowView) findCachedView(R.id.customizeKillSwitch));

        // Update protocol type
        int protocolTitle;
        // 5 selects the WireGuard short title and 1 the Chameleon one; 0 and any other value fall
        // to the OpenVPN 256 title.
        switch (getViewModel().vyprPreferences.getProtocolType()) {
            case 5:
                protocolTitle = R.string.wireguard_title_short;
                break;
            case 1:
                protocolTitle = R.string.chameleon_title_short;
                break;
            case 0:
            default:
                protocolTitle = R.string.openvpn_256_title_short;
                break;
        }
        RowView protocolRow = (RowView) findCachedView(R.id.customizeProtocol);
        protocolRow.setText(protocolTitle);


        // update dns type
        boolean vyprDns =
                getViewModel().vyprPreferences.getInt(VyprPreferences.Key.DNS_TYPE.keyName, 1) == 1;
        // A DNS_TYPE of 1, which is also the default when unset, labels the row VyprDNS; any other
        // value labels it third-party DNS.
        if (vyprDns) {
            ((RowView) findCachedView(R.id.customizeDNS)).setText(R.string.vyprdns);
        } else {
            ((RowView) findCachedView(R.id.customizeDNS)).setText(R.string.third_party_dns);
        }

        FragmentActivity activity = getActivity();
        // Only a MainActivity host gets its navigation drawer attached to this screen's title bar;
        // any other host is skipped.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setupNavigationDrawer((TitleBar) findCachedView(R.id.titleBar));
        }

        Bundle b = getArguments();
        if (b == null) {
            b = new Bundle();
        }
        // Missing arguments or a missing key leave -1, which means no jump.
        int nextDestination = -1;
        // The class loader is set before reading so the bundle can unparcel its contents with this
        // module's classes.
        b.setClassLoader(CustomizeFragmentArgs.class.getClassLoader());
        if (b.containsKey("nextDestination")) nextDestination = b.getInt("nextDestination");
        CustomizeFragmentArgs args = new CustomizeFragmentArgs(nextDestination);
        if (args.nextDestination != -1) {
            // 1 opens the kill switch screen and 2 the public WiFi screen, each through
            // navigateOrLogin so a logged-out user is sent to login first; any other value stays
            // on this screen.
            switch (args.nextDestination) {
                case 1:
                    timber.log.Timber.d("Launching kill switch");
                    navigateOrLogin(new ActionCustomizeFragmentToKillSwitchFragment(false), LoginFragment.DestinationAfterLogin.KILL_SWITCH);
                    break;
                case 2:
                    timber.log.Timber.d("Launching public WiFi");
                    navigateOrLogin(new ActionOnlyNavDirections(R.id.action_customizeFragment_to_publicWifiFragment),
                            LoginFragment.DestinationAfterLogin.PUBLIC_WIFI_PROTECTION);
                    break;
                default:
                    // Do nothing, just main screen.
            }

            // The same arguments bundle is emptied after a jump. A second onViewCreated on this
            // fragment then finds no nextDestination and does not jump again, where
            // nextDestination 1 would otherwise reopen the kill switch screen.
            Bundle extras = getArguments();
            if (extras != null) {
                extras.clear();
            }
        }


        // the block malicious sites row is only shown below API 26
        boolean blockMalareSitesSupported = Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !getViewModel().vyprPreferences.isTv();
        // Shown only below API 26 on non-TV devices, so on API 26 or newer both rows are hidden
        // even on phones.
        if (blockMalareSitesSupported) {
            findCachedView(R.id.customizeBlockMalSites).setVisibility(View.VISIBLE);
            findCachedView(R.id.customizeBlockMalSitesDivider).setVisibility(View.VISIBLE);
        } else {
            findCachedView(R.id.customizeBlockMalSites).setVisibility(View.GONE);
            findCachedView(R.id.customizeBlockMalSitesDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Handles switching on/off
     * Set text and text color according to state.
     *
     * @param isOn - boolean representing if ON or OFF
     */
    public final void setToggleState(boolean isOn, RowView textView) {
        // The text is set to the On or Off string and coloured with the matching toggle colour
        // from the row's own context.
        Context context = textView.getContext();
        // Off is shown while the fragment has no activity, whatever isOn says.
        if ((isOn) && (getActivity() != null)) {
            textView.setText(R.string.on);
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_color_toggle_on));
        } else {
            textView.setText(R.string.off);
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_color_toggle_off));
        }
    }

    /**
     * Navigates to the desired menu item if the user is logged in. Otherwise the user is sent to
     * the login view in create account mode, together with the initially requested destination.
     */
    public final void navigateOrLogin(NavDirections destination, LoginFragment.DestinationAfterLogin requestedDestination) {
        // Login is checked at click or jump time, not when the listeners were set.
        AccountSettingsViewModel viewModel = getViewModel();

        if (viewModel.accountManager.isLoggedIn()) {
            AppExtensionsKt.navigate(this, destination, null, null);
        } else {
            // The create-account mode and the requested destination travel as their int values in
            // the login action's arguments.
            LoginFragment.Mode mode = LoginFragment.Mode.CREATE_ACCOUNT;
            int modeVal = mode.value;
            int requestedDestinationVal = requestedDestination.value;
            AppExtensionsKt.navigate(this, new ActionCustomizeFragmentToLoginFragment(modeVal, requestedDestinationVal), null, null);
        }
    }

    /**
     * Static bridge used by RowClickListener, which holds the fragment only as an Object; it just
     * forwards to navigateOrLogin.
     */
    public static final void launchAfterLogin(CustomizeFragment fragment, NavDirections destination, LoginFragment.DestinationAfterLogin requestedDestination) {
        fragment.navigateOrLogin(destination, requestedDestination);
    }

    public View findCachedView(int id) {
        // The map is created on first use, and ids are boxed to Integer keys.
        if (viewCache == null) viewCache = new HashMap<>();
        View view = (View) viewCache.get(id);
        // A null entry, from an id that was not found, is treated as a miss and looked up again.
        if (view == null) {
            view = getView();
            if (view == null) {
                // Before onCreateView returns, or after the view is destroyed, there is no root,
                // so null is returned and nothing is cached. The calls in onViewCreated
                // dereference the result directly.
                return null;
            }
            view = view.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * The id-to-view cache used by findCachedView; it stays null until the first lookup.
     */
    public HashMap viewCache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing drops references to the destroyed hierarchy so that a recreated view is not
        // served old Views.
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onViewReleased() {
        // The cache is emptied here as well, so released views are not handed out later.
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
