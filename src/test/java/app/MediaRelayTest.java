/*
 * Runs the media adapters and transports directly against peers on loopback, with no app involved.
 * In the relay tests, audio that the phone side sends to UDP port 4040 goes to a peer that echoes
 * it, then comes back to the phone socket as frames. The peer is a UDP socket or a TLS server that
 * first reads a 64-byte call-id header and answers "success". Other tests hold port 4040 in
 * advance, force UDP socket rotation, let a TLS peer close without answering, reset a TLS
 * connection, and send audio before any TLS link exists. Each relay binds the fixed port 4040, so
 * relaysAndStops waits for it to be released before the next test.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.media.GenericMedia;
import app.media.ssl.SSLMediaAdapter;
import app.media.ssl.SSLMediaTransport;
import app.media.udp.UDPMediaAdapter;
import app.media.udp.UdpMediaTransport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The media relay between the phone's audio on UDP port 4040 and the media peer, over UDP or TLS. */
@RunWith(RobolectricTestRunner.class)
public class MediaRelayTest {

    /**
     * The phone socket, the peers and the free-port probe all use loopback.
     */
    private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
    /**
     * The password for both PKCS12 files and for the key inside the server's file.
     */
    private static final char[] PASSWORD = "password".toCharArray();

    /** Sends 40 bytes to the relay and expects them back as two 20-byte frames; then stops it. */
    private static void relaysAndStops(GenericMedia media) throws Exception {
        // the audio queue is shared: a relay stopped by an earlier test may still wait on it for 500 ms
        Thread.sleep(600);
        // The bytes are 0 to 39, so each frame's content shows its place: frame 0 must be bytes 0
        // to 19 and frame 1 bytes 20 to 39.
        byte[] audio = new byte[40];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        try (DatagramSocket phone = new DatagramSocket(0, LOCAL)) {
            // The 5 s timeout makes a missing frame fail the test instead of hanging it.
            phone.setSoTimeout(5000);
            phone.send(new DatagramPacket(audio, audio.length, LOCAL, 4040));
            for (int frame = 0; frame < 2; frame++) {
                DatagramPacket back = new DatagramPacket(new byte[100], 100);
                phone.receive(back);
                assertArrayEquals(Arrays.copyOfRange(audio, frame * 20, frame * 20 + 20),
                        Arrays.copyOf(back.getData(), back.getLength()));
            }
        } finally {
            // Stopping in finally frees the relay even when an assertion above fails.
            media.stop();
        }
        // Probes port 4040 up to 40 times at 50 ms, about 2 s in total. The probe socket is closed
        // at once, so the port stays free for the next test.
        for (int wait = 0; ; wait++) {  // the receiving thread lets the port go as it wakes
            try {
                new DatagramSocket(4040, LOCAL).close();
                return;
            } catch (BindException stillBound) {
                assertTrue(wait < 40);
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void udpRelaysToThePeerAndBack() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, LOCAL)) {
            // The echo peer returns the first datagram to its sender, which is the relay.
            Thread echo = new Thread(() -> {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[100], 100);
                    peer.receive(packet);
                    peer.send(packet);
                } catch (Exception ignored) {
                }
            });
            echo.start();
            UDPMediaAdapter media = new UDPMediaAdapter(20);
            media.start("127.0.0.1", peer.getLocalPort(), "call-1", 1);
            relaysAndStops(media);
        }
    }

    /**
     * The test binds 4040 first, so the relay cannot bind it. The test passes only if neither
     * start nor stop throws.
     */
    @Test
    public void aHeldPortFailsTheRelayButNotItsStop() throws Exception {
        try (DatagramSocket held = new DatagramSocket(4040)) {
            UDPMediaAdapter media = new UDPMediaAdapter(20);
            media.start("127.0.0.1", 9, "call-1", 1);
            media.stop();
        }
    }

    @Test
    public void aRotatedSocketIsClosedOnceItsListenerEnds() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, LOCAL)) {
            peer.setSoTimeout(5000);
            // The remote address is set by hand and no listener is started through start(). Each
            // readMedia call sends the given bytes to the peer.
            UDPMediaAdapter media = new UDPMediaAdapter(1);
            media.remoteAddress = "127.0.0.1";
            media.remotePort = peer.getLocalPort();
            DatagramPacket first = new DatagramPacket(new byte[100], 100), second = new DatagramPacket(new byte[100], 100);
            media.readMedia(new byte[10]);
            peer.receive(first);
            UdpMediaTransport old = media.transport;
            media.readMedia(new byte[10]);  // the second packet goes out on a fresh socket
            peer.receive(second);
            // The peer answers only the new socket; the test then waits up to 5 s, 100 polls of 50
            // ms, for the old transport's running flag to clear.
            peer.send(new DatagramPacket(new byte[10], 10, second.getSocketAddress()));
            for (int wait = 0; wait < 100 && old.running; wait++) {
                Thread.sleep(50);
            }
            assertFalse(old.running);
            peer.send(new DatagramPacket(new byte[10], 10, first.getSocketAddress()));  // a late answer wakes the old listener
            old.join(5000);
            // The old listener only closes its socket after its blocked receive returns, so the
            // test waits up to 5 s for its thread to end before checking.
            assertTrue(old.datagramSocket.isClosed());
            media.stopCallBack();
        }
    }

    /** The media server's TLS context; the relay trusts its certificate. */
    private SSLContext serverContext() throws Exception {
        // Loads the server's key from a classpath PKCS12 resource and builds a TLS context from
        // it. The null trust managers leave the server-side defaults.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/media-server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        // These JVM-wide properties point default TLS clients, the relay included, at a trust
        // store that holds the server's certificate. They stay set for the rest of the run.
        System.setProperty("javax.net.ssl.trustStore", getClass().getResource("/media-trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "password");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return context;
    }

    @Test
    public void tlsRelaysToThePeerAndBack() throws Exception {
        SSLContext context = serverContext();
        // An ephemeral port with a backlog of 1. The peer reads the 64-byte header, answers
        // "success", echoes 40 audio bytes, then blocks on read until the relay closes the
        // connection.
        try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1, LOCAL)) {
            Thread peer = new Thread(() -> {
                try (Socket connection = server.accept()) {
                    InputStream in = connection.getInputStream();
                    OutputStream out = connection.getOutputStream();
                    in.readNBytes(64);
                    out.write("success".getBytes());
                    byte[] audio = in.readNBytes(40);
                    out.write(audio);
                    out.flush();
                    in.read();
                } catch (Exception ignored) {
                }
            });
            peer.start();
            SSLMediaAdapter media = new SSLMediaAdapter(100, 1);
            media.start("127.0.0.1", server.getLocalPort(), "call-1", 1);
            // The TLS link is set up on another thread, so the test waits up to 5 s for slot 0 to
            // be filled and live before sending audio.
            for (int wait = 0; wait < 100 && media.transports[0] == null; wait++) {
                Thread.sleep(50);
            }
            assertTrue(media.transports[0] != null && media.transports[0].isAlive());
            relaysAndStops(media);
        }
    }

    @Test
    public void aTlsPeerClosingBeforeItsAnswerLeavesTheSlotEmpty() throws Exception {
        SSLContext context = serverContext();
        AtomicInteger tries = new AtomicInteger();
        // The peer takes up to five connections. Each time it reads the header and closes without
        // the "success" answer.
        try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, LOCAL)) {
            Thread peer = new Thread(() -> {
                while (tries.get() < 5) {
                    try (Socket connection = server.accept()) {
                        connection.getInputStream().readNBytes(64);
                        tries.incrementAndGet();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            peer.start();
            SSLMediaAdapter media = new SSLMediaAdapter(100, 1);
            media.start("127.0.0.1", server.getLocalPort(), "call-1", 1);
            peer.join(5000);
            // Extra time for the relay to handle the last close before slot 0 is checked.
            Thread.sleep(200);
            // All five connections happened and none was accepted, so the slot stays null.
            assertEquals(5, tries.get());
            assertNull(media.transports[0]);
            media.stop();
        }
    }

    @Test
    public void aResetTlsConnectionEndsItsReader() throws Exception {
        SSLContext context = serverContext();
        // A plain TCP server whose accepted socket is wrapped in server-mode TLS by hand. That way
        // the test can close the raw socket under the TLS layer.
        try (ServerSocket server = new ServerSocket(0, 1, LOCAL)) {
            Thread peer = new Thread(() -> {
                try {
                    Socket plain = server.accept();
                    SSLSocket connection = (SSLSocket) context.getSocketFactory().createSocket(plain, null, plain.getPort(), false);
                    connection.setUseClientMode(false);
                    connection.getInputStream().readNBytes(64);
                    connection.getOutputStream().write("success".getBytes());
                    connection.getOutputStream().flush();
                    Thread.sleep(300);
                    // Linger 0 makes the close send a TCP reset instead of a normal close.
                    plain.setSoLinger(true, 0);
                    plain.close();  // a reset, with no TLS close
                } catch (Exception ignored) {
                }
            });
            peer.start();
            SSLMediaTransport transport = new SSLMediaTransport("127.0.0.1", server.getLocalPort(), null, 0, 1, "");
            // The header send returns 1; after the reset the transport's thread has to end within
            // 5 s.
            assertEquals(1, transport.send(new byte[64], 64));
            transport.join(5000);
            assertFalse(transport.isAlive());
        }
    }

    @Test
    public void theTlsRelayDropsAudioBeforeItConnectsAndCutsLongCallIds() throws Exception {
        SSLMediaAdapter media = new SSLMediaAdapter(100, 2);
        // Audio read before any transport exists must not throw.
        media.readMedia(new byte[20]);
        media.callid = "c".repeat(80);
        // An 80-character call id gives a header of exactly 64 bytes.
        assertEquals(64, SSLMediaAdapter.getCallIdHeaderOf(media).length);
        int nobody;
        // The port is bound and then released, so nothing listens on it when the transport
        // connects.
        try (ServerSocket closed = new ServerSocket(0, 1, LOCAL)) {
            nobody = closed.getLocalPort();
        }
        media.transports[1] = new SSLMediaTransport("127.0.0.1", nobody, media, 0, 1, "");
        media.stopCallBack();
        // The transport aimed at the closed port is not running after stopCallBack.
        assertFalse(media.transports[1].isRunning);
    }
}
