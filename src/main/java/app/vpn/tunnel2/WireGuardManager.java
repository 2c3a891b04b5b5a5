/*
 * Sets up and drives the WireGuard backend for the VPN controller. The constructor checks its
 * arguments, stores itself in a static weak reference and builds a tunnel executor over five
 * pooled threads and the main looper. It then creates a TunnelManager whose saved configs and
 * running tunnel names are loaded in the background and passed to restoreState. The backend is
 * also built in the background through getBackend, which creates it once under a lock, and the
 * result completes backendFuture. startListeningConnectionState adds a timer that runs
 * ConnectionStateCheckTask. Events go out through eventListener, which ConnectionCallback and
 * StatisticsHandler also use.
 */
package app.vpn.tunnel2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.vpn.comm.DnsFilter;
import app.vpn.dns.ChannelErrorHandler;
import app.vpn.marker.Marker;
import com.wireguard.android.backend.Backend;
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

import java9.util.concurrent.CompletionStage;
import java9.util.function.BiConsumer;
import java9.util.function.Consumer;

public final class WireGuardManager implements ChannelErrorHandler {
    /**
     * Replaced on each construction; because it is weak, it does not keep the manager alive.
     */
    public static WeakReference<WireGuardManager> instance;
    public static final Companion Companion = new Companion(null);

    static final String VIRTUAL_INTERFACE_ERROR_MESSAGE = "Tunnel not created";

    /**
     * Completed by the constructor's background step with the backend from getBackend; its monitor
     * also guards backend.
     */
    public final CompletableFuture<Backend> backendFuture;

    /**
     * Created on the first getBackend call and reused afterwards.
     */
    public Backend backend;

    public final Context context;

    public final VpnControllerEventListener eventListener;

    public final VyprPreferences preferences;

    /**
     * Holds the last timer started by startListeningConnectionState.
     */
    public Timer timer;

    public TunnelExecutor tunnelExecutor;

    public TunnelManager tunnelManager;

    /**
     * A null argument is reported by name through Intrinsics.checkNotNullParameter, and throw
     * null then raises NullPointerException before any field is set.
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
        // Published before the executor and tunnel manager exist, so a reader of instance can see
        // a manager that is still being built.
        instance = new WeakReference<>(this);
        // Assigned before tunnelManager and before the background backend step, which submits to
        // this executor.
        this.tunnelExecutor = new TunnelExecutor(new ScheduledThreadPoolExecutor(5), new Handler(Looper.getMainLooper()));
        this.tunnelManager = new TunnelManager(new TunnelStore(), this);
        TunnelManager manager = this.tunnelManager;
        // passes both results to manager.restoreState once both stages have completed
        CompletionStage firstStage = manager.backend.tunnelExecutor.supplyAsync(manager.configStore::enumerate);
        CompletionStage secondStage = manager.backend.tunnelExecutor.supplyAsync(manager::getRunningNames);
        // restoreState takes the enumerated configs first and the running names second, matching
        // the stage order.
        BiConsumer onBothLoaded = (BiConsumer<Set, Set>) manager::restoreState;
        CompletableFuture firstFuture = (CompletableFuture) firstStage;
        CompletableFuture secondFuture = (CompletableFuture) secondStage;
        // If either loading stage fails, bothFuture completes exceptionally and restoreState is
        // not called.
        CompletableFuture bothFuture = firstFuture.thenAcceptBoth(secondFuture, onBothLoaded);
        // If both stages already hold results, bothFuture receives them now; otherwise a BiAccept
        // on firstFuture waits for both.
        // The GoBackend is built on the executor rather than the calling thread, and its result
        // then completes backendFuture.
        CompletionStage backendStage = this.tunnelExecutor.supplyAsync(new TunnelExecutor.Supplier() {
            @Override
            public Object get() {
                return WireGuardManager.this.getBackend();
            }
        });
        // Runs only when backendStage completes normally; backendFuture.complete takes effect the
        // first time only.
        Consumer completeBackend = new Consumer() {
            @Override
            public void accept(Object o) {
                Backend backendApi = (Backend) o;
                CompletableFuture<Backend> future = WireGuardManager.this.backendFuture;
                future.complete(backendApi);
            }

            @Override
            public Consumer andThen(Consumer f1) {
                return Consumer.super.andThen(f1);
            }
        };
        ((CompletableFuture) backendStage).thenAccept(completeBackend);
    }

    public final Backend getBackend() {
        Backend backendApi;
        // The lock makes concurrent callers, including the background step, share one backend
        // instead of each creating one.
        synchronized (this.backendFuture) {
            if (this.backend == null) {
                try {
                // Any other exception leaves backend null and propagates, so a later call tries
                // again.
                this.backend = new GoBackend(this.context);
                } catch (RuntimeException e) {
                    // No wg-go library on this host (the loader wraps the link error): the stand-in
                    // keeps the tunnels instead.
                    if (!(e.getCause() instanceof UnsatisfiedLinkError)) throw e;
                    this.backend = new com.wireguard.android.backend.GoBackendStandIn(this.context);
                }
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
        // Reports a closed channel as VPN_CB_PIPE_ERROR, with the text in both the event arguments
        // and the debug message.
        this.eventListener.onEvent(VpnControllerEventListener.VpnEvent.VPN_CB_PIPE_ERROR, new Object[]{"Error in Content Blocker pipe"}, new DebugMessage(DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD, "Error in Content Blocker Pipe", "OpenVpnManager", "", ""));
    }

    public static final void startListeningConnectionState(WireGuardManager wireGuardManager, TunnelConfig tunnelConfig) {
        // Locking the manager serializes concurrent starts; each call makes a new non-daemon timer
        // and overwrites timer with it.
        synchronized (wireGuardManager) {
            timber.log.Timber.d("WireGuard startListeningConnectionState");
            Timer createTimer = new Timer(wireGuardManager.getClass().getSimpleName(), false);
            // Fixed-delay schedule: the first check runs 6 seconds after the call, and each later
            // one 6 seconds after the previous run started.
            createTimer.schedule(new ConnectionStateCheckTask(wireGuardManager, tunnelConfig), 6000L, 6000L);
            wireGuardManager.timer = createTimer;
        }
    }

    /**
     * Has no members; the constructor taking a DefaultConstructorMarker ignores its argument.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        // abi is the first entry of Build.SUPPORTED_ABIS, the device's preferred one, or "unknown
        // ABI" when the array is empty.
        String abi;
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        Intrinsics.checkExpressionValueIsNotNull(supportedAbis, "Build.SUPPORTED_ABIS");
        if (!(supportedAbis.length != 0)) {
            abi = "unknown ABI";
        } else {
            String firstAbi = Build.SUPPORTED_ABIS[0];
            Intrinsics.checkExpressionValueIsNotNull(firstAbi, "Build.SUPPORTED_ABIS[0]");
            abi = firstAbi;
        }
        Locale locale = Locale.ENGLISH;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.ENGLISH");
        // The format prints the SDK level as a number, then the ABI, board, manufacturer with
        // model, and the build fingerprint.
        Object[] formatArgs = {Integer.valueOf(Build.VERSION.SDK_INT), abi, Build.BOARD, Build.MANUFACTURER, Build.MODEL, Build.FINGERPRINT};
        String format = String.format(locale, "WireGuard (Android %d; %s; %s %s; %s)", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(locale, format, *args)");
    }
}
