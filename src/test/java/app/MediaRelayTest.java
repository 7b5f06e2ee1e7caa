package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import app.media.GenericMedia;
import app.media.ssl.SSLMediaAdapter;
import app.media.udp.UDPMediaAdapter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The media relay between the phone's audio on UDP port 4040 and the media peer, over UDP or TLS. */
@RunWith(RobolectricTestRunner.class)
public class MediaRelayTest {

    private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
    private static final char[] PASSWORD = "password".toCharArray();

    /** Sends 40 bytes to the relay and expects them back as two 20-byte frames; then stops it. */
    private static void relaysAndStops(GenericMedia media) throws Exception {
        // the audio queue is shared: a relay stopped by an earlier test may still wait on it for 500 ms
        Thread.sleep(600);
        byte[] audio = new byte[40];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        try (DatagramSocket phone = new DatagramSocket(0, LOCAL)) {
            phone.setSoTimeout(5000);
            phone.send(new DatagramPacket(audio, audio.length, LOCAL, 4040));
            for (int frame = 0; frame < 2; frame++) {
                DatagramPacket back = new DatagramPacket(new byte[100], 100);
                phone.receive(back);
                assertArrayEquals(Arrays.copyOfRange(audio, frame * 20, frame * 20 + 20),
                        Arrays.copyOf(back.getData(), back.getLength()));
            }
        } finally {
            media.stop();
        }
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

    @Test
    public void tlsRelaysToThePeerAndBack() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/media-server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", getClass().getResource("/media-trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "password");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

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
            for (int wait = 0; wait < 100 && media.transports[0] == null; wait++) {
                Thread.sleep(50);
            }
            assertTrue(media.transports[0] != null && media.transports[0].isAlive());
            relaysAndStops(media);
        }
    }
}
