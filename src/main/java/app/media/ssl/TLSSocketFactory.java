/*
 * Wraps an existing SSLSocketFactory: each createSocket overload delegates to it and passes the
 * result through enableTLSOnSocket, while the cipher suite queries are forwarded unchanged.
 * SSLMediaTransport builds one around a TLS context's factory, so its connections are limited to
 * TLSv1.1 and TLSv1.2 when the socket supports either.
 */
package app.media.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactory extends SSLSocketFactory {

    public SSLSocketFactory internalSSLSocketFactory;

    public TLSSocketFactory(SSLSocketFactory factory) {

        this.internalSSLSocketFactory = factory;

    }

    /**
     * Layers TLS over an already connected socket; when autoClose is true, closing the result also
     * closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port,
                               boolean autoClose) throws IOException {

        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, host,
                port, autoClose));

    }

    @Override
    public String[] getDefaultCipherSuites() {

        return internalSSLSocketFactory.getDefaultCipherSuites();

    }

    @Override
    public String[] getSupportedCipherSuites() {

        return internalSSLSocketFactory.getSupportedCipherSuites();

    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {

        return enableTLSOnSocket(internalSSLSocketFactory
                .createSocket(host, port));

    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException {

        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host,
                port, localHost, localPort));

    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {

        return enableTLSOnSocket(internalSSLSocketFactory
                .createSocket(host, port));

    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {

        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address,
                port, localAddress, localPort));

    }

    /**
     * Null and non-SSL sockets are returned untouched. For an SSL socket whose supported list
     * holds TLSv1.1 or TLSv1.2, the enabled set becomes exactly those two, and any other protocol
     * it had enabled is dropped; otherwise its defaults remain.
     */
    public static Socket enableTLSOnSocket(Socket socket) {

        if (socket != null && (socket instanceof SSLSocket)) {

            if (isTLSServerEnabled((SSLSocket) socket)) {

                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1",
                        "TLSv1.2"});

            }

        }

        return socket;

    }

    /**
     * Prints a line to standard output on every call, then returns true as soon as TLSv1.1 or
     * TLSv1.2 is found among the supported protocols, which are checked instead of the enabled
     * ones.
     */
    public static boolean isTLSServerEnabled(SSLSocket sslSocket) {

        System.out.println("__prova__ :: "
                + sslSocket.getSupportedProtocols().toString());

        for (String protocol : sslSocket.getSupportedProtocols()) {

            if (protocol.equals("TLSv1.1") || protocol.equals("TLSv1.2")) {

                return true;

            }

        }

        return false;

    }

}
