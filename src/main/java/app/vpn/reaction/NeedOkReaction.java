/*
 * Handles the daemon's NEED-OK requests, which arrive as "Need 'NAME' body". Address, route, DNS
 * and MTU requests only record values on the controller, and OPENTUN later reads all of them to
 * build and establish the virtual interface. After a handled request, react writes "needok 'NAME'
 * ok", except for PERSIST_TUN_ACTION, which answers with a fingerprint comparison. The opened
 * interface may be routed through two relay threads over a socket pair, and the chosen descriptor
 * is handed to the daemon socket. Any exception becomes a communication error event, and no reply
 * is sent.
 */
package app.vpn.reaction;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Patterns;

import app.net.route.IpRoute;
import app.vpn.control.VpnController;
import app.vpn.comm.DnsFilter;
import app.vpn.dns.DnsFilterRelay;
import app.vpn.dns.PassThroughRelay;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnServiceOperator;
import com.rallerex.vyprvpn.Jnilib;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import kotlin.Pair;
import timber.log.Timber;
import util.android.base.common.ext.AppExtensionsKt;

public class NeedOkReaction extends Reaction {

    /**
     * Descriptor that arrives with the message, taken from the factory's pending queue; it is null
     * when the queue was empty, and only PROTECTFD reads it.
     */
    public FileDescriptor fileDescriptor;

    public NeedOkReaction(VpnController daemon, String message, FileDescriptor fileDescriptor) {
        super(daemon, message);
        this.fileDescriptor = fileDescriptor;
    }

    @Override
    public void react() {
        if (message.startsWith("Need")) {
            String needText = message.substring(4).trim();
            String[] split = needText.split("'");
            // With fewer than three pieces there is no quoted name, so the message is dropped
            // without a reply. Text after a third quote is lost, since only piece 2 is read.
            if (split.length > 2) {
                String need = split[1].trim();
                try {
                    String body = split[2].trim();
                    if ("PROTECTFD".equals(need)) {
                        //This socket must be protected from being routed through the VPN
                        if (daemon.notification.mtu != 1) {
                            // This runs only when notification.mtu is not 1; otherwise nothing is
                            // protected, but ok is still sent. The int behind the FileDescriptor
                            // comes from the reflected getInt$ method, and a missing method or a
                            // null descriptor ends in the catch below with no reply.
                            Method getInt = FileDescriptor.class.getDeclaredMethod("getInt$");
                            int fd = (int) getInt.invoke(fileDescriptor);
                            daemon.vpnServiceOperator.protect(fd);
                        }
                    } else if ("IFCONFIG".equals(need)) {
                        //Locally set the interface address, netmask and MTU
                        String[] params = parseParams(body);
                        String ip = params[0];
                        String mask = params[1];
                        int mtu = Integer.parseInt(params[2]);
                        daemon.ipv4Address = ip;
                        daemon.ipv4Netmask = mask;
                        daemon.mtu = mtu;
                    } else if ("IFCONFIG6".equals(need)) {
                        //Locally set the IPv6 interface address
                        String[] params = parseParams(body);
                        // The prefix length is kept as text, for example "64", and is parsed only
                        // when the interface is built.
                        String ip = params[0];
                        String mask = params[1];

                        daemon.ipv6Address = ip;
                        daemon.ipv6PrefixLength = mask;
                    } else if ("ROUTE".equals(need)) {
                        //Store the route for the virtual interface
                        addRoutes(body);
                    } else if ("ROUTE6".equals(need)) {
                        //Store the route for the virtual interface
                        String[] ipSplit = body.split("/");
                        // The body is split directly, not through parseParams: "fd00::/64" gives
                        // ip "fd00::" and mask "64", and a body with no slash throws.
                        String ip = ipSplit[0];
                        String mask = ipSplit[1];

                        daemon.ipv6Routes.add(new String[]{ip, mask});
                    } else if ("DNSSERVER".equals(need)) {
                        String dnsServer = parseParams(body)[0];
                        daemon.dnsServers.add(dnsServer);
                    } else if ("DNSDOMAIN".equals(need)) {
                        daemon.searchDomains.add(body);
                    } else if ("OPENTUN".equals(need)) {
                        // If opening fails, it reports its own failure event but still returns
                        // normally, so ok is sent anyway.
                        openTunInterface(body);
                    } else if ("PERSIST_TUN_ACTION".equals(need)) {
                        //If tun params have changed, then the connection needs to restart
                        sendTunFingerprint();
                        // Returning here skips the generic ok, because sendTunFingerprint writes
                        // its own needok reply.
                        return;
                    } else {
                        //unrecognized need
                        Timber.d("Unrecognized Need: %s", needText);
                        // Unknown requests get no reply at all.
                        return;
                    }

                    String response = "needok '" + need + "' ok\n";
                    daemon.writeCommand(response);
                } catch (Exception ex) {
                    Timber.e(ex);
                    Object[] eventArgs = {"caught exception while reacting to daemon message", message};
                    DebugMessage debugMessage = new DebugMessage(
                            DebugMessage.Message.OPENVPN_CONNECTION_ERROR,
                            "Error while reacting need ok",
                            "ReactionNeedOk",
                            ex.toString(),
                            ex.getMessage() != null ? ex.getMessage() : "");
                    daemon.notifyListeners(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                            eventArgs,
                            debugMessage);
                }
            }
        }
    }

    /**
     * A body without a colon throws ArrayIndexOutOfBoundsException. Splitting on single spaces
     * turns a double space into an empty parameter, which shifts the later indexes.
     */
    public final String[] parseParams(String body) {
        // All the text after the first colon is used, so values may contain colons. "x:a b c"
        // gives ["a", "b", "c"].
        String paramStr = body.split(":", 2)[1];
        String[] paramSplit = paramStr.split(" ");
        return paramSplit;
    }

    /**
     * Builds the interface only when the first parameter is "tun", using the addresses, routes,
     * DNS servers, search domains and MTU gathered earlier; any other type is only logged. Runtime
     * errors from parsing stored values leave this method and are reported by react.
     */
    public final void openTunInterface(String body) throws NoSuchMethodException {
        Timber.tag("tun problem").d("made it here");
        String[] params = parseParams(body);
        Timber.tag("tun problem").d("got needed params");

        if ("tun".equals(params[0])) {
            Timber.tag("tun problem").d("stuck in if");
            //Build the virtual interface from the parameters collected so far
            VpnServiceOperator vpnService = daemon.vpnServiceOperator;
            // Builder is an inner class, so it is created on the operator instance that will own
            // the interface.
            VpnService.Builder builder = vpnService.new Builder();
            Locale locale = Locale.getDefault();
            // The saved locale is restored once building ends, whether or not establish() succeeds.
            Locale.setDefault(Locale.ENGLISH);
            try {
            VpnController controller = vpnService.controller;
            String ipv4Address = controller.ipv4Address;
            if (ipv4Address != null && controller.ipv4Netmask != null) {
                Timber.i("createvi adding ipv4 address: %s", ipv4Address);
                VpnController ipv4Controller = vpnService.controller;
                String address = ipv4Controller.ipv4Address;
                String[] maskParts = ipv4Controller.ipv4Netmask.split("\\.");
                int mask = 0;
                for (String maskPart : maskParts) {
                    mask = (mask << 8) + Integer.parseInt(maskPart);
                }
                //The prefix length is the number of leading one bits of the netmask
                int prefixLength = Integer.toBinaryString(mask).indexOf('0');
                builder.addAddress(address, prefixLength == -1 ? 32 : prefixLength);
            }
            VpnController ipv6Controller = vpnService.controller;
            String ipv6Address = ipv6Controller.ipv6Address;
            if (ipv6Address != null && ipv6Controller.ipv6PrefixLength != null) {
                Timber.i("createvi adding ipv6 address: %s", ipv6Address);
                VpnController addressController = vpnService.controller;
                // A non-numeric stored prefix length throws here, and the finally block still
                // restores the locale.
                builder.addAddress(addressController.ipv6Address, Integer.parseInt(addressController.ipv6PrefixLength));
            }
            Collection<String> disallowedApps = vpnService.controller.notification.tags;
            if (disallowedApps != null && !disallowedApps.isEmpty()) {
                for (String packageName : disallowedApps) {
                    // Each package is tried on its own, so an uninstalled one is logged and
                    // skipped while the rest are still excluded.
                    try {
                        builder.addDisallowedApplication(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        Timber.e(e);
                    }
                }
            }
            for (IpRoute route : AppExtensionsKt.defaultRoutes()) {
                builder.addRoute(route.address, route.prefixLength);
            }
            for (String[] route : vpnService.controller.ipv4Routes) {
                Timber.i("createvi adding v4 route: %s, mask %s", route[0], route[1]);
                try {
                    // Catching IllegalArgumentException also covers NumberFormatException from the
                    // prefix, so one bad IPv4 route is skipped and building goes on.
                    builder.addRoute(AppExtensionsKt.parseAddress(route[0]), Integer.parseInt(route[1]));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            for (String[] route : vpnService.controller.ipv6Routes) {
                Timber.i("createvi adding v6 route: %s", route[0]);
                // Unlike the IPv4 routes, a bad IPv6 entry here is not caught, and it ends the
                // build.
                builder.addRoute(route[0], Integer.parseInt(route[1]));
            }
            VpnController dnsController = vpnService.controller;
            Pair customDns = dnsController.notification.extra;
            // With no extra pair on the notification, the daemon's DNS servers are used; with a
            // pair, exactly its two values replace them.
            if (customDns == null) {
                for (String dnsServer : dnsController.dnsServers) {
                    Timber.i("createvi adding dns: %s", dnsServer);
                    builder.addDnsServer(dnsServer);
                }
            } else {
                builder.addDnsServer((String) customDns.getFirst());
                builder.addDnsServer((String) customDns.getSecond());
            }
            for (String domain : vpnService.controller.searchDomains) {
                Timber.i("createvi adding search domain:%s", domain);
                builder.addSearchDomain(domain);
            }
            Timber.i("createvi Setting MTU: %s", vpnService.controller.mtu);
            builder.setMtu(vpnService.controller.mtu);
            builder.setSession(vpnService.controller.notification.subtitle);
            builder.setConfigureIntent(vpnService.controller.notification.contentIntent);
            // establish() can return null, which is left for the checks below to handle.
            vpnService.virtualInterface = builder.establish();
            Timber.i("createvi virtual connection is: %s", vpnService.virtualInterface);
            } finally {
                Locale.setDefault(locale);
            }
            ParcelFileDescriptor virtualConnection;
            // The interface itself goes to the daemon when notification.enabled is false or
            // establish() gave null; otherwise traffic is relayed through a descriptor pair.
            if (!vpnService.controller.notification.enabled || vpnService.virtualInterface == null) {
                virtualConnection = vpnService.virtualInterface;
            } else {
                boolean pairCreated;
                try {
                    ParcelFileDescriptor[] descriptors = Jnilib.createDescriptorPair();
                    vpnService.relayDescriptor = descriptors[0];
                    vpnService.daemonDescriptor = descriptors[1];
                    pairCreated = true;
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    pairCreated = false;
                }
                if (!pairCreated) {
                    virtualConnection = vpnService.virtualInterface;
                } else {
                    //Relay traffic between the virtual interface and the descriptor pair
                    DnsFilter dnsFilter = vpnService.controller.processConfig;
                    dnsFilter.prepare();
                    FileChannel tunInput = new FileInputStream(vpnService.virtualInterface.getFileDescriptor()).getChannel();
                    FileChannel tunOutput = new FileOutputStream(vpnService.virtualInterface.getFileDescriptor()).getChannel();
                    FileChannel relayInput = new FileInputStream(vpnService.relayDescriptor.getFileDescriptor()).getChannel();
                    FileChannel relayOutput = new FileOutputStream(vpnService.relayDescriptor.getFileDescriptor()).getChannel();
                    // The barrier has three parties, this thread and the two relays it is passed
                    // to, and await here returns only once two other parties have also awaited.
                    CyclicBarrier barrier = new CyclicBarrier(3);
                    // One relay copies from the interface to the relay end, and the other copies
                    // from the relay end back to the interface; the daemon gets the other end of
                    // the pair.
                    vpnService.primaryPump = new PassThroughRelay(tunInput, relayOutput, barrier, dnsFilter, vpnService.controller);
                    new Thread(vpnService.primaryPump).start();
                    vpnService.secondaryPump = new DnsFilterRelay(relayInput, tunOutput, barrier, dnsFilter, vpnService.controller);
                    new Thread(vpnService.secondaryPump).start();
                    try {
                        barrier.await();
                    } catch (InterruptedException | BrokenBarrierException e) {
                        // An interrupt or a broken barrier is only logged, and the daemon end is
                        // handed over anyway.
                        Timber.e(e);
                    }
                    virtualConnection = vpnService.daemonDescriptor;
                }
            }
            Timber.tag("tun problem").d("sent to message reacion executor to creat VI");
            if (virtualConnection != null) {
                Timber.tag("tun problem").d("fd wasnt null");
                // The chosen descriptor is attached for sending on the daemon socket, and react
                // writes the needok reply right after this returns.
                daemon.channel.socket.setFileDescriptorsForSend(new FileDescriptor[]{virtualConnection.getFileDescriptor()});
            } else {
                Timber.tag("tun problem").d("error creating VI");
                Object[] eventArgs = {"unable to create virtual network interface with parameters", message};
                DebugMessage debugMessage = new DebugMessage(
                        DebugMessage.Message.OPENVPN_CONNECTION_ERROR,
                        "File descriptor is null",
                        "ReactionNeedOk",
                        "","");
                daemon.notifyListeners(VpnControllerEventListener.VpnEvent.ERR_CREATING_VIRTUAL_INTERFACE,
                        eventArgs,
                        debugMessage);


            }
        } else {
            // Non-tun types build nothing, yet react still answers ok.
            Timber.tag("tun problem").d("tun wasnt tun");

        }
    }

    /**
     * This method sends back a special command string that tells the daemon whether the tun
     * parameters have changed since the last time they were set
     */
    public final void sendTunFingerprint() throws IOException {
        StringBuilder fingerPrint = new StringBuilder();

        fingerPrint.append("Tun Fingerprint: ");
        fingerPrint.append(daemon.ipv4Address != null ? daemon.ipv4Address : "null");
        fingerPrint.append("/");
        fingerPrint.append(daemon.ipv4Netmask != null ? daemon.ipv4Netmask : "null");
        fingerPrint.append(" IPv6:");
        fingerPrint.append(daemon.ipv6Address != null ? daemon.ipv6Address : "null");
        fingerPrint.append("/");
        fingerPrint.append(daemon.ipv6PrefixLength != null ? daemon.ipv6PrefixLength : "null");
        fingerPrint.append(" routes: ");
        for (String[] r : daemon.ipv4Routes) {
            fingerPrint.append(r[0]).append("/").append(r[1]).append("|");
        }
        fingerPrint.append(" v6 routes: ");
        for (String[] r : daemon.ipv6Routes) {
            fingerPrint.append(r[0]).append("/").append(r[1]).append("|");
        }
        fingerPrint.append(" dns: ");
        fingerPrint.append(TextUtils.join("|", daemon.dnsServers));
        fingerPrint.append(" domain: ");
        fingerPrint.append(TextUtils.join("|", daemon.searchDomains));
        fingerPrint.append(" mtu: ").append(daemon.mtu);

        String toSend;
        Timber.d("mLastTunConfigFingerprint is %s", daemon.lastTunConfigFingerprint);
        Timber.d("currentFingerprint is %s", fingerPrint.toString());
        // An identical string gives NOACTION and any difference gives OPEN_AFTER_CLOSE;
        // lastTunConfigFingerprint is read here but not updated.
        if (fingerPrint.toString().equals(daemon.lastTunConfigFingerprint)) {
            toSend = "NOACTION";
        } else {
            toSend = "OPEN_AFTER_CLOSE";
        }
        daemon.writeCommand("needok 'PERSIST_TUN_ACTION' " + toSend + "\n");
    }

    //--------------------------------------------------------------------------Add Routes
    public final void addRoutes(String body) {
        String[] ips = parseParams(body);
        Timber.d("route body message: %s", body);
        // Every stored route gets prefix 24, whatever the body says.
        int mask = 24;
        for (String ip : ips) {
            Timber.d("route ip: %s", ip);
            if (!ip.equals("127.0.0.1") && !ip.equals("0.0.0.0") && Patterns.IP_ADDRESS.matcher(ip).matches()) {
                Timber.tag("route body").d("adding ip:" + ip + " with netmask: " + mask);
                daemon.ipv4Routes.add(new String[]{ip, mask + ""});
            } else {
                Timber.tag("route body").d("not adding ip:" + ip + " with netmask: " + mask);
            }
        }
    }

}
