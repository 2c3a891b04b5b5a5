/*
 * Reports a tap on a trusted network row's right icon to the holder's listener, with the network
 * and the position captured when the row was bound.
 */
package app.diff;

import android.view.View;

import app.database.model.WifiNetwork;

/**
 * Right icon click listener for a TrustedNetworkAdapter row.
 */
public final class TrustedNetworkIconClickListener implements View.OnClickListener {

    public final TrustedNetworkAdapter.TrustedNetworkHolder holder;
    public final WifiNetwork item;
    public final int position;

    /**
     * Constructor for TrustedNetworkIconClickListener.
     */
    public TrustedNetworkIconClickListener(final TrustedNetworkAdapter.TrustedNetworkHolder holder,
            final WifiNetwork item,
            final int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(final View view) {
        final TrustedNetworkAdapter.TrustedNetworkListener listener = holder.listener;
        // With no listener on the holder, the tap is ignored.
        if (listener != null) {
            listener.onIconRightClick(item, position);
        }
    }
}
