package openvpn.log;

/**
 * Simple wrapper around a StringBuffer
 */
public class LogBuffer {
    /**
     * StringBuffer synchronizes each append, so a single call never interleaves with another
     * thread's.
     */
    public StringBuffer buffer = new StringBuffer();
}
