/*
 * Stand-in for the media relay (the "FD" and "MP" UDP servers), which is not part of this SDK and
 * is not available here. FDPort answers "IPandPort" with "0000", a 4-digit length and the
 * sender's "ip:port", and takes heartbeats. RTP that arrives at MPAPort or MPVPort is forwarded
 * unchanged, by the SSRC in its bytes 8 to 11, to the address that the signalling gave for that
 * SSRC; it leaves from the FD socket, since the SDK takes media only from FDIP.
 */
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaRelay {
	private final DatagramSocket fd;
	/** SSRC (8 upper-case hex digits) -> where its RTP goes. */
	private final Map<String, SocketAddress> routes = new ConcurrentHashMap<String, SocketAddress>();
	/** SSRC -> the call session that opened it. */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	public MediaRelay(String fdIP, String fdPort, String mpIP, String mpAPort, String mpVPort) throws Exception {
		fd = new DatagramSocket(Integer.parseInt(fdPort), InetAddress.getByName(fdIP));
		final DatagramSocket audio = new DatagramSocket(Integer.parseInt(mpAPort), InetAddress.getByName(mpIP));
		final DatagramSocket video = new DatagramSocket(Integer.parseInt(mpVPort), InetAddress.getByName(mpIP));
		FileRelay.daemon(new Runnable() {
			public void run() {
				AnswerAddresses();
			}
		});
		FileRelay.daemon(new Runnable() {
			public void run() {
				Forward(audio);
			}
		});
		FileRelay.daemon(new Runnable() {
			public void run() {
				Forward(video);
			}
		});
	}

	/** RTP with ssrc goes to ip:port, until the session is dropped. */
	void AddRoute(String session, String ssrc, String ip, String port) {
		if (ssrc.length() == 0 || ip.length() == 0 || port.length() == 0)
			return;
		routes.put(ssrc, new InetSocketAddress(ip, Integer.parseInt(port)));
		sessions.put(ssrc, session);
	}

	void DropRoutes(String session) {
		for (Map.Entry<String, String> e : sessions.entrySet())
			if (e.getValue().equals(session)) {
				routes.remove(e.getKey());
				sessions.remove(e.getKey());
			}
	}

	private void AnswerAddresses() {
		DatagramPacket p = new DatagramPacket(new byte[1472], 1472);
		try {
			while (true) {
				fd.receive(p);
				if (!new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII).equals("IPandPort"))
					continue;
				String address = p.getAddress().getHostAddress() + ":" + p.getPort();
				byte[] answer = String.format("0000%04d%s", address.length(), address).getBytes(StandardCharsets.US_ASCII);
				fd.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
			}
		} catch (Exception e) {
			System.out.println("<MediaRelay> FD stopped: " + e);
		}
	}

	private void Forward(DatagramSocket socket) {
		DatagramPacket p = new DatagramPacket(new byte[1472], 1472);
		try {
			while (true) {
				socket.receive(p);
				if (p.getLength() < 12)
					continue;
				String ssrc = String.format("%02X%02X%02X%02X", p.getData()[8], p.getData()[9], p.getData()[10], p.getData()[11]);
				SocketAddress to = routes.get(ssrc);
				if (to != null)
					fd.send(new DatagramPacket(p.getData(), p.getLength(), to));
			}
		} catch (Exception e) {
			System.out.println("<MediaRelay> MP stopped: " + e);
		}
	}
}
