/*
 * Handles a change of the per-app header switch: it reports the new state to the PerAppListener,
 * then updates the header's on/off label.
 */
package app.diff;

import android.widget.CompoundButton;

/**
 * Listener for the header toggle of ConnectionPerAppAdapter.
 */
public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final ConnectionPerAppAdapter.HeaderViewHolder holder;
    public final ConnectionPerAppAdapter.PerAppListener listener;

    /**
     * Constructor for ToggleCheckedListener.
     */
    public ToggleCheckedListener(final ConnectionPerAppAdapter.HeaderViewHolder holder,
            final ConnectionPerAppAdapter.PerAppListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton button,
            final boolean isChecked) {
        // The listener hears the change before the label repaints; the adapter's enabled flag is
        // not changed here.
        listener.onToggled(isChecked);
        holder.bindState(isChecked);
    }
}
