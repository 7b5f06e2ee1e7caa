/*
 * Bridges a local UDP port to a media path that subclasses define. start stores the remote
 * endpoint, ptime and call id, binds the socket, starts a receiver thread that hands each datagram
 * to readMedia, calls startCallBack, and starts a sender thread. The sender drains the shared
 * AudioQueue, which writeMedia fills with 20-byte frames, and sends each frame to the first
 * address that sent a datagram here. Both threads loop on the volatile IS_RUNNING flag.
 */
package app.media;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public abstract class GenericMedia {

    public DatagramSocket socket;
    public InetAddress peerAddress = null;
    public int peerPort = 0, remotePort;
    public String remoteAddress;
    public volatile boolean IS_RUNNING = true;
    public String callid;
    public int ptimeMultiplier = 1;

    public GenericMedia genericMedia = null;

    public String getCallid() {
        return callid;
    }

    public GenericMedia() {

    }

    private void startMediaReceiving() {
        // Thread for receiving Media :
        new Thread() { // inizio thread

            @Override
            public void run() {
                // The buffer is reused for every receive, so each payload is copied to its exact
                // length before readMedia gets it; datagrams longer than 1024 bytes are cut to
                // fit.
                byte[] buf = new byte[1024];

                while (IS_RUNNING) {
                    DatagramPacket pack = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(pack);

                        // The first sender becomes the peer for all outgoing frames; later packets
                        // from other addresses are still read but never change it.
                        if (peerAddress == null) {
                            peerAddress = pack.getAddress();
                            peerPort = pack.getPort();
                        }
                        readMedia(Arrays.copyOf(pack.getData(), pack.getLength()));

                    } catch (Exception e) {
                        // Errors are ignored; once stop has closed the socket, receive throws and
                        // the loop exits because IS_RUNNING is already false.
                        e.toString();
                    }

                }
            }
        }.start(); // fine thread
        // Runs on the calling thread just after the receiver starts, so the callback can read the
        // remote address and call id that start set.
        startCallBack();

    }

    public abstract void startCallBack();

    public abstract void stopCallBack();

    public void startMediaSending() {

        new Thread() {
            public void run() {
                while (IS_RUNNING) {
                    // Waits at most 500 ms, so IS_RUNNING is rechecked at least that often; frames
                    // pulled before a peer is known are dropped, not requeued.
                    byte[] bb = AudioQueue.getInstance().pullFromQueue();

                    if (peerAddress != null && peerPort != 0 && socket != null
                            && bb != null && bb.length > 1) {

                        DatagramPacket packet = new DatagramPacket(bb,
                                bb.length, peerAddress, peerPort);

                        try {
                            socket.send(packet);
                            Thread.sleep(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        }.start();

    }

    public int getPtimeMultiplier() {
        return ptimeMultiplier;
    }

    public abstract void readMedia(byte[] readPacket);

    public int getRemotePort() {
        return remotePort;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void start(String remoteAddress, int remotePort, String callid, int ptime) {
        try {
            this.remotePort = remotePort;
            this.remoteAddress = remoteAddress;
            this.ptimeMultiplier = ptime;
            this.callid = callid;
            genericMedia = this;
            // Binds fixed local UDP port 4040. If that fails, the exception is printed and no
            // threads start.
            socket = new DatagramSocket(4040);
            startMediaReceiving();
            startMediaSending();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing IS_RUNNING alone would leave the receiver blocked in receive; closing the socket
     * unblocks it. A start that could not bind the port left no socket to close.
     */
    public void stop() {
        IS_RUNNING = false;
        if (socket != null)
            socket.close();
        stopCallBack();
    }

    public void writeMedia(byte[] dataTS) {
        // split the data into 20-byte frames
        int count = dataTS.length / 20;
        // count is the length divided by 20, rounded down, so a 50-byte buffer yields two copied
        // frames at offsets 0 and 20, and its last 10 bytes are dropped.
        for (int i = 0; i < count; i++) {
            AudioQueue.getInstance().add2Queue(
                    Arrays.copyOfRange(dataTS, i * 20, (i * 20) + 20));
        }
    }

}
