/*
 * Holds public fields for a VPN notification and its connection details, with no behaviour of its
 * own; the controller treats a non-null instance as a live session.
 */
package app.vpn.control;

import android.app.PendingIntent;

import java.util.Collection;

import kotlin.Pair;

public final class VpnNotificationData {
    public String title;
    public String message;
    public int port;
    public int flags;
    public int mtu;
    public boolean enabled;
    public String subtitle;
    public String host;
    public String username;
    public PendingIntent contentIntent;
    public boolean silent;
    public String ticker;
    public String channelId;
    public Collection<String> tags;
    public Pair<String, String> extra;
}
