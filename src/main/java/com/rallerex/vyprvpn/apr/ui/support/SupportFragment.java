package com.rallerex.vyprvpn.apr.ui.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.patterns.RowView;
import com.rallerex.vyprvpn.patterns.TitleBar;

import app.di.Marker;
import app.ui.nav.ActionGlobalContactFragment;
import shared.util.base.core.ext.AppExtensionsKt;

/**
 * Support screen, opened from the drawer and from the e-mail confirmation's help link. It leads to
 * the contact screen, as a support request or as a bug report. It holds no state, so it has no
 * view model; its injector sets nothing.
 */
public final class SupportFragment extends Fragment implements Marker {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TitleBar) view.findViewById(R.id.titleBar)).setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppExtensionsKt.navigateBack(SupportFragment.this);
            }
        });
        ((RowView) view.findViewById(R.id.supportContact)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContact(false);
            }
        });
        ((RowView) view.findViewById(R.id.supportReportBug)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContact(true);
            }
        });
    }

    /**
     * The contact screen as a bug report or a support request, without a preset e-mail or logs.
     */
    public final void openContact(boolean reportBug) {
        AppExtensionsKt.navigate(this, new ActionGlobalContactFragment(reportBug, null, false), null, null);
    }
}
