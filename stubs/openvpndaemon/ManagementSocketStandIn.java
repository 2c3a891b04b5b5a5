// Part of the OpenVPN daemon stand-in (see OpenVpnDaemonStandIn): the app's end of the daemon's management
// socket. It connects to the stand-in daemon listening at the socket path, and carries the descriptors
// the app attaches to its next write (the tun interface after OPENTUN) over to the daemon.
package openvpndaemon;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ManagementSocketStandIn extends LocalSocket {
    private OpenVpnDaemonStandIn daemon;
    private final StreamPipe fromDaemon = new StreamPipe();
    private OutputStream toDaemon;
    private boolean closed;

    @Override
    public void connect(LocalSocketAddress endpoint) throws IOException {
        OpenVpnDaemonStandIn listener = OpenVpnDaemonStandIn.listening.get(endpoint.getName());
        if (listener == null) throw new IOException("Connection refused: " + endpoint.getName());
        toDaemon = listener.accept(fromDaemon.output);
        daemon = listener;
    }

    @Override
    public void connect(LocalSocketAddress endpoint, int timeout) throws IOException {
        connect(endpoint);
    }

    @Override
    public boolean isConnected() {
        return daemon != null && !closed;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (daemon == null) throw new IOException("not connected");
        return fromDaemon.input;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (daemon == null) throw new IOException("not connected");
        return toDaemon;
    }

    @Override
    public FileDescriptor[] getAncillaryFileDescriptors() {
        return null;
    }

    @Override
    public void setFileDescriptorsForSend(FileDescriptor[] fds) {
        if (daemon != null) daemon.offerDescriptors(fds);
    }

    @Override
    public void close() {
        closed = true;
        fromDaemon.close();
        if (toDaemon != null) {
            try {
                toDaemon.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
