/*
 * Stand-in for the device's UNIX-domain LocalSocket, which Robolectric lacks ("socket not
 * created"): a connected socket is the JDK's UNIX-domain SocketChannel, a bound one its
 * ServerSocketChannel, which LocalServerSocket(FileDescriptor) takes over (ShadowLocalServerSocket).
 * A socket path may be longer than the 107 bytes a UNIX address holds (Robolectric's files dir is
 * deep), so each path is reached through a short symlink to its directory in the temp dir.
 * Descriptors cannot travel over JDK channels: none are sent, none arrive.
 */
package host;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private static final Map<FileDescriptor, ServerSocketChannel> bound = new HashMap<>();
    private final FileDescriptor fd = new FileDescriptor();
    SocketChannel channel;
    private ServerSocketChannel server;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        channel = SocketChannel.open(StandardProtocolFamily.UNIX);
        channel.connect(shortAddress(endpoint.getName()));
    }

    @Implementation
    protected void bind(LocalSocketAddress bindpoint) throws IOException {
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(shortAddress(bindpoint.getName()));
        synchronized (bound) {
            bound.put(fd, server);
        }
    }

    @Implementation
    protected FileDescriptor getFileDescriptor() {
        return fd;
    }

    @Implementation
    protected InputStream getInputStream() {
        return Channels.newInputStream(channel);
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return Channels.newOutputStream(channel);
    }

    @Implementation
    protected void setFileDescriptorsForSend(FileDescriptor[] fds) {
    }

    @Implementation
    protected FileDescriptor[] getAncillaryFileDescriptors() {
        return null;
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
        if (server != null) {
            server.close();
        }
    }

    /**
     * The server channel bound through the socket whose descriptor this is, handed over once.
     */
    static ServerSocketChannel takeBound(FileDescriptor fd) throws IOException {
        synchronized (bound) {
            ServerSocketChannel server = bound.remove(fd);
            if (server == null) {
                throw new IOException("socket not bound");
            }
            return server;
        }
    }

    /**
     * path as /tmp/sock-<hash of its dir>/<name>, the link made or mended on first use.
     */
    private static synchronized UnixDomainSocketAddress shortAddress(String path) throws IOException {
        Path dir = Paths.get(path).toAbsolutePath().getParent();
        Path link = Paths.get(System.getProperty("java.io.tmpdir"), "sock-" + Integer.toHexString(dir.toString().hashCode()));
        if (!Files.isSymbolicLink(link) || !Files.readSymbolicLink(link).equals(dir)) {
            Files.deleteIfExists(link);
            Files.createSymbolicLink(link, dir);
            link.toFile().deleteOnExit();
        }
        return UnixDomainSocketAddress.of(link.resolve(Paths.get(path).getFileName()));
    }
}
