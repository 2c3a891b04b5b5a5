package app.vpn.cache;


import java.io.Closeable;
import java.io.IOException;

public final class ResourceUtilsKt {

    /**
     * An IOException from close is logged and swallowed. A null resource throws
     * NullPointerException.
     */
    public static final void closeQuietly(Closeable resource) {
        try {
            resource.close();
        } catch (IOException e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * Null or empty gives "". The 4-character prefix is cut only when the host is longer than 4,
     * so the result is never empty.
     */
    public static final String stripWww(String host) {
        if (host == null || host.length() == 0) {
            return "";
        } else if (host.startsWith("www.") && host.length() > 4) {
            return host.substring(4);
        } else {
            return host;
        }
    }
}
