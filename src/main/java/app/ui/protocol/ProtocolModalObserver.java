/*
 * Turns modal events from the protocol view model into dialogs on ProtocolFragment: either a
 * reconnect dialog or a protocol-not-supported dialog, depending on the event type. After
 * handling, the event is cleared by posting null. Because this observer ignores nulls, a LiveData
 * that replays its latest value to a new observer will not reopen the dialog.
 */
package app.ui.protocol;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.common.modals.ModalHelper;
import com.rallerex.vyprvpn.apr.ui.protocol.ProtocolFragment;

import androidx.lifecycle.Observer;

public final class ProtocolModalObserver implements Observer {
    public final ProtocolFragment fragment;

    public ProtocolModalObserver(ProtocolFragment fragment) { this.fragment = fragment; }

    @Override
    public void onChanged(Object o) {
        ModalHelper.ModalEvent modalEvent = (ModalHelper.ModalEvent) o;
        if (modalEvent != null) {
            // Cases are ordinals of the event type
            switch (modalEvent.getType().ordinal()) {
                // For ordinal 0, the reconnect modal receives the fragment's reconnect action,
                // built from this event, along with its refresh action.
                case 0:
                    ModalHelper modalHelper = ModalHelper.INSTANCE;
                    Context requireContext = fragment.requireContext();
                    Intrinsics.checkExpressionValueIsNotNull(requireContext, "requireContext()");

                    modalHelper.createModal(
                            requireContext,
                            ModalHelper.MODAL.RECONNECT,
                            null,
                            fragment.reconnectAction(modalEvent),
                            fragment.refreshAction(),
                            null);
                    break;

                // For ordinal 16, only the refresh action is supplied, in the last slot. Any other
                // ordinal shows no modal.
                case 16:
                    ModalHelper modalHelper2 = ModalHelper.INSTANCE;
                    Context requireContext2 = fragment.requireContext();
                    Intrinsics.checkExpressionValueIsNotNull(requireContext2, "requireContext()");
                    modalHelper2.createModal(requireContext2,
                            ModalHelper.MODAL.PROTOCOL_CONFLICT_PROTOCOL_NOT_SUPPORTED, null, null, null,
                            fragment.refreshAction());
                    break;
            }
            // This runs for every non-null event, including types that show no modal, so those are
            // cleared too. An unset viewModel throws instead of clearing.
            ProtocolViewModel protocolViewModel = fragment.viewModel;
            if (protocolViewModel != null) {
                protocolViewModel.modalEvents.postValue(null);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
        }
    }
}
