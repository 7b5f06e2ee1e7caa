/*
 * Holds one lazily created, process-wide unbounded FIFO of byte arrays: producers add without
 * blocking, and a consumer waits up to 500 ms per pull, getting null on timeout or interrupt.
 */
package app.media;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioQueue {
    public static AudioQueue instance;
    public LinkedBlockingQueue<byte[]> queue = null;

    public AudioQueue() {
        queue = new LinkedBlockingQueue<byte[]>();
    }

    public static synchronized AudioQueue getInstance() {
        if (instance == null)
            instance = new AudioQueue();
        return instance;
    }

    public void add2Queue(byte[] bt) {
        queue.add(bt);
    }

    public byte[] pullFromQueue() {
        try {
            return queue.poll(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
