/*
 * Decides which DNS queries to hold back against a host blocklist read from the app's assets, and
 * parks held queries until the user rules on them. prepare loads the blocklist. shouldBlock then
 * checks each packet's first question against an allowed and a denied TimedCache before parking a
 * copy of the packet in preblockMap and telling the DnsDomainListener. blockPacket and allowPacket
 * take the parked packet back out, stamp the domain into the matching cache and pass the packet to
 * the DnsPacketListener. preblockMap is changed only inside synchronized(this), so the put and the
 * removals never overlap.
 */
package app.vpn.comm;

import android.content.Context;

import app.vpn.cache.ResourceUtilsKt;
import app.vpn.cache.TimedCache;
import app.vpn.dns.DnsPacket;
import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.io.TextStreamsKt;

public final class DnsFilter
{

    public interface DnsDomainListener {
        void onDomainBlocked(String str);
    }

    public interface DnsPacketListener {
        void onPacketDropped(DnsPacket dnsPacket);
        void onPacketQueued(DnsPacket dnsPacket);
    }

    public final Context context;
    public final DnsDomainListener callback;
    public Set<String> hostBlocklist;
    public final Map<String, DnsPacket> preblockMap;

    public DnsPacketListener dnsPacketListener;
    public TimedCache allowedCache;
    public TimedCache deniedCache;

    public DnsFilter(Context context, DnsDomainListener dnsDomainListener)
    {
        // A null context fails at once with Kotlin's null-parameter exception; the throw after it
        // is only reached if that check returns.
        if (context == null)
        {
            Intrinsics.checkNotNullParameter(null, "mContext");
            throw null;
        }
        this.context = context;
        this.callback = dnsDomainListener;
        this.hostBlocklist = new LinkedHashSet();
        this.preblockMap = new LinkedHashMap();
        // Both caches get the same 300000 lifetime, and their entries are stamped with
        // System.currentTimeMillis() in blockPacket and allowPacket.
        this.allowedCache = new TimedCache(300000L);
        this.deniedCache = new TimedCache(300000L);
    }

    /**
     * The queried name is matched without its trailing dot: after stripWww, "ads.example.com." is
     * checked as "ads.example.com". An empty name is never blocked.
     */
    public final boolean shouldBlock(DnsPacket packet)
            throws UnknownHostException
    {
        timber.log.Timber.d("packet checking = " + packet.firstQuestion());
        String domainName = ResourceUtilsKt.stripWww(packet.firstQuestion());
        // Everything from the last dot onward is cut, and a name with no dot is used whole.
        int index = domainName.lastIndexOf(".");
        if (index != -1) {
            domainName = domainName.substring(0, index);
            Intrinsics.checkExpressionValueIsNotNull(domainName, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        }
        if (domainName.length() == 0) {
            timber.log.Timber.d("DNS packet name is empty");
            return false;
        } else {
            // Only listed names go through the caches. Because the allowed cache is checked first,
            // an allowed entry wins over a denied one for the same domain while both are live.
            if (this.hostBlocklist.contains(domainName)) {
                boolean blocked;
                String logPrefix;
                if (this.allowedCache.isCached(domainName)) {
                    logPrefix = "packet is in allowed cache ";
                    timber.log.Timber.d(logPrefix + domainName);
                    blocked = false;
                } else if (this.deniedCache.isCached(domainName)) {
                    logPrefix = "packet is in denied cache ";
                    timber.log.Timber.d(logPrefix + domainName);
                    blocked = true;
                } else {
                    // The packet is copied into a buffer of its own so the parked query keeps its
                    // bytes whatever later happens to the caller's buffer. Rewinding before the
                    // copy reads from byte 0 up to the limit, rewinding after returns the original
                    // to position 0, and flip sets the copy's limit to the number of bytes copied.
                    ByteBuffer original = packet.buffer;
                    ByteBuffer buffer = ByteBuffer.allocate(original.capacity());
                    original.rewind();
                    buffer.put(original);
                    original.rewind();
                    buffer.flip();
                    DnsPacket newPacket = new DnsPacket(buffer);
                    timber.log.Timber.d("adding DNS request to preblocking " + domainName + ", map size " + this.preblockMap.size());
                    synchronized(this) {
                        Map<String, DnsPacket> map = this.preblockMap;
                        Intrinsics.checkExpressionValueIsNotNull(newPacket, "newPacket");
                        // A second query for a domain that is still parked replaces the first one,
                        // and the listener is told again.
                        DnsPacket previous = map.put(domainName, newPacket);
                    }

                    // Returning true holds the query while the decision is pending.
                    this.callback.onDomainBlocked(domainName);
                    blocked = true;
                }

                return blocked;
            } else {
                timber.log.Timber.d("passing DNS response " + domainName);
                return false;
            }
        }
    }

    public final void loadBlocklist() {
        // Loading happens only while the set is empty, so repeat calls do nothing. A failed read
        // leaves the set empty, and the next call tries again.
        if (hostBlocklist.isEmpty()) {
            Context context = this.context;
            List domains = null;
            if (context != null) {
                try {
                    InputStream stream = context.getAssets().open("adblocker/hosts.txt");
                    Intrinsics.checkExpressionValueIsNotNull(stream, "context.assets.open(\"adblocker/hosts.txt\")");
                    domains = TextStreamsKt.readLines(new BufferedReader(new InputStreamReader(stream)));
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    timber.log.Timber.e("Error reading/closing asset adblocker/hosts.txt " + e.getMessage());
                    domains = EmptyList.INSTANCE;
                }

                for (String host : (List<String>) domains) {
                    // Hosts are passed through stripWww just as shouldBlock normalizes query
                    // names, so both sides compare the same form.
                    hostBlocklist.add(ResourceUtilsKt.stripWww(host));
                }
            } else {
                Intrinsics.checkNotNullParameter(null, "context");
                throw null;
            }
        }

    }

    /**
     * Loads the blocklist before filtering starts.
     */
    public final void prepare() {
        loadBlocklist();
    }

    /**
     * The user chose to block a parked domain: it stays blocked for a while, and the parked query
     * is answered with "no such domain".
     */
    public final void blockPacket(String domain) {
        DnsPacket packet;
        synchronized (this) {
            // Removal shares the lock with the put in shouldBlock. When nothing is parked for the
            // domain, only the cache is updated.
            packet = preblockMap.remove(domain);
        }
        deniedCache.entries.put(domain, System.currentTimeMillis());
        DnsPacketListener packetListener = dnsPacketListener;
        if (packet != null && packetListener != null) {
            packetListener.onPacketQueued(packet);
        }
    }

    /**
     * The user chose to allow a parked domain: it stays allowed for a while, and the parked answer
     * is passed on.
     */
    public final void allowPacket(String domain) {
        DnsPacket packet;
        synchronized (this) {
            // This is the same locked removal as in blockPacket; a domain decided twice finds
            // nothing the second time and only refreshes the cache.
            packet = preblockMap.remove(domain);
        }
        allowedCache.entries.put(domain, System.currentTimeMillis());
        DnsPacketListener packetListener = dnsPacketListener;
        // The listener is read once into a local, and nothing is sent if none is set.
        if (packet != null && packetListener != null) {
            packetListener.onPacketDropped(packet);
        }
    }
}
