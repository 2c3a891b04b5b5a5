/*
 * Opens ContentBlockingActivity for each domain the DNS filter reports as blocked, passing the
 * domain in the "uri_blocking" extra.
 */
package app.connection;

import android.content.Intent;

import app.vpn.comm.DnsFilter.DnsDomainListener;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.ui.ContentBlockingActivity;

public final class UriBlockingLauncher implements DnsDomainListener {
    public UriBlockingLauncher() {
    }

    @Override
    public void onDomainBlocked(String domain) {
        Intent intent = new Intent(VpnApplication.InstanceHolder.getInstance(), ContentBlockingActivity.class);
        // A new task is required because the activity is started from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uri_blocking", domain);
        VpnApplication.InstanceHolder.getInstance().startActivity(intent);
    }
}
