package app.ui.nav;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.di.Marker;

import dagger.android.HasAndroidInjector;

/**
 * Injects every fragment that carries the injection marker, through the injector of the activity
 * that hosts it, before the fragment is attached.
 */
public final class DefaultFragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    @Override
    public void onFragmentPreAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        if (f instanceof Marker && f.getActivity() instanceof HasAndroidInjector) {
            ((HasAndroidInjector) f.getActivity()).androidInjector().inject(f);
        }
    }
}
