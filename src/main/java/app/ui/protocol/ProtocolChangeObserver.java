package app.ui.protocol;

import com.rallerex.vyprvpn.apr.ui.protocol.ProtocolFragment;

import w.q.r;

/**
 * Ignores the posted value; any change only triggers a protocol refresh.
 */
public final class ProtocolChangeObserver<T> implements r {
    public final ProtocolFragment fragment;

    public ProtocolChangeObserver(ProtocolFragment fragment) { this.fragment = fragment; }

    @Override
    public void onChanged(Object unit) { ProtocolFragment.refreshProtocol(fragment); }
}
