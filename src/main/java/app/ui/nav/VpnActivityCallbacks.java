package app.ui.nav;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.rallerex.vyprvpn.apr.VpnApplication;

import w.o.d.l;
import w.o.d.m;

/**
 * Runs for every activity created in the application.
 */
public final class VpnActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    public final VpnApplication application;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity instanceof dagger.android.HasAndroidInjector) {
            v.a.b.b.g.m.u1(activity);
        }

        if (activity instanceof FragmentActivity) {
            m fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            // A new callbacks object is made for each FragmentActivity and added in
            // onActivityCreated, so it sees that activity's later fragments. Nothing here removes
            // it.
            m.e fragmentCallbacks = VpnApplication.createDefaultFactory(this.application);
            fragmentManager.m_2.a.add(new l.a(fragmentCallbacks, true));
        }
    }

    /**
     * The remaining lifecycle callbacks have no work.
     */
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
