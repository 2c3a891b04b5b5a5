package app.ui.protocol;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.common.modals.ModalHelper;
import com.rallerex.vyprvpn.apr.ui.protocol.ProtocolFragment;
import com.rallerex.vyprvpn.apr.ui.protocol.ProtocolFragment$subscribe$1$1;
import com.rallerex.vyprvpn.apr.ui.protocol.ProtocolFragment$subscribe$1$2;
import com.rallerex.vyprvpn.apr.ui.protocol.ProtocolFragment$subscribe$1$3;

import w.q.r;

public final class ProtocolModalObserver<T> implements r {
    public final ProtocolFragment fragment;

    public ProtocolModalObserver(ProtocolFragment fragment) { this.fragment = fragment; }

    @Override
    public void onChanged(Object o) {
        ModalHelper.ModalEvent modalEvent = (ModalHelper.ModalEvent) o;
        // Null events are ignored. The reset below depends on this, since it posts null back
        // through this observer.
        if (modalEvent != null) {
            // Cases are ordinals of the event type
            switch (modalEvent.type.ordinal()) {
                // These cases depend on the declaration order of the event type's constants: 0
                // opens the reconnect modal, 16 the protocol-not-supported modal.
                case 0:
                    ModalHelper modalHelper = ModalHelper.INSTANCE;
                    Context requireContext = fragment.requireContext();
                    Intrinsics.checkExpressionValueIsNotNull(requireContext, "requireContext()");

                    ModalHelper.createModal$default(modalHelper,
                            requireContext,
                            ModalHelper.MODAL.RECONNECT,
                            null,
                            new ProtocolFragment$subscribe$1$2(this, modalEvent),
                            new ProtocolFragment$subscribe$1$3(fragment),
                            null, 36);
                    break;

                // Every other ordinal opens no modal but still falls through to the reset.
                case 16:
                    ModalHelper modalHelper2 = ModalHelper.INSTANCE;
                    Context requireContext2 = fragment.requireContext();
                    Intrinsics.checkExpressionValueIsNotNull(requireContext2, "requireContext()");
                    ModalHelper.createModal$default(modalHelper2, requireContext2,
                            ModalHelper.MODAL.PROTOCOL_CONFLICT_PROTOCOL_NOT_SUPPORTED, null, null, null,
                            new ProtocolFragment$subscribe$1$1(fragment), 28);
                    break;
            }
            // Every non-null event, handled or not, is cleared, so a later delivery sees null and
            // opens nothing again.
            ProtocolViewModel protocolViewModel = fragment.viewModel;
            if (protocolViewModel != null) {
                protocolViewModel.modalEvents.postValue(null);
            } else {
                // A null viewModel here reaches throw null.
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
        }
    }
}
