package app.vpn.tunnel2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.vpn.comm.DnsFilter;
import app.vpn.dns.ChannelErrorHandler;
import app.vpn.marker.Marker;
import app.vpn.tunnel2.backend.BackendApi;
import app.vpn.tunnel2.model.TunnelConfig;
import app.vpn.tunnel2.store.TunnelStore;
import app.vpn.tunnel2.util.TunnelExecutor;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.model.TunnelManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import java9.util.concurrent.CompletableFuture;

import v.a.b.b.g.m;

/**
 * As a ChannelErrorHandler, it reports a closed channel as a content-blocker pipe error.
 */
public final class WireGuardManager implements ChannelErrorHandler {
    /**
     * Points at the most recently constructed manager; the weak reference does not keep that
     * manager alive.
     */
    public static WeakReference<WireGuardManager> instance;
    public static final Companion Companion = new Companion(null);

    static final String VIRTUAL_INTERFACE_ERROR_MESSAGE = "Tunnel not created";

    public final CompletableFuture<BackendApi> backendFuture;

    public BackendApi backend;

    public final Context context;

    public final VpnControllerEventListener eventListener;

    public final VyprPreferences preferences;

    public Timer timer;

    public TunnelExecutor tunnelExecutor;

    public TunnelManager tunnelManager;

    /**
     * A null argument is reported by name through g.f, and throw null then raises
     * NullPointerException before any field is set.
     */
    public WireGuardManager(Context context, VyprPreferences vyprPreferences, VpnControllerEventListener vpnControllerEventListener, DnsFilter dnsFilter, Marker wireGuardLogger) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(null, "context");
            throw null;
        }
        if (vyprPreferences == null) {
            Intrinsics.checkNotNullParameter(null, "sharedPreferences");
            throw null;
        }
        if (vpnControllerEventListener == null) {
            Intrinsics.checkNotNullParameter(null, "eventListener");
            throw null;
        }
        if (dnsFilter == null) {
            Intrinsics.checkNotNullParameter(null, "blacklistOperator");
            throw null;
        }
        if (wireGuardLogger == null) {
            Intrinsics.checkNotNullParameter(null, "wireGuardLogger");
            throw null;
        }
        this.context = context;
        this.preferences = vyprPreferences;
        this.eventListener = vpnControllerEventListener;
        this.backendFuture = new CompletableFuture<>();
        // instance is published before the executor and tunnel manager are assigned.
        instance = new WeakReference<>(this);
        // TunnelExecutor gets a scheduled pool of 5 threads and a Handler on the main looper.
        this.tunnelExecutor = new TunnelExecutor(new ScheduledThreadPoolExecutor(5), new Handler(Looper.getMainLooper()));
        this.tunnelManager = new TunnelManager(new TunnelStore(), this);
        TunnelManager manager = this.tunnelManager;
        // passes both results to manager.v once both stages have completed
        a0.a.z.a firstStage = manager.c.b.supplyAsync(manager.b::d);
        a0.a.z.a secondStage = manager.c.b.supplyAsync(manager::k);
        a0.a.a0.b onBothLoaded = (a0.a.a0.b<Set, Set>) manager::v;
        CompletableFuture firstFuture = (CompletableFuture) firstStage;
        CompletableFuture secondFuture = (CompletableFuture) secondStage;
        CompletableFuture bothFuture = new CompletableFuture<>();
        // If both stages already hold results, bothFuture receives them now; otherwise a BiAccept
        // on firstFuture waits for both.
        Object firstResult = firstFuture.e;
        Object secondResult;
        if (firstResult != null && (secondResult = secondFuture.e) != null) {
            bothFuture.i(firstResult, secondResult, onBothLoaded, null);
        } else {
            firstFuture.j(secondFuture, new CompletableFuture.BiAccept<>(null, bothFuture, firstFuture, secondFuture, onBothLoaded));
        }
        // The GoBackend is built on the executor rather than the calling thread, and its result
        // then completes backendFuture.
        a0.a.z.a backendStage = this.tunnelExecutor.supplyAsync(new TunnelExecutor.Supplier() {
            @Override
            public Object get() {
                return WireGuardManager.this.getBackend();
            }
        });
        a0.a.a0.f completeBackend = new a0.a.a0.f() {
            @Override
            public void accept(Object o) {
                BackendApi backendApi = (BackendApi) o;
                CompletableFuture<BackendApi> future = WireGuardManager.this.backendFuture;
                future.t(backendApi);
                future.A();
            }

            @Override
            public a0.a.a0.f i(a0.a.a0.f f1) {
                return a0.a.a0.e.a(this, f1);
            }
        };
        ((CompletableFuture) backendStage).E(completeBackend);
    }

    /**
     * Creates at most one GoBackend per manager; locking on backendFuture keeps two concurrent
     * callers from each building one.
     */
    public final BackendApi getBackend() {
        BackendApi backendApi;
        synchronized (this.backendFuture) {
            if (this.backend == null) {
                this.backend = new GoBackend(this.context);
            }
            backendApi = this.backend;
            if (backendApi == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        return backendApi;
    }

    @Override
    public void onChannelClosed() {
        // Sends VPN_CB_PIPE_ERROR with the message as the only event argument.
        VpnControllerEventListener vpnControllerEventListener = this.eventListener;
        VpnControllerEventListener.VpnEvent vpnEvent = VpnControllerEventListener.VpnEvent.VPN_CB_PIPE_ERROR;
        Object[] objArr = new Object[1];
        String str = "Error in Content Blocker pipe";
        objArr[0] = str;
        vpnControllerEventListener.onEvent(vpnEvent, objArr, new DebugMessage(DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD, "Error in Content Blocker Pipe", "OpenVpnManager", "", ""));
    }

    /**
     * Checks start 6000 ms after this call and repeat every 6000 ms; locking the manager orders
     * concurrent writes to timer.
     */
    public static final void startListeningConnectionState(WireGuardManager wireGuardManager, TunnelConfig tunnelConfig) {
        synchronized (wireGuardManager) {
            Object[] objArr = new Object[0];
            timber.log.Timber.d("WireGuard startListeningConnectionState", objArr);
            Timer createTimer = m.n3(wireGuardManager.getClass().getSimpleName(), false);
            createTimer.schedule(new ConnectionStateCheckTask(wireGuardManager, tunnelConfig), 6000L, 6000L);
            wireGuardManager.timer = createTimer;
        }
    }

    /**
     * Has no members; the constructor taking c0.h.b.e ignores its argument.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(c0.h.b.e defaultConstructorMarker) {
            this();
        }
    }

    static {
        String str;
        String[] strArr = Build.SUPPORTED_ABIS;
        Intrinsics.checkExpressionValueIsNotNull(strArr, "Build.SUPPORTED_ABIS");
        // Falls back to "unknown ABI" when the device reports no supported ABIs.
        if (!(strArr.length != 0)) {
            str = "unknown ABI";
        } else {
            String str2 = Build.SUPPORTED_ABIS[0];
            Intrinsics.checkExpressionValueIsNotNull(str2, "Build.SUPPORTED_ABIS[0]");
            str = str2;
        }
        String str3 = "WireGuard (Android %d; %s; %s %s; %s)";
        // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale.
        Locale locale = Locale.ENGLISH;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.ENGLISH");
        Object[] objArr = {Integer.valueOf(Build.VERSION.SDK_INT), str, Build.BOARD, Build.MANUFACTURER, Build.MODEL, Build.FINGERPRINT};
        String format = String.format(locale, str3, Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(locale, format, *args)");
    }
}
