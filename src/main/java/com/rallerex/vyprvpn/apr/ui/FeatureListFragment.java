package com.rallerex.vyprvpn.apr.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.ui.cpa.ConnectionPerAppFragment;

import java.util.HashMap;

public abstract class FeatureListFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clear the view cache held by the subclass
        HashMap viewCache = ((ConnectionPerAppFragment) this).viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Keyed by view id, as in FeatureFragment; cleared when the view is destroyed.
     */
    public HashMap viewCache;

    // Looks up a view by id once and caches it
    public View findCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View rv = (View) viewCache.get(viewId);
        if (rv == null) {
            View view = getView();
            if (view == null) {
                return null;
            }
            rv = view.findViewById(viewId);
            viewCache.put(viewId, rv);
        }
        return rv;
    }
}
