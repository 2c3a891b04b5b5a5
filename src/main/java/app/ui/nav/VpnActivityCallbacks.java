/*
 * On each activity creation, activities that implement HasAndroidInjector get Dagger injection.
 * Every FragmentActivity also gets a fragment lifecycle callback object from the application's
 * factory, registered on its support fragment manager. All other lifecycle hooks do nothing.
 */
package app.ui.nav;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.rallerex.vyprvpn.apr.VpnApplication;

import androidx.fragment.app.FragmentManager;

import dagger.android.AndroidInjection;

public final class VpnActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    public final VpnApplication application;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity instanceof dagger.android.HasAndroidInjector) {
            AndroidInjection.inject(activity);
        }

        if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            // Each activity requests its own callbacks object from createDefaultFactory.
            FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = VpnApplication.InstanceHolder.INSTANCE.createDefaultFactory(this.application);
            // Passing true also covers the child fragment managers of nested fragments. Each
            // activity instance has its own fragment manager, so a recreated activity gets a new
            // registration rather than a duplicate.
            fragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public VpnActivityCallbacks(VpnApplication application) {
        this.application = application;
    }
}
