/*
 * Acts as the entry screen and picks where the app goes next. In onResume it reads a requested
 * destination from the arguments. Values 1, 2 and 3 go straight to the main screen with that same
 * value. Any other value runs the migration helper and posts a runnable that fires after 2000 ms,
 * going to the forced update screen when a deprecated-client error is stored and to the main
 * screen otherwise. onPause removes the pending runnable, so leaving early cancels that
 * navigation, and each later onResume starts it over. Every route uses buildNavOptions, which
 * takes the splash screen off the back stack.
 */
package com.rallerex.vyprvpn.apr.ui.splash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.nav.ActionGlobalMainFragment;
import app.ui.splash.SplashFragmentArgs;
import app.ui.splash.SplashViewModel;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.BaseFragment;

import androidx.navigation.ActionOnlyNavDirections;

import shared.util.base.core.ext.AppExtensionsKt;

import androidx.navigation.NavOptions;
import android.text.TextUtils;

public final class SplashFragment extends BaseFragment<SplashViewModel> {
    /**
     * Created only on the delayed path in onResume; it stays null when navigation happens right
     * away.
     */
    public Handler handler;
    public final Runnable navigateRunnable = new Runnable() {
        @Override
        public final void run() {
            // Go to the forced update screen or on to the main screen
            if (!TextUtils.isEmpty(SplashFragment.viewModelOf(SplashFragment.this).vyprPreferences.getClientDeprecatedError())) {
                // A non-empty stored error string takes priority and sends the user to the forced
                // update screen.
                AppExtensionsKt.navigate(SplashFragment.this, new ActionOnlyNavDirections(R.id.action_global_forceUpdateFragment),
                        SplashFragment.this.buildNavOptions(), null);
            } else {
                AppExtensionsKt.navigate(SplashFragment.this, new ActionGlobalMainFragment(false, -1), SplashFragment.this.buildNavOptions(), null);
            }
        }
    };

    public static final SplashViewModel viewModelOf(SplashFragment fragment) {
        return fragment.getViewModel();
    }

    @Override
    public void goBack() {
        // Back finishes the whole activity; when the fragment is not attached, getActivity is null
        // and nothing happens.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null) {
            return inflater.inflate(R.layout.fragment_splash, container, false);
        }
        Intrinsics.checkNotNullParameter(null, "inflater");
        throw null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        int i;
        super.onResume();
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Missing arguments are replaced by an empty Bundle so fromBundle always receives one.
            arguments = new Bundle();
        }
        int nextDestination = SplashFragmentArgs.fromBundle(arguments).nextDestination;
        // Without a requested destination, run the migration and show the splash for a while
        if (nextDestination != 1) {
            if (nextDestination != 2) {
                if (nextDestination != 3) {
                    SplashViewModel viewModel = getViewModel();
                    MigrationToWireGuardKt.migrationToWireGuard(viewModel);
                    Handler newHandler = new Handler();
                    this.handler = newHandler;
                    // The no-argument Handler binds to the looper of the calling thread, here the
                    // main thread, so the runnable runs on it after 2000 ms.
                    newHandler.postDelayed(this.navigateRunnable, 2000);
                    return;
                }
                // 1 & 2 evaluates to 0, so i becomes 3 here.
                if ((1 & 2) == 0) {
                    i = 3;
                } else {
                    i = -1;
                }
                AppExtensionsKt.navigate(this, new ActionGlobalMainFragment(false, i), buildNavOptions(), null);
                return;
            }
            if ((1 & 2) == 0) {
                i = 2;
            } else {
                i = -1;
            }
            AppExtensionsKt.navigate(this, new ActionGlobalMainFragment(false, i), buildNavOptions(), null);
            return;
        }
        // 1 & 2 is 0, so i becomes 1 and the main screen receives the same value that was
        // requested.
        if ((1 & 2) == 0) {
            i = 1;
        } else {
            i = -1;
        }
        AppExtensionsKt.navigate(this, new ActionGlobalMainFragment(false, i), buildNavOptions(), null);
    }

    @Override
    public Class<? extends SplashViewModel> getViewModelClass() {
        return SplashViewModel.class;
    }

    @Override
    public void onPause() {
        super.onPause();
        Handler pendingHandler = this.handler;
        if (pendingHandler != null) {
            // Removing the callback stops a pending navigation from running while the fragment is
            // paused; the handler itself is kept.
            pendingHandler.removeCallbacks(this.navigateRunnable);
        }
    }

    @Override
    public void onViewReleased() {
    }

    public final NavOptions buildNavOptions() {
        // Single top avoids stacking a second copy of the target, and popping up to the splash
        // destination inclusively removes the splash screen, so back never returns to it.
        NavOptions build = new NavOptions.Builder().setLaunchSingleTop(true).setPopUpTo(R.id.splashFragment, true).build();
        Intrinsics.checkExpressionValueIsNotNull(build, "NavOptions.Builder().set…chSingleTop(true).build()");
        return build;
    }
}
