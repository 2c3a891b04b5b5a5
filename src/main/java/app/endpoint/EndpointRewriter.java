/*
 * A lazily created singleton that redirects request URIs. Flag-image and download paths move to
 * the download host from preferences, API URIs move to the stored API host, and any other URI is
 * returned unchanged.
 */
package app.endpoint;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

public class EndpointRewriter {
    public static EndpointRewriter instance = null;
    /**
     * Read from the application singleton at construction, so the application instance must exist
     * when getInstance first builds this object.
     */
    public final VyprPreferences preferences = VpnApplication.getInstance().vyprPreferences;

    public static EndpointRewriter getInstance() {
        if (instance == null) {
            synchronized (EndpointRewriter.class) {
                if (instance == null) {
                    instance = new EndpointRewriter();
                }
            }
        }
        return instance;
    }

    public String rewriteUri(String uri) {
        String tmpUri;
        if(uri.contains("www.vendor.example/images/vpn_flags/") || uri.contains("www.vendor.example/downloads/")) {
            tmpUri = uri.replace("www.vendor.example", preferences.getCurrentTumblerDownloadHost());
        } else if (uri.contains("api.vendor.example")) {
            tmpUri = uri.replace("api.vendor.example", preferences.getApiHostName());
        } else {
            tmpUri = uri;
        }

        timber.log.Timber.d("new uri: %s", new Object[]{tmpUri});
        return tmpUri;
    }

}
