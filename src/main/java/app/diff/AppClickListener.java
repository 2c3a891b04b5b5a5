/*
 * Reports a tap on a per-app row to the adapter's PerAppListener, passing the app rule bound to
 * that row.
 */
package app.diff;

import android.view.View;

import app.database.model.PerAppRule;

/**
 * Click listener for an app row of ConnectionPerAppAdapter.
 */
public final class AppClickListener implements View.OnClickListener {

    public final ConnectionPerAppAdapter.AppViewHolder holder;
    public final PerAppRule app;

    /**
     * Constructor for AppClickListener.
     */
    public AppClickListener(final ConnectionPerAppAdapter.AppViewHolder holder, final PerAppRule app) {
        this.holder = holder;
        this.app = app;
    }

    @Override
    public final void onClick(final View view) {
        final ConnectionPerAppAdapter.PerAppListener listener;
        // Taps are dropped while the adapter is disabled or has no listener. Both are read from
        // the adapter at click time, not when the row was bound.
        if (holder.adapter.enabled && (listener = holder.adapter.listener) != null) {
            listener.onAppClicked(app);
        }
    }
}
