/*
 * Forwards a click to the server list listener as a sort request. The listener is called without a
 * null check, so it must be given at construction.
 */
package app.diff;

import android.view.View;

import com.rallerex.vyprvpn.apr.adapter.ServerAdapter;

/**
 * ServerClickListener implementation for ServerAdapter.
 */
public final class ServerClickListener implements View.OnClickListener {

    public final ServerAdapter.ServerItemListener listener;

    public ServerClickListener(final ServerAdapter.ServerItemListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(final View view) {
        listener.onSortClick();
    }
}
