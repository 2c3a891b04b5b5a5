/*
 * Lists trusted Wi-Fi networks, one RowView per WifiNetwork showing its SSID. Each row has a right
 * icon whose tap reports the network and its position to a TrustedNetworkListener. Each holder
 * keeps the listener the adapter had when the holder was created. Each bind attaches a
 * TrustedNetworkIconClickListener carrying that row's network and position.
 */
package app.diff;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.database.model.WifiNetwork;
import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.patterns.RowView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of trusted Wi-Fi networks.
 */
public final class TrustedNetworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<WifiNetwork> items = new ArrayList<>();
    public TrustedNetworkAdapter.TrustedNetworkListener listener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
            final int viewType) {
        if (parent == null) {
            Intrinsics.checkNotNullParameter(null, "parent");
            throw null;
        }
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trusted_network,
                parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(R.layou…d_network, parent, false)");
        // The listener is copied into the holder now, so a listener set later through setListener
        // reaches only holders created after that call.
        final TrustedNetworkAdapter.TrustedNetworkListener listener = this.listener;
        return new TrustedNetworkAdapter.TrustedNetworkHolder(view, listener);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public static final class TrustedNetworkHolder extends RecyclerView.ViewHolder {
        public final TrustedNetworkListener listener;
        public final View itemView;

        public TrustedNetworkHolder(final View itemView,
                final TrustedNetworkListener listener) {
            super(itemView);
            this.itemView = itemView;
            this.listener = listener;
        }
    }

    public interface TrustedNetworkListener {
        void onIconRightClick(WifiNetwork trustedNetwork, int position);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
            final int position) {
        if (holder == null) {
            Intrinsics.checkNotNullParameter(null, "holder");
            throw null;
        }
        // A null entry in items ends binding with an exception.
        final WifiNetwork item = items.get(position);
        final TrustedNetworkHolder trustedNetworkHolder = (TrustedNetworkHolder) holder;
        if (item == null) {
            Intrinsics.checkNotNullParameter(null, "item");
            throw null;
        }
        final RowView rowView = trustedNetworkHolder.itemView.findViewById(R.id.rowViewWifi);
        rowView.setText(item.ssid);
        // The position captured here is the position at bind time; it is not updated if rows move
        // without being rebound.
        rowView.setOnIconRightClickListener(new TrustedNetworkIconClickListener(trustedNetworkHolder, item, position));
    }

    public final void setListener(final TrustedNetworkListener listener) {
        this.listener = listener;
    }

    public final List<WifiNetwork> getItems() {
        return items;
    }

    public final void setItems(final List<WifiNetwork> items) {
        // Replaces the list reference without notifying the adapter, so the caller must request a
        // refresh.
        this.items = items;
    }
}
