/*
 * Feeds observed list updates into a ChooseTrustedNetworkViewModel. Mode 0 stores a new trusted
 * list and mode 1 a new Wi-Fi list, and both then recompute through publishUntrustedNetworks.
 * Other modes throw NullPointerException.
 */
package unnamed;

import com.rallerex.vyprvpn.apr.ui.choosetrustednetwork.ChooseTrustedNetworkViewModel;

import java.util.List;

import androidx.lifecycle.Observer;

public final class TrustedNetworkObserver<T> implements Observer {
    public final Object viewModel;
    public final int mode;

    public TrustedNetworkObserver(int mode, Object viewModel) {
        this.mode = mode;
        this.viewModel = viewModel;
    }

    @Override
    public final void onChanged(Object value) {
        if (this.mode != 0) {
            if (this.mode != 1) {
                throw null;
            }

                // The value is cast without a check, so a value that is not a List throws
                // ClassCastException.
                List list = (List) value;
                ChooseTrustedNetworkViewModel model = (ChooseTrustedNetworkViewModel) this.viewModel;
                // The list is stored before publishing, so the publish step sees the new list.
                model.setWifiNetworks(list);
                ChooseTrustedNetworkViewModel.publishUntrustedNetworks(model);
        } else {
                List list = (List) value;
                ChooseTrustedNetworkViewModel model = (ChooseTrustedNetworkViewModel) this.viewModel;
                model.setTrustedNetworks(list);
                ChooseTrustedNetworkViewModel.publishUntrustedNetworks(model);
        }
    }
}
