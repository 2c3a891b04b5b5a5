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
}
