package app.ui.protocol;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import d0.a.a.c.f;

import java.util.Collection;

import kotlinx.coroutines.CoroutineExceptionHandler;

import w.q.q;

public final class ProtocolViewModel extends w.q.a {
    public final VyprPreferences preferences;
    public final AccountManager accountManager;
    public final ServersRepository serversRepository;
    public final CoroutineExceptionHandler exceptionHandler;
    public final d0.a.a.c.c protocolListener;

    public ProtocolViewModel(Application application, VyprPreferences vyprPreferences,
                             AccountManager accountManager, ServersRepository serversRepository,
                             CoroutineExceptionHandler coroutineExceptionHandler) {
        super(application);
        if (application == null) {
            Intrinsics.checkNotNullParameter(null, "application");
            throw null;
        }
        if (vyprPreferences == null) {
            Intrinsics.checkNotNullParameter(null, "vyprPreferences");
            throw null;
        }
        if (accountManager == null) {
            Intrinsics.checkNotNullParameter(null, "accountManager");
            throw null;
        }
        if (serversRepository == null) {
            Intrinsics.checkNotNullParameter(null, "serversRepository");
            throw null;
        }
        if (coroutineExceptionHandler == null) {
            Intrinsics.checkNotNullParameter(null, "baseCoroutineErrorHandler");
            throw null;
        }
        this.preferences = vyprPreferences;
        this.accountManager = accountManager;
        this.serversRepository = serversRepository;
        this.exceptionHandler = coroutineExceptionHandler;

        // Both streams are created before the listener, since the listener posts to
        // protocolEvents.
        this.modalEvents = new q();
        this.protocolEvents = new q();
        // A null collection does nothing, and changes to keys other than PROTOCOL are skipped.
        this.protocolListener = new d0.a.a.c.c() {
            @Override
            public final void a(Collection<f> proChanges) {
                if (proChanges != null) {
                    for (f it : proChanges) {
                        if (Intrinsics.areEqual(it.b, VyprPreferences.Key.PROTOCOL.keyName)) {
                            String value = it.f;
                            if (value != null) {
                                Integer val = c0.l.f.r(value);
                            }
                            // One event is posted for each matching change, whatever its value,
                            // including null.
                            protocolEvents.postValue(kotlin.Unit.INSTANCE);
                        }
                    }
                }
            }
        };
    }

    /**
     * Reads preferences on each call, so it reflects the latest stored protocol.
     */
    public final int getSelectedProtocol() { return this.preferences.getProtocolType(); }

    public final q<ModalHelper.ModalEvent> modalEvents;

    public final q<kotlin.Unit> protocolEvents;
}
