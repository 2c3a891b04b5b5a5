/*
 * Base screen for one feature: a subclass supplies the icon, title and description resources and
 * optionally an on/off switch with its own labels, and this class fills the shared
 * fragment_feature layout in onViewCreated. Switch changes flow through one listener that first
 * restyles the label through updateToggleText and then calls onToggleChanged. onContainerReady
 * hands subclasses the container for extra content. View lookups go through findCachedView, whose
 * cache is emptied in onDestroyView before onViewReleased is called.
 */
package com.rallerex.vyprvpn.apr.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.patterns.TitleBar;


import java.util.HashMap;

import shared.util.base.core.ext.AppExtensionsKt;

import androidx.core.content.ContextCompat;

public abstract class FeatureFragment extends Fragment {
    public abstract int getIconRes();
    public abstract int getDescriptionRes();
    public abstract int getTitleRes();
    /**
     * Returns 0 unless overridden; updateToggleText passes this id straight to setText.
     */
    public int getOnToggleTextRes() {
        return 0;
    }
    public int getOffToggleTextRes() {
        return 0;
    }
    /**
     * True by default, so the toggle row is shown unless a subclass opts out.
     */
    public boolean hasToggle() {
        return true;
    }
    public boolean isToggleOn() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature, container, false);
    }

    public void onToggleChanged(boolean isChecked) {

    }

    public final void updateToggleText(boolean isChecked) {
        ((TextView)findCachedView(R.id.textViewToggle)).setText(
                isChecked ? getOnToggleTextRes() : getOffToggleTextRes());

        FragmentActivity activity = getActivity();
        // The color needs a context, so it is only updated while the fragment is attached; the
        // text is set regardless.
        if (activity != null) {
            ((TextView)findCachedView(R.id.textViewToggle)).setTextColor(
                    ContextCompat.getColor(activity,
                            isChecked ? R.color.text_color_toggle_on : R.color.text_color_black));
        }
    }

    /**
     * Once onViewCreated has attached the listener, a change made here that actually flips the
     * state also runs updateToggleText and onToggleChanged, as a user tap would.
     */
    public final void setToggleChecked(boolean isChecked) {
        ((SwitchCompat)findCachedView(R.id.switchToggle)).setChecked(isChecked);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AppCompatImageView)findCachedView(R.id.imageViewIcon)).setImageResource(getIconRes());
        ((TextView)findCachedView(R.id.textViewFeatureTitle)).setText(getTitleRes());
        ((TextView)findCachedView(R.id.textViewDescription)).setText(getDescriptionRes());

        // The switch gets its initial state before the listener is attached below, so restoring it
        // does not call onToggleChanged.
        boolean isToggleOn = isToggleOn();

        if (hasToggle()) {
            ((SwitchCompat)findCachedView(R.id.switchToggle)).setChecked(isToggleOn);
            updateToggleText(isToggleOn);

            findCachedView(R.id.borderedLinearLayoutToggle).setVisibility(View.VISIBLE);
        } else {
            findCachedView(R.id.borderedLinearLayoutToggle).setVisibility(View.GONE);
        }

        // Called after the header and toggle are filled in, so subclasses see them in their final
        // state.
        onContainerReady((LinearLayout) findCachedView(R.id.linearLayoutContainer));

        ((SwitchCompat)findCachedView(R.id.switchToggle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateToggleText(isChecked);
                onToggleChanged(isChecked);
            }
        });

        ((TitleBar)findCachedView(R.id.titleBar)).setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppExtensionsKt.navigateBack(FeatureFragment.this);
            }
        });
    }

    public void onContainerReady(LinearLayout container) {
        /* Override if desired */
    }


    /**
     * Raw map from boxed view id to View, created lazily by findCachedView.
     */
    public HashMap viewCache;
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // Looks up a view by id once and caches it
    public View findCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        // A cached null counts as a miss, so an id that was not found is looked up again on the
        // next call.
        View rv = (View)viewCache.get(viewId);
        if (rv == null) {
            View view = getView();
            // Nothing is cached while there is no view, so a later call can still find the real
            // view.
            if (view == null) {
                return null;
            }

            rv = view.findViewById(viewId);
            viewCache.put(viewId, rv);
        }

        return rv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here drops references to the destroyed hierarchy, so a recreated view is looked
        // up afresh instead of being served from the old one.
        clearViewCache();
        onViewReleased();
    }

    /**
     * Called once the view is destroyed, after the view cache is cleared; subclasses release what
     * they hold of the old view here.
     */
    public void onViewReleased() {
    }
}
