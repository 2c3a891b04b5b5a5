/*
 * Drives one VPN session from the app side. The constructor binds the OpenVPN and local VPN
 * services, and their connection callbacks fill in the operator fields, wake threads blocked in
 * waitForLocalService, and give each service a Messenger whose handler turns system-screen revoke
 * and disconnect messages into controller events. Every event goes through notifyListeners, which
 * updates the shared revoked and reconnect state before passing the event to the listeners held by
 * the owning Vpn4xControllerImpl. installDaemons extracts the native binaries into the code cache,
 * and writeCommand talks to the daemon over the CommOperator channel. stop and resetState tear a
 * session down: they signal the daemon, close the service's pumps and tun interface, halt the
 * proxy and clear the saved connection fields.
 */
package app.vpn.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.rallerex.vypervpn.vpncontroller.control.Vpn4xControllerImpl;
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vypervpn.vpncontroller.localvpn.LocalVpnServiceOperator;
import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnServiceOperator;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import timber.log.Timber;

import app.vpn.comm.CommOperator;
import app.vpn.comm.ConfigWriter;
import app.vpn.comm.DnsFilter;
import app.vpn.comm.VpnBinaryLauncher;
import app.vpn.config.VpnConfig;
import app.vpn.dns.ChannelErrorHandler;
import app.vpn.tunnel.ObfuscatedTunnel;
import openvpn.log.LogBuffer;
import openvpn.log.OpenVpnLogListener;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import app.common.extensions.AppExtensionsKt;

/**
 * Core VPN controller class.
 */
public class VpnController implements ChannelErrorHandler {
    public VpnConfig vpnConfig;
    public CommOperator channel;
    public VpnBinaryLauncher daemonInstaller;
    public ConfigWriter configWriter;
    public Context context;
    public Vpn4xControllerImpl vpnController;
    /**
     * Starts true so a fresh controller counts as stopped; stop sets it under the object's lock,
     * while getStopped and setStopped use no lock.
     */
    public boolean stopped = true;
    public String serverAddress;
    public String serverPort;
    public String protocol;
    public String cipher;
    /**
     * Default MTU, which resetState restores after every session.
     */
    public int mtu = 1500;
    public Thread thread;
    public ObfuscatedTunnel.CloseListener closeListener;
    public ObfuscatedTunnel proxyServer;
    /**
     * Routes are kept as string arrays; resetState clears these four lists together.
     */
    public List<String[]> ipv4Routes = new ArrayList<>();
    public List<String[]> ipv6Routes = new ArrayList<>();
    public List<String> allowedApps = new ArrayList<>();
    public List<String> dnsServers = new ArrayList<>();
    /**
     * Consumed by notifyListeners: while it is above one, each event of ordinal 19 or 20 lowers it
     * by one instead of being delivered.
     */
    public int reconnectCount = 0;

    public String statusMessage = "";
    public boolean revoked = false;
    public VpnServiceOperator vpnServiceOperator;
    public LocalVpnServiceOperator localVpnServiceOperator;
    public LogBuffer logBuffer;
    public OpenVpnLogListener logListener;
    public VpnNotificationData notification;
    public ConnectionInfo2 listener;
    /**
     * Volatile so a write from one thread is seen by others without a lock; stop, onProxyStopped
     * and setProxyRunning all write it.
     */
    public volatile boolean proxyRunning = false;
    public String lastMessage = null;
    public DnsFilter processConfig;

    /**
     * Messenger for communicating with service.
     */
    public final Messenger serviceMessenger = new Messenger(new ServiceMessageHandler());
    /**
     * Assigned to the local VPN service operator once bound, so that service's messages reach
     * LocalMessageHandler.
     */
    public final Messenger localMessenger = new Messenger(new LocalMessageHandler());

    /**
     * Handler of incoming messages from service.
     */
    public class ServiceMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what values 1 and 2 are mapped to events; any other value falls through to the
            // default Handler behaviour.
            switch (msg.what) {
                case 1:
                    notifyListeners(VpnControllerEventListener.VpnEvent.VPN_REVOKE_FROM_SYSTEMSCREEN, null,
                            null);
                    break;
                case 2:
                    notifyListeners(VpnControllerEventListener.VpnEvent.ERR_DISCONNECT_FROM_SYSTEMSCREEN, null,
                            null);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public class LocalMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Same mapping as the service handler, but to the local VPN variants of the revoke and
            // disconnect events.
            switch (msg.what) {
                case 1:
                    notifyListeners(VpnControllerEventListener.VpnEvent.LOCALVPN_REVOKE_FROM_SYSTEMSCREEN, null,
                            null);
                    break;
                case 2:
                    notifyListeners(VpnControllerEventListener.VpnEvent.LOCALVPN_DISCONNECT_FROM_SYSTEMSCREEN, null,
                            null);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public ServiceConnection vpnServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Timber.d("APPFREEZE: initializing mvpnservice");
            // The binder carries a reference to the operator; it is stored before notifyAll, so a
            // thread woken from waiting on this controller sees it set.
            vpnServiceOperator = (VpnServiceOperator) ((VpnServiceOperator.OperatorBinder)service).operatorRef.get();

            // notifyAll must be called while holding this controller's monitor, the same one
            // waiters block on, or it throws IllegalMonitorStateException.
            synchronized (VpnController.this) {
                Timber.d("APPFREEZE: notifying");
                VpnController.this.notifyAll();
            }

            // Only after this assignment do the service's messages reach ServiceMessageHandler.
            vpnServiceOperator.messenger = serviceMessenger;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This callback and the two below only log; vpnServiceOperator keeps its last value.
            Timber.d("APPFREEZE: service disconnected");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Timber.d("APPFREEZE: binding denied");
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Timber.d("APPFREEZE: null binding");
        }
    };

    public ServiceConnection localServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Stored before notifyAll so the loop in waitForLocalService, which waits while this
            // field is null, can exit.
            localVpnServiceOperator = ((LocalVpnServiceOperator.VpnServiceBinder) iBinder).operatorRef.get();

            Timber.d("APPFREEZE: mLocalVpnServiceOperator = %s", localVpnServiceOperator.toString());

            synchronized (VpnController.this) {
                VpnController.this.notifyAll();
            }

            localVpnServiceOperator.messenger = localMessenger;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Timber.d("APPFREEZE: onServiceDisconnected");
        }
    };


    /**
     * Interface used to get VPN Info
     */
    public interface ConnectionInfo2 {
        String getSessionName();

        String getKillSwitchSessionName();

        String getContentBlockerSessionName();
    }

    /**
     * Creates the config writer, binary launcher and comm channel with this controller as their
     * owner, then binds both services; bindService returns before the connection callbacks run, so
     * both operator fields stay null until then.
     */
    public VpnController(Context context, Vpn4xControllerImpl vpnController,
                         DnsFilter processConfig, ConnectionInfo2 listener, OpenVpnLogListener stateHolder, VpnConfig vpnConfig) {
        logBuffer = new LogBuffer();
        this.context = context;
        this.vpnController = vpnController;
        this.listener = listener;
        this.logListener = stateHolder;
        this.vpnConfig = vpnConfig;
        configWriter = new ConfigWriter(this);
        daemonInstaller = new VpnBinaryLauncher(this);
        channel = new CommOperator(this);
        this.processConfig = processConfig;

        Timber.d("APPFREEZE: Binding mLocalVpnService with context %s", context.toString());
        // bind to both VPN services
        Intent intent = new Intent(context, VpnServiceOperator.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        context.bindService(intent, vpnServiceConnection, Context.BIND_AUTO_CREATE);

        Intent localIntent = new Intent(context, LocalVpnServiceOperator.class);
        context.bindService(localIntent, localServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Checks if a network interface whose name contains "tun" exists and is up.
     */
    static public boolean isTunnelUp() {
        List<NetworkInterface> ifaces;
        NetworkInterface tunIface = null;

        try {
            ifaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            // Only the first interface whose name contains "tun" is checked; if listing throws, no
            // name matches, or isUp throws, the result is false.
            for (NetworkInterface iface : ifaces) {
                if (iface.getDisplayName().contains("tun")) {
                    tunIface = iface;
                    break;
                }
            }
        } catch (SocketException e) {
            Timber.w("Socket exception: %s", e.toString());
            return false;
        } catch (Exception e) {
            Timber.w("GeneralException: %s", e.toString());
            return false;
        }

        if (tunIface == null) {
            return false;
        }

        try {
            return tunIface.isUp();
        } catch (SocketException e) {
            return false;
        }
    }

    @Override
    public void onChannelClosed() {
        // A closed channel is reported as a content-blocker pipe error, together with a debug
        // message describing the failure.
        notifyListeners(VpnControllerEventListener.VpnEvent.VPN_CB_PIPE_ERROR, new Object[]{"Error in Content Blocker pipe"}, new DebugMessage(DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD, "Error in Content Blocker Pipe", "OpenVpnManager", "", ""));
    }

    /**
     * Writes a command to the daemon's channel and flushes it.
     *
     * @param command the command text
     */
    public void writeCommand(String command) throws IOException {
        // An IOException from write or flush reaches the caller; flushing sends the command out at
        // once instead of leaving it buffered.
        CommOperator channel = this.channel;
        channel.writer.write(command);
        channel.writer.flush();
    }

    /**
     * Updates the controller state for the event and forwards it to all listeners.
     * Reconnect events are swallowed while the reconnect count is above one.
     */
    public void notifyListeners(VpnControllerEventListener.VpnEvent event, Object[] msg, DebugMessage debugMessage) {
        // the state changes are keyed on the event's position in VpnEvent
        switch (event.ordinal()) {
            // Ordinal 2 marks the session revoked, and 15 and 16 reset all session state; in these
            // cases the event is still forwarded afterwards.
            case 2:
                revoked = true;
                break;
            case 15:
            case 16:
                resetState();
                break;
            case 19:
            case 20:
                // With reconnectCount 3, the first such event lowers it to 2 and is dropped, and
                // the second lowers it to 1 and is dropped; the third finds 1, is delivered, and
                // leaves the count at 1.
                if (reconnectCount > 1) {
                    reconnectCount -= 1;
                    return;
                }
                break;
        }

        // The listener list belongs to the Vpn4xControllerImpl passed to the constructor; each
        // listener gets the same arguments, which may be null.
        for (VpnControllerEventListener eventListener : vpnController.listeners) {
            eventListener.onEvent(event, msg, debugMessage);
        }
    }

    /**
     * Shuts down the VPN connection and stops the proxy.
     */
    public void stop() {
        // Set under the lock so code synchronized on this controller sees the flag.
        synchronized (this) {
            stopped = true;
        }

        // A non-null notification marks a live session; resetState sets it back to null, so a
        // second stop skips this block.
        if (notification != null) {
            Timber.d("getConnection is not null");

            resetState();

            // wait until the tun interface has gone down
            while (isTunnelUp()) {
                // Polls every 10 ms and blocks the caller until isTunnelUp reports no tun
                // interface up.
                AppExtensionsKt.sleep(10L);
            }
        }

        // Listeners hear of the disconnect whether or not a session was live.
        this.notifyListeners(VpnControllerEventListener.VpnEvent.OK_STATE_DISCONNECTED, null, null);

        if (proxyServer != null) {
            Timber.d("StopProxy");
            // Clearing running and waking the selector lets a proxy thread blocked in select
            // return and see the flag.
            proxyServer.running = false;
            Selector selector = proxyServer.selector;
            if (selector != null) {
                selector.wakeup();
            }
        }
        proxyRunning = false;
    }

    public void onProxyStopped() {
        // Lets the proxy report its own end, so isProxyRunning turns false without a stop call.
        Timber.d("Proxy stopped event");
        proxyRunning = false;
    }

    /**
     * Stops the connection and disconnects the VPN service from the context
     */
    @Override
    public void finalize() throws Throwable {
        // Stops first, while both services are still bound, then unbinds the two connections
        // registered in the constructor.
        stop();
        context.unbindService(vpnServiceConnection);
        context.unbindService(localServiceConnection);
        super.finalize();
    }

    /**
     * Resets state during times of disconnection
     */
    public final void resetState() {
        // drop any pending tasks of the channel threads
        synchronized (channel.stdoutThread) {
            // Each pending task is cleared while holding that thread object's monitor.
            channel.stdoutThread.pendingTask = null;
        }
        synchronized (channel.socketThread) {
            channel.socketThread.pendingTask = null;
        }

        // send SIGINT to the daemon, destroy the process if that fails
        if (daemonInstaller.process != null) {
            // The daemon is asked to exit by a command over its own channel; if writing fails for
            // any reason, the process is destroyed instead.
            try {
                CommOperator daemonChannel = daemonInstaller.holder.channel;
                daemonChannel.writer.write("signal SIGINT\n");
                daemonChannel.writer.flush();
            } catch (Exception e) {
                Timber.e(e);
                daemonInstaller.process.destroy();
            }
        }
        // close the VPN service's pumps and tun interface
        VpnServiceOperator operator = vpnServiceOperator;
        // This dereferences vpnServiceOperator, so the service must already be bound. Each pump is
        // stopped by clearing running and closing both streams, and is dropped even if closing
        // throws.
        if (operator.secondaryPump != null) {
            operator.secondaryPump.running = false;
            try {
                operator.secondaryPump.input.close();
                operator.secondaryPump.output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            operator.secondaryPump = null;
        }
        if (operator.primaryPump != null) {
            operator.primaryPump.running = false;
            try {
                operator.primaryPump.input.close();
                operator.primaryPump.output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            operator.primaryPump = null;
        }
        operator.configuration = null;
        operator.session = null;
        try {
            // Once the tun is closed and nulled, isVpnServiceActive returns false; if close
            // throws, the field stays set.
            if (operator.virtualInterface != null) {
                operator.virtualInterface.close();
                operator.virtualInterface = null;
            }
        } catch (IOException e) {
            Timber.e(e);
        }
        // reset all saved state
        statusMessage = "";
        serverAddress = null;
        serverPort = null;
        protocol = null;
        cipher = null;
        mtu = 1500;
        ipv4Routes.clear();
        ipv6Routes.clear();
        allowedApps.clear();
        dnsServers.clear();
        revoked = false;
        reconnectCount = 0;
        logBuffer.buffer = new StringBuffer();
        // With notification null, a later stop no longer resets state or waits for the tun.
        notification = null;
    }

    /**
     * Waits until the local VPN service operator is bound, then hands it this
     * controller and the packet relay.
     *
     * @return false if the wait was interrupted
     */
    public final boolean waitForLocalService() {
        // wait() releases this monitor until a connection callback calls notifyAll; the loop
        // checks again because a wakeup may come from the other service's callback.
        synchronized (this) {
            try {
                Timber.d("APPFREEZE: Checking mLocalVpnService operator for null");
                while (localVpnServiceOperator == null) {
                    Timber.d("APPFREEZE: mLocalVpnService null");
                    wait();
                }
                // An existing controller is kept, but packetHandler is always replaced with this
                // controller's DnsFilter.
                if (localVpnServiceOperator.controller == null) {
                    localVpnServiceOperator.controller = this;
                }
                localVpnServiceOperator.packetHandler = processConfig;
            } catch (InterruptedException e) {
                // The interrupt is not passed on: wait clears the interrupted status when it
                // throws, and nothing is handed to the operator.
                return false;
            }
        }
        return true;
    }

    /**
     * Install daemons for VPN authentication
     *
     * @return if the installation of daemon were successful
     * @throws SSLHandshakeException
     */
    public final boolean installDaemons() throws SSLHandshakeException {
        File nativeLibraryDir;

        nativeLibraryDir = daemonInstaller.getCodeCacheDir();

        // Entry i of libraryNames is extracted to a file named by entry i of fallbackBinaryNames,
        // so fallbackBinaryNames must be at least as long.
        for (int i = 0; i < VpnBinaryLauncher.libraryNames.length; i += 1) {
            File daemon = new File(nativeLibraryDir.getAbsolutePath() + "/" + VpnBinaryLauncher.fallbackBinaryNames[i]);

            if (daemon.exists()) {
                // A copy modified before the launcher's startTime is stale: with startTime 1000,
                // lastModified 900 is deleted and extracted again, while 1000 or later is kept.
                boolean isOnOlderVersion = daemon.lastModified() < daemonInstaller.startTime;

                if (!isOnOlderVersion) {
                    // an up-to-date copy is already in the cache
                    continue;
                }

                // The result of delete is only logged; extraction goes ahead either way.
                boolean success = daemon.delete();
                Timber.d("daemon " + daemon.getName() + " was already in cache, deleted: " + success);
            }

            try {
                // The first extraction that fails or throws returns false at once, so later
                // binaries are not processed.
                if (!daemonInstaller.extractLibrary(context,
                        VpnBinaryLauncher.libraryNames[i],
                        daemon)) {
                    return false;
                }
            } catch (IOException e) {
                Timber.e(e);
                return false;
            }
        }

        File executablePath = new File(nativeLibraryDir.getAbsolutePath() + "/minivpn");

        // Only minivpn is made executable; the setExecutable result is only logged, and the method
        // returns true either way.
        if (!executablePath.canExecute()) {
            executablePath.setExecutable(true);
        }

        Timber.d("executable path is %s, canExecute is %s", executablePath,
                executablePath.canExecute());

        return true;
    }

    // The tun parameters the daemon pushes, kept until the interface is built.
    public String ipv4Address;
    public String ipv4Netmask;
    public String ipv6Address;
    public String ipv6PrefixLength;
    /**
     * resetState leaves these tun fields and searchDomains unchanged.
     */
    public List<String> searchDomains = new ArrayList<>();
    /**
     * The fingerprint of the tun parameters last opened; PERSIST_TUN_ACTION compares against it.
     */
    public String lastTunConfigFingerprint;

    /**
     * Whether the OpenVPN tun interface is open.
     */
    public boolean isVpnServiceActive() {
        // False until the service is bound, and again after resetState closes the tun.
        return vpnServiceOperator != null && vpnServiceOperator.virtualInterface != null;
    }

    // Accessors in the form Vpn4xControllerImpl uses.
    public void setNotification(VpnNotificationData notification) {
        this.notification = notification;
    }

    public boolean isProxyRunning() {
        return proxyRunning;
    }

    public void setProxyRunning(boolean running) {
        proxyRunning = running;
    }

    /**
     * The proxy status accessors read and write closeListener.
     */
    public ObfuscatedTunnel.CloseListener getProxyStatus() {
        return closeListener;
    }

    public void setProxyStatus(ObfuscatedTunnel.CloseListener listener) {
        closeListener = listener;
    }

    /**
     * The worker accessors read and write the thread field.
     */
    public Thread getWorker() {
        return thread;
    }

    public void setWorker(Thread worker) {
        thread = worker;
    }

    /**
     * Read without the lock that stop takes when it sets the flag.
     */
    public boolean getStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
