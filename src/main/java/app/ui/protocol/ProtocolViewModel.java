/*
 * Backs the protocol screen. It exposes the selected protocol from VyprPreferences and two
 * LiveData streams: one for modal events and one for protocol-change signals. A Tray preference
 * listener scans each batch of changes and posts a Unit to protocolEvents whenever the protocol
 * key is in the batch. Observers such as ProtocolChangeObserver therefore learn only that the
 * protocol changed, not its new value.
 */
package app.ui.protocol;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener;
import net.grandcentrix.tray.core.TrayItem;

import java.util.Collection;

import kotlinx.coroutines.CoroutineExceptionHandler;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public final class ProtocolViewModel extends AndroidViewModel {
    public final VyprPreferences preferences;
    public final AccountManager accountManager;
    public final ServersRepository serversRepository;
    public final CoroutineExceptionHandler exceptionHandler;
    public final OnTrayPreferenceChangeListener protocolListener;

    /**
     * All five arguments must be non-null, or the Kotlin check throws before any field is
     * assigned.
     */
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

        // The LiveData fields are created before the listener, which captures protocolEvents.
        this.modalEvents = new MutableLiveData<>();
        this.protocolEvents = new MutableLiveData<>();
        this.protocolListener = new OnTrayPreferenceChangeListener() {
            @Override
            public final void onTrayPreferenceChanged(Collection<TrayItem> proChanges) {
                // A null batch is ignored entirely.
                if (proChanges != null) {
                    for (TrayItem it : proChanges) {
                        // One Unit is posted for each matching item, so a batch holding the
                        // protocol key twice posts twice. Because postValue is used, this can run
                        // off the main thread, and several posts made before delivery may collapse
                        // into a single update.
                        if (Intrinsics.areEqual(it.key(), VyprPreferences.Key.PROTOCOL.keyName)) {
                            String value = it.value();
                            if (value != null) {
                                Integer val = kotlin.text.StringsKt.toIntOrNull(value);
                            }
                            protocolEvents.postValue(kotlin.Unit.INSTANCE);
                        }
                    }
                }
            }
        };
    }

    /**
     * Reads the protocol from preferences on every call rather than caching it, so the result
     * always follows the stored value.
     */
    public final int getSelectedProtocol() { return this.preferences.getProtocolType(); }

    /**
     * ProtocolModalObserver resets this to null after each event it handles.
     */
    public final MutableLiveData<ModalHelper.ModalEvent> modalEvents;

    /**
     * Carries no data; each Unit means the protocol preference changed.
     */
    public final MutableLiveData<kotlin.Unit> protocolEvents;
}
