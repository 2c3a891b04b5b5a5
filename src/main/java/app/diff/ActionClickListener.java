/*
 * Forwards a tap on an action row to the actionListener of the holder's outer
 * UntrustedNetworkAdapter as a manual add-network request. Nothing happens while no listener is
 * set.
 */
package app.diff;

import android.view.View;

import com.rallerex.vyprvpn.apr.adapter.UntrustedNetworkAdapter;

/**
 * Click listener for the action row of NetworkListAdapter.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final UntrustedNetworkAdapter.ActionRowHolder holder;

    /**
     * Constructor for ActionClickListener.
     */
    public ActionClickListener(final UntrustedNetworkAdapter.ActionRowHolder holder) {
        this.holder = holder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(final View view) {
        // The listener is read at click time, not at construction, so a listener set after binding
        // still receives the tap.
        final UntrustedNetworkAdapter.ActionListener listener = holder.outer.actionListener;
        if (listener != null) {
            listener.onManualAddNetwork();
        }
    }
}
