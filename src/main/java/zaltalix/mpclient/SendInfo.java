package zaltalix.mpclient;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Destination of one SSRC in RecvMP: the local media engine's IP and port, and the socket that
 * forwards the received RTP to it.
 */
public class SendInfo {
	private String ip = "";
	private int port = 0;
	private DatagramSocket sendSock = null;

	public SendInfo() throws SocketException {
		// Bound to any free local port on construction; if it cannot be opened, the constructor
		// throws SocketException.
		sendSock = new DatagramSocket();
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public String getIP() {
		return ip;
	}

	public void setPort(String port) {
		// A non-numeric or empty string throws NumberFormatException and leaves the port
		// unchanged.
		this.port = Integer.parseInt(port);
	}

	public int getPort() {
		return port;
	}

	public DatagramSocket getSendSock() {
		return sendSock;
	}

	public void closeSendSock() {
		sendSock.close();
	}
}
