/*
 * Backs the block-malicious-sites feature screen. FeatureFragment supplies the shared toggle
 * screen, and onContainerReady adds this feature's own layout. The toggle reads and writes a
 * preference held by BlockMaliciousSitesViewModel, and each change also updates the state machine
 * through the application's business logic. Changes require a logged-in account: switching on
 * while logged out resets the toggle and navigates to login. onViewCreated needs viewModelFactory
 * already set. It creates the view model, then applies the optional "turn_on" argument and wires
 * the hosts-list link.
 */
package com.rallerex.vyprvpn.apr.ui.blockmalicioussites;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.service.businesslogic.StateMachine;
import com.rallerex.vyprvpn.apr.ui.FeatureFragment;
import com.rallerex.vyprvpn.patterns.TitleBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import shared.util.base.core.ext.AppExtensionsKt;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.ui.span.NetworkUtils;
import app.di.Marker;
import app.gallenia.ActionBlockMaliciousSitesFragmentToLoginFragment;
import app.gallenia.BlockMaliciousSitesFragmentArgs;
import app.gallenia.BlockMaliciousSitesViewModel;

public final class BlockMaliciousSitesFragment extends FeatureFragment implements Marker {
    /**
     * Created in onViewCreated; until then every toggle callback throws
     * UninitializedPropertyAccessException.
     */
    public BlockMaliciousSitesViewModel viewModel;
    /**
     * Per-id view cache for findCachedView, emptied in onDestroyView and onViewReleased.
     */
    public HashMap viewCache3;
    public ViewModelProvider.Factory viewModelFactory;

    /**
     * On a miss it searches under getView() and stores the result. It returns null without caching
     * when there is no view, and a cached null is searched again.
     */
    @Override
    public View findCachedView(int viewId) {
        if (this.viewCache3 == null) {
            this.viewCache3 = new HashMap();
        }
        View view = (View) this.viewCache3.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this.viewCache3.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_content_blocking_active;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.block_malicious_sites_description;
    }

    @Override
    public int getTitleRes() {
        return R.string.customize_block_malicious;
    }

    @Override
    public int getOnToggleTextRes() {
        return R.string.on;
    }

    @Override
    public int getOffToggleTextRes() {
        return R.string.off;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache3;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onContainerReady(LinearLayout linearLayout) {
        // Because a root is passed, inflate attaches the feature layout into the container the
        // base class provides.
        getLayoutInflater().inflate(R.layout.fragment_block_malicious_sites, linearLayout);
    }

    @Override
    public boolean isToggleOn() {
        BlockMaliciousSitesViewModel blockMaliciousSitesViewModel = this.viewModel;
        if (blockMaliciousSitesViewModel != null) {
            return blockMaliciousSitesViewModel.vyprPreferences.isBlockMaliciousSitesTurnedOn();
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    /**
     * Logged in: the preference is saved, and switching on calls activateCbIfSupported while
     * switching off sends CB_DEACTIVATE. Logged out: switching on is undone and login is opened,
     * while switching off does nothing.
     */
    @Override
    public void onToggleChanged(boolean isChecked) {
        BlockMaliciousSitesViewModel blockMaliciousSitesViewModel = this.viewModel;
        if (blockMaliciousSitesViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        } else if (blockMaliciousSitesViewModel.accountManager.isLoggedIn()) {
            BlockMaliciousSitesViewModel blockMaliciousSitesViewModel2 = this.viewModel;
            if (blockMaliciousSitesViewModel2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            } else if (!AppExtensionsKt.isGlobalStateReady(blockMaliciousSitesViewModel2.globalStateManager)) {
                // Anchored on the title bar.
                Snackbar.make((TitleBar) findCachedView(R.id.titleBar), R.string.settings_contentfilter_notification, Snackbar.LENGTH_LONG).show();
            }
            // This write runs whether or not the notice was shown.
            BlockMaliciousSitesViewModel blockMaliciousSitesViewModel3 = this.viewModel;
            if (blockMaliciousSitesViewModel3 != null) {
                blockMaliciousSitesViewModel3.vyprPreferences.setBlockMaliciousSitesTurnedOn(isChecked);
                if (isChecked) {
                    VpnApplication.Companion.getInstance().getBusinessLogic().getAnalytics().activateCbIfSupported();
                } else {
                    VpnApplication.Companion.getInstance().getBusinessLogic().getAnalytics().stateMachine.sendStateEvent(StateMachine.StateEvent.CB_DEACTIVATE, false, null);
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
        } else if (isChecked) {
            // not logged in: reset the toggle and go to login instead
            setToggleChecked(false);
            AppExtensionsKt.navigate(this, new ActionBlockMaliciousSitesFragmentToLoginFragment(2, 1), null, null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view == null) {
            Intrinsics.checkNotNullParameter(null, "view");
            throw null;
        }
        ViewModelProvider.Factory factory = this.viewModelFactory;
        if (factory != null) {
            Class<BlockMaliciousSitesViewModel> cls = BlockMaliciousSitesViewModel.class;
            ViewModelStore viewModelStore = getViewModelStore();
            String canonicalName = cls.getCanonicalName();
            if (canonicalName != null) {
                ViewModel model = new ViewModelProvider(this, factory).get(cls);
                Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProvider(this, \u2026tesViewModel::class.java)");
                this.viewModel = (BlockMaliciousSitesViewModel) model;
                super.onViewCreated(view, savedInstanceState);
                // requireArguments throws if the fragment was created without arguments; an absent
                // "turn_on" key counts as false.
                Bundle requireArguments = requireArguments();
                Intrinsics.checkExpressionValueIsNotNull(requireArguments, "requireArguments()");
                // The class loader is set before reading so any parcelable values in the bundle
                // resolve against the args class.
                requireArguments.setClassLoader(BlockMaliciousSitesFragmentArgs.class.getClassLoader());
                boolean turnOn = requireArguments.containsKey("turn_on") ? requireArguments.getBoolean("turn_on") : false;
                // Lets a caller open the screen with the toggle already switched on.
                if (new BlockMaliciousSitesFragmentArgs(turnOn).turnOn) {
                    setToggleChecked(true);
                }
                ((TextView) findCachedView(R.id.blockMalSitesURL)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // getActivity is null when the fragment is detached; the click is then
                        // ignored.
                        FragmentActivity activity = BlockMaliciousSitesFragment.this.getActivity();
                        if (activity != null) {
                            Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
                            NetworkUtils.openUrlInCustomTab("http://www.malwaredomainlist.com/hostslist/hosts.txt", activity);
                        }
                    }
                });
                return;
            }
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        throw null;
    }

    @Override
    public void onViewReleased() {
        HashMap hashMap = this.viewCache3;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
