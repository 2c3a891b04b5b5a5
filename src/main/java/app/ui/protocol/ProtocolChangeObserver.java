/*
 * Reacts to every protocol-change event by asking ProtocolFragment to refresh. The value the event
 * carries is ignored; only its arrival matters.
 */
package app.ui.protocol;

import com.rallerex.vyprvpn.apr.ui.protocol.ProtocolFragment;

import androidx.lifecycle.Observer;

public final class ProtocolChangeObserver implements Observer {
    public final ProtocolFragment fragment;

    public ProtocolChangeObserver(ProtocolFragment fragment) { this.fragment = fragment; }

    @Override
    public void onChanged(Object unit) { ProtocolFragment.refreshProtocol(fragment); }
}
