package app.diff;

import android.view.View;

/**
 * Click listener for the action row of NetworkListAdapter.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final NetworkListAdapter.ActionRowHolder holder;

    /**
     * Constructor for ActionClickListener.
     */
    public ActionClickListener(final NetworkListAdapter.ActionRowHolder holder) {
        this.holder = holder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(final View view) {
        // Reads the adapter's listener at click time, so a listener set after binding still gets
        // the click. A null listener ignores it.
        final NetworkListAdapter.ActionListener listener = holder.outer.listener;
        if (listener != null) {
            listener.onActionClicked();
        }
    }
}
