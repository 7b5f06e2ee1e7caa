/*
 * Sends each outgoing media buffer as one UDP datagram to the remote address and port, and after
 * every packetsPerSocket sends moves to a new socket with its own UdpMediaTransport receive
 * thread. The new transport keeps the previous one so it can stop it once data arrives on the new
 * socket, and stopCallBack closes only the current socket.
 */
package app.media.udp;

import app.media.GenericMedia;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UDPMediaAdapter extends GenericMedia {

	public DatagramSocket relaySocket = null;
	public int packetsPerSocket = 20;
	public int packetCount = 0;
	public DatagramPacket packet = null;
	public UdpMediaTransport transport = null;
	public UdpMediaTransport oldTransport = null;

	public UDPMediaAdapter(int packetsPerSocket) throws SocketException{
		this.packetsPerSocket = packetsPerSocket;
		relaySocket = new DatagramSocket();
		transport = new UdpMediaTransport(relaySocket);
		transport.start();
	}

	@Override
	public void readMedia(byte[] data) {

		try {

			packet = new DatagramPacket(data, data.length, InetAddress.getByName(getRemoteAddress()), getRemotePort());

			// switch to a fresh socket and listener after packetsPerSocket packets
			if(packetCount == packetsPerSocket){
				relaySocket = new DatagramSocket();
				oldTransport = transport;
				transport = new UdpMediaTransport(relaySocket);
				transport.oldListener(oldTransport);
				transport.start();
				packetCount = 0;
			}

			// With packetsPerSocket 20, sends 1 to 20 use the first socket and the 21st rotates;
			// the reset to 0 just before this increment gives each new socket 20 sends as well.
			packetCount++;
			relaySocket.send(packet);

		} catch (Exception e) {
			e.printStackTrace();
		} 

	}

	@Override
	public void startCallBack() {
	}

	@Override
	public void stopCallBack() {

		try {
			relaySocket.close();
		} catch (Exception e) {
		}

	}
}
