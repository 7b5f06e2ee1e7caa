package app.media.udp;

import app.media.GenericMedia;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UDPMediaAdapter extends GenericMedia {

	public DatagramSocket socket2 = null;
	public int packetsPerSocket = 20;
	public int packetCount = 0;
	public DatagramPacket packet = null;
	public UdpMediaTransport transport = null;
	public UdpMediaTransport oldTransport = null;

	public UDPMediaAdapter(int packetsPerSocket) throws SocketException{
		this.packetsPerSocket = packetsPerSocket;
		socket2 = new DatagramSocket();
		transport = new UdpMediaTransport(socket2);
		transport.start();
	}

	@Override
	public void readMedia(byte[] data) {

		try {

			packet = new DatagramPacket(data, data.length, InetAddress.getByName(getRemoteAddress()), getRemortPort());

			// switch to a fresh socket and listener after packetsPerSocket packets
			if(packetCount == packetsPerSocket){
				socket2 = new DatagramSocket();
				oldTransport = transport;
				transport = new UdpMediaTransport(socket2);
				transport.oldListner(oldTransport);
				transport.start();
				packetCount = 0;
			}

			packetCount++;
			socket2.send(packet);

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
			socket2.close();
		} catch (Exception e) {
		}

	}
}
