package app.media.ssl;

import app.media.GenericMedia;

/**
 * Forwards each received UDP packet over a TLS transport and swaps in fresh connections every
 * SslNewPortCount packets.
 */
public class SSLMediaAdapter extends GenericMedia {
    public SSLMediaTransport[] transports = null;
    public int transportCount = 3;
    public int SslNewPortCount = 100;
    public int transactionCounter = 0;
    public int sessionResult = 0;
    public int currentIndex = 0;

    public GenericMedia owner = null;

    /**
     * Transports connect on a background thread once start has set the remote address, so slots
     * may still be null when start returns.
     */
    public SSLMediaAdapter(int npc, int sockCount) {
        super();
        transportCount = sockCount;
        SslNewPortCount = npc;
        transports = new SSLMediaTransport[transportCount];
        owner = this;
    }

    public static byte[] getCallIdHeaderOf(SSLMediaAdapter ssl) {
        return ssl.getCallIDHeader();
    }

    /**
     * Pads to exactly 64 bytes because SSLMediaTransport.send treats a 64-byte buffer as the
     * session header. A header longer than 64 bytes is cut at 64.
     */
    private byte[] getCallIDHeader() {
        String callIdHeader = "call_id: " + getCallid();
        byte[] result = new byte[64];
        byte[] callidBytes = callIdHeader.getBytes();
        for (int i = 0; i < callidBytes.length && i < result.length; i++) {
            result[i] = callidBytes[i];
        }
        return result;
    }

    @Override
    public void startCallBack() {
        init();
    }

    @Override
    public void stopCallBack() {
        try {
            for (int i = 0; i < transportCount; i++) {
                if (transports[i] != null)
                    transports[i].isRunning = false;
            }
        } catch (Exception e) {

        }
    }

    private void init() {

        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < transportCount; i++) {
                    int connectionCounter = 0;
                    // Retries only while the answer is 0, up to five attempts while running. A -1
                    // answer leaves the slot null. A rejected connection is closed.
                    do {
                        SSLMediaTransport transport = new SSLMediaTransport(getRemoteAddress(), getRemotePort(), owner, transactionCounter++, getPtimeMultiplier(), "");
                        sessionResult = transport.send(getCallIdHeaderOf(SSLMediaAdapter.this), getCallIdHeaderOf(SSLMediaAdapter.this).length);

                        connectionCounter++;
                        if (sessionResult == 1) {
                            transports[i] = transport;
                        } else {
                            transport.close();
                        }
                    } while (connectionCounter <= 4 && IS_RUNNING && sessionResult == 0);
                }
            }
        }.start();
    }

    public int packetCounter = 0, packetIndex = 0;

    @Override
    public void readMedia(byte[] readPacket) {

        // Only a 64-byte packet drawing a non-success answer returns 0. That result clears
        // IS_RUNNING and stops both UDP loops. A packet for a slot not yet connected is dropped.
        SSLMediaTransport transport = transports[currentIndex];
        if (transport != null && transport.send(readPacket, readPacket.length) == 0) {
            IS_RUNNING = false;
        }

        packetIndex++;
        if (packetIndex == transportCount)
            packetIndex = 0;

        // periodically replace the current transport with a fresh connection
        if (packetCounter == SslNewPortCount) {
            // Runs off the UDP thread. Resetting packetCounter puts the next swap SslNewPortCount
            // packets later, e.g. 100.
            final byte[] callIdHeader = getCallIDHeader();
            final int npSocketCount = transportCount;
            new Thread() {
                public void run() {
                    int npTransportSuccessCounter = 0;
                    int np_sessionResult;
                    // Only a 0 answer retries, while the call runs. Success swaps the slot at
                    // currentIndex and advances it cyclically. A -1 answer stops the current
                    // transport without replacing it. A rejected connection is closed.
                    do {
                        final SSLMediaTransport newTransport = new SSLMediaTransport(getRemoteAddress(), getRemotePort(), owner, transactionCounter++, getPtimeMultiplier(), "");
                        np_sessionResult = newTransport.send(callIdHeader, callIdHeader.length);
                        if (np_sessionResult != 1)
                            newTransport.close();
                        if (np_sessionResult == 1) {
                            // The old transport's read loop is told to end before its slot is
                            // replaced.
                            transports[currentIndex].isRunning = false;
                            transports[currentIndex] = newTransport;
                            currentIndex++;
                            if (currentIndex == npSocketCount) {
                                currentIndex = 0;
                            }
                            npTransportSuccessCounter++;
                            if (npTransportSuccessCounter > 2 && IS_RUNNING) {
                                break;
                            }
                        } else if (np_sessionResult == -1) {
                            transports[currentIndex].isRunning = false;
                            break;
                        }
                    } while (np_sessionResult == 0 && IS_RUNNING);
                }
            }.start();
            packetCounter = 0;
        }

        packetCounter++;
    }


}
