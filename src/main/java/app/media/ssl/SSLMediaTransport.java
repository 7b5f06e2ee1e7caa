package app.media.ssl;

import app.media.GenericMedia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * One TLS connection to the media server. After a successful header reply, its thread passes
 * received audio to media.writeMedia.
 */
public class SSLMediaTransport extends Thread {

    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    public SSLSocket socket = null;
    public boolean isRunning = true;
    public GenericMedia media;
    public int transactionId = 0;
    public int ptimeMultiplier;
    public boolean closed = false;


    /**
     * A null keystore makes the factory use the platform's default trusted certificate
     * authorities.
     */
    private TrustManager[] getTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

    public SSLMediaTransport(String ip, int p, GenericMedia media, int TID, int ptimeMultiplier, String prefix) {
        super();
        this.media = media;
        this.ptimeMultiplier = ptimeMultiplier;
        this.transactionId = TID;
        // Any connect or handshake failure is only printed and leaves the socket and streams null.
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null,
                    getTrustManager(),
                    new SecureRandom());

            TLSSocketFactory tlsSocketFactory = new TLSSocketFactory(sslcontext.getSocketFactory());
            socket = (SSLSocket) tlsSocketFactory.createSocket(ip, p);

            socket.setUseClientMode(true);
            SSLParameters sslParameters = socket.getSSLParameters();
            // HTTPS endpoint identification makes the handshake check the certificate host name
            // against ip.
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(sslParameters);
            socket.startHandshake();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            // Later reads block at most 60 s, then throw SocketTimeoutException.
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(60000);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads the server's answer to the call id header.
     *
     * @return 1 on success, -1 if the call is unknown or closing, 0 otherwise
     */
    private int isSessionSuccess() throws IOException {
        // Judges one read of up to 64 bytes. At end of stream, read is -1 and the String
        // constructor throws.
        byte[] byt = new byte[64];
        int read = inputStream.read(byt);
        String signal = new String(byt, 0, read);
        if (signal.contains("success")) {
            return 1;
        } else if (signal.contains("callnotfound") || signal.contains("404- Not found") || signal.contains("callunderclose")) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * The closed flag makes repeat calls no-ops. If socket.close throws, closed stays false and a
     * later call tries again.
     */
    public void close() {
        if (!closed) {
            try {
                socket.close();
                isRunning = false;
                closed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void run() {
        isRunning = true;

        while (isRunning) {
            try {
                // Reads up to ptimeMultiplier × 20 bytes, e.g. 40 for a multiplier of 2.
                // writeMedia then cuts these into 20-byte frames.
                byte[] buf = new byte[(ptimeMultiplier * 20)];
                int read = inputStream.read(buf, 0, (ptimeMultiplier * 20));
                // A -1 result means the server ended the stream, which ends the loop.
                if (read > 0) {
                    media.writeMedia(Arrays.copyOf(buf, read));
                } else {
                    isRunning = false;
                    break;
                }
            } catch (Exception e) {
                // Errors are printed. Reading continues after a timeout while isRunning holds;
                // any other error ends it.
                e.printStackTrace();
                if (!(e instanceof SocketTimeoutException))
                    isRunning = false;
            }

        }
        try {
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends data; a 64-byte buffer is treated as the call id header and
     * waits for the session answer.
     */
    public int send(byte[] bt, int length) {
        int status = 1;
        try {
            // Any other length is written and reports 1. A 64-byte buffer also waits for the
            // session answer, and reports 0 when it can't be written or no answer comes. A Thread
            // can start only once, so a second success throws IllegalThreadStateException, which
            // is caught below.
            if (length != 64) {
                outputStream.write(bt, 0, length);
                outputStream.flush();


            } else {
                status = 0;
                outputStream.write(bt, 0, length);
                outputStream.flush();
                status = isSessionSuccess();
                if (status == 1) {
                    this.start();
                }

            }
        } catch (Exception e) {
            // On an exception, status keeps its last value: 1 for audio, 0 for a header with no
            // answer.
            e.printStackTrace();
        }
        return status;
    }


}
