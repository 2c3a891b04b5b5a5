package app.vpn.dns;

/**
 * Interface for handling channel errors
 */
public interface ChannelErrorHandler {
    /**
     * Called when a channel is closed unexpectedly
     */
    void onChannelClosed();
}
