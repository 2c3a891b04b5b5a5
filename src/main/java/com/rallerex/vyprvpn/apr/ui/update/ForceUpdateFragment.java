/*
 * Shows a blocking update screen whose three tap targets (the update button, a link inside the
 * description text and the website button) are wired to ForceUpdateTapListener with codes 0, 1 and
 * 2. On every resume it reads the stored client-deprecated error from the view model's
 * preferences. Once that error is empty it leaves for the main screen, so this screen only
 * persists while the error is set. Views are looked up through an id-keyed cache that is cleared
 * when the view is destroyed, and openPlayStore tries the store app before falling back to the
 * store web page.
 */
package com.rallerex.vyprvpn.apr.ui.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.BaseFragment;
import com.rallerex.vyprvpn.patterns.OpacityButton;

import java.util.HashMap;

import unnamed.ForceUpdateTapListener;

import shared.util.base.core.ext.AppExtensionsKt;

import androidx.navigation.NavOptions;

import app.ui.nav.ActionGlobalMainFragment;
import app.common.dialog.DialogDismisser;
import app.ui.span.NetworkUtils;
import app.ui.span.UiHelper;
import app.vpn.settings.VpnSettingsViewModel;

public final class ForceUpdateFragment extends BaseFragment<VpnSettingsViewModel> {
    /**
     * Cache of views keyed by layout id for findView. It is created lazily on first lookup, and as
     * a raw HashMap its keys are boxed Integer ids.
     */
    public HashMap viewCache;

    /**
     * Public static accessor that returns the view model of the fragment instance passed in.
     */
    public static final VpnSettingsViewModel viewModelOf(ForceUpdateFragment fragment) {
        return fragment.getViewModel();
    }

    /**
     * Opens the app's store listing through a market URI. If no activity can handle it,
     * startActivity throws ActivityNotFoundException and the web listing is opened instead.
     */
    public static final void openPlayStore(ForceUpdateFragment fragment) {
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.rallerex.vyprvpn.apr")));
        } catch (ActivityNotFoundException e) {
            // no store app can handle the market link, fall back to the web page
            FragmentActivity activity = fragment.getActivity();
            // The fallback needs a host activity. If the fragment is detached, nothing is opened
            // and the failure is swallowed.
            if (activity != null) {
                NetworkUtils.openUrlInCustomTab(
                        "https://play.google.com/store/apps/details?id=com.rallerex.vyprvpn.apr", activity);
            }
        }
    }

    @Override
    public void goBack() {
        // Pops the back stack up to and including this screen, so pressing back from the main
        // screen cannot return here.
        AppExtensionsKt.navigate(this, new ActionGlobalMainFragment(false, -1),
                new NavOptions.Builder().setPopUpTo(R.id.forceUpdateFragment, true).build(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.force_update_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so they are not handed out for a later, recreated view hierarchy.
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume rather than only at creation, so coming back to the fragment
        // after the stored error has become empty exits this screen.
        if (TextUtils.isEmpty(getViewModel().vyprPreferences.getClientDeprecatedError())) {
            goBack();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((OpacityButton) findView(R.id.fus_update)).setOnClickListener(new ForceUpdateTapListener(0, this));
        TextView description = (TextView) findView(R.id.fus_description);
        UiHelper.INSTANCE.setLinkText(description, R.string.update_screen_description,
                R.string.update_screen_more_label, R.font.open_sans, R.color.fus_learn_more, false,
                new ForceUpdateTapListener(1, this));
        ((OpacityButton) findView(R.id.fus_website)).setOnClickListener(new ForceUpdateTapListener(2, this));
        // Hides any progress overlay still showing once this screen's view and listeners are set
        // up.
        DialogDismisser.INSTANCE.dismissProgressOverlay();
    }

    @Override
    public Class<? extends VpnSettingsViewModel> getViewModelClass() {
        return VpnSettingsViewModel.class;
    }

    @Override
    public void clearViewCache() {
        // Performs the same cache clearing as onDestroyView, through the base class hook.
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // looks up a view of the fragment's layout once and caches it by id
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            // When the fragment has no view, null is returned and nothing is cached.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A null result from findViewById is stored too, but since get then yields null, the
            // lookup simply repeats on the next call.
            viewCache.put(id, view);
        }
        return view;
    }
}
