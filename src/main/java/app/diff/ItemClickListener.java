package app.diff;

import android.view.View;

import com.rallerex.vyprvpn.apr.adapter.UntrustedNetworkAdapter;

import app.database.model.WifiNetwork;

/**
 * Click listener for an item row of NetworkListAdapter.
 */
public final class ItemClickListener implements View.OnClickListener {

    public final UntrustedNetworkAdapter.ItemRowHolder holder;
    public final WifiNetwork item;

    /**
     * Constructor for ItemClickListener.
     *
     * @param holder The holder in which you are trying to create the listener for.
     * @param item The network shown by the row.
     */
    public ItemClickListener(final UntrustedNetworkAdapter.ItemRowHolder holder, final WifiNetwork item) {
        this.holder = holder;
        this.item = item;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(final View view) {
        // Reads the adapter's listener at click time, so one set after binding still gets the
        // click. The item is the one captured at the last bind, and a null listener ignores the
        // click.
        final UntrustedNetworkAdapter.ActionListener listener = holder.outer.actionListener;
        if (listener != null) {
            listener.onNetworkClick(item);
        }
    }
}
