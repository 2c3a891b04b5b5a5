package app.diff;

import android.view.View;

/**
 * Click listener for the header title bar icon of ConnectionPerAppAdapter.
 */
public final class IconClickListener implements View.OnClickListener {

    public final ConnectionPerAppAdapter.PerAppListener listener;

    /**
     * Constructor for IconClickListener.
     */
    public IconClickListener(final ConnectionPerAppAdapter.HeaderViewHolder holder,
            final ConnectionPerAppAdapter.PerAppListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(final View view) {
        // The listener captured at bind must be non-null. There is no enabled check, so this fires
        // even while the adapter is disabled.
        this.listener.onIconClicked();
    }
}
