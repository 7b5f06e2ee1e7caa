/*
 * Background thread that receives datagrams on one socket and pushes their payload into the shared
 * AudioQueue in 20-byte chunks. It runs until running is cleared or no datagram arrives for 10
 * seconds, then closes its socket; a newer transport clears running on its predecessor when its
 * own first datagram arrives.
 */
package app.media.udp;

import app.media.AudioQueue;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class UdpMediaTransport extends Thread {
 	public DatagramSocket datagramSocket;
 	/**
 	 * Volatile because another transport's thread clears it; the loop checks it only after receive
 	 * returns, so a stopped listener may still deliver one more datagram or wait out the timeout.
 	 */
 	public volatile boolean running  = true;
 	public UdpMediaTransport oldTransport;
	
 	public UdpMediaTransport(DatagramSocket datagramSocket) {
		this.datagramSocket = datagramSocket;
		try {
			this.datagramSocket.setSoTimeout(10000);  /* Block for only 10 seconds */
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
 	
 	public void oldListener(UdpMediaTransport aTransport){
 		this.oldTransport = aTransport;
 	}
 	

	@Override
	public void run() {
		
		byte[] receiveData = new byte[4024];
		DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
		
		try {
			while (running) {
				datagramSocket.receive(receivePacket);
				// once this socket receives data, the previous listener is no longer needed
				if(oldTransport != null){
					if(oldTransport.running){
						oldTransport.stopReceiving();
					}
				}
				writeMedia(Arrays.copyOf(receivePacket.getData(), receivePacket.getLength()));
			}
		}catch ( SocketTimeoutException e ) {
			datagramSocket.close();
			System.out.println("Socket Timeout");
		} catch (IOException e) {
			e.printStackTrace();
		}
		datagramSocket.close();
	}
	
	
	public void stopReceiving(){
		running = false;
	}
	
	
	public void writeMedia(byte[] data) {
	
		// A 50-byte datagram gives 2 chunks and its last 10 bytes are dropped; under 20 bytes
		// nothing is queued.
		int chunks = data.length / 20;
	
		for (int i = 0; i < chunks; i++) {
			AudioQueue.getInstance().add2Queue(Arrays.copyOfRange(data, i * 20, (i * 20) + 20));
		}
	}	
	
}
