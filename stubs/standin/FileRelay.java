/*
 * Stand-in for the file relay server, which is not part of this SDK and is not available here.
 * Two TCP listeners carry 1036-byte frames (8-byte SSRC, little-endian payload length, up to 1024
 * bytes of payload); a file ends at its first frame shorter than 1024 bytes. Uploads come in on
 * the sender port and are collected by SSRC; the receiver port first tells each connection its
 * "ip:port" token in an SSRC "00000000" frame, and downloads go out on the connection that token
 * names. Frames of an online transfer go straight from the sender link to the receiver's link.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileRelay {

	/** What the signalling server wants to hear about one upload. */
	interface Upload {
		/** Every 100 frames, with the number of frames so far. */
		void Progress(int packets);

		void Done(byte[] data);
	}

	static final int FRAME = 1036, PAYLOAD = 1024;
	/** Time the SDK needs to queue its file writer after it asked for a file. */
	private static final long WRITER_DELAY_MS = 100;

	private final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();
	/** SSRC of an online transfer -> the receiver token its frames go to. */
	private final Map<String, String> forwards = new ConcurrentHashMap<String, String>();
	private final Map<String, OutputStream> receivers = new ConcurrentHashMap<String, OutputStream>();

	public FileRelay(String senderIP, String senderPort, String recverIP, String recverPort) throws IOException {
		final ServerSocket in = new ServerSocket(Integer.parseInt(senderPort), 50, InetAddress.getByName(senderIP));
		final ServerSocket out = new ServerSocket(Integer.parseInt(recverPort), 50, InetAddress.getByName(recverIP));
		daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket s = in.accept();
						daemon(new Runnable() {
							public void run() {
								ReadSenderLink(s);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						Socket s = out.accept();
						String token = s.getInetAddress().getHostAddress() + ":" + s.getPort();
						OutputStream os = s.getOutputStream();
						receivers.put(token, os);
						Write(os, "00000000", token.getBytes(StandardCharsets.US_ASCII), 0, token.length());
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	void ExpectUpload(String ssrc, Upload upload) {
		uploads.put(ssrc, upload);
	}

	void Forward(String ssrc, String token) {
		forwards.put(ssrc, token);
	}

	/** Sends data to the receiver link named by token, as frames stamped with ssrc. */
	void Stream(final String token, final String ssrc, final byte[] data) {
		final OutputStream os = receivers.get(token);
		if (os == null) {
			System.out.println("<FileRelay> no receiver link " + token);
			return;
		}
		daemon(new Runnable() {
			public void run() {
				try {
					Thread.sleep(WRITER_DELAY_MS);
					int off = 0;
					while (true) {
						int len = Math.min(PAYLOAD, data.length - off);
						Write(os, ssrc, data, off, len);
						off += len;
						if (len < PAYLOAD)
							return;
					}
				} catch (Exception e) {
					System.out.println("<FileRelay> stream to " + token + " failed: " + e);
				}
			}
		});
	}

	private void ReadSenderLink(Socket s) {
		Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();
		Map<String, Integer> counts = new HashMap<String, Integer>();
		byte[] frame = new byte[FRAME];
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				in.readFully(frame);
				String ssrc = new String(frame, 0, 8, StandardCharsets.US_ASCII);
				int len = (frame[8] & 0xff) | (frame[9] & 0xff) << 8 | (frame[10] & 0xff) << 16 | (frame[11] & 0xff) << 24;
				if (len < 0 || len > PAYLOAD)
					continue;
				String token = forwards.get(ssrc);
				if (token != null) {
					// the first frame waits for the receiver's writer, as a download does
					if (counts.put(ssrc, 1) == null)
						Thread.sleep(WRITER_DELAY_MS);
					OutputStream os = receivers.get(token);
					if (os != null)
						Write(os, ssrc, frame, 12, len);
					if (len < PAYLOAD) {
						forwards.remove(ssrc);
						counts.remove(ssrc);
					}
					continue;
				}
				Upload upload = uploads.get(ssrc);
				if (upload == null)
					continue;
				ByteArrayOutputStream file = files.get(ssrc);
				if (file == null)
					files.put(ssrc, file = new ByteArrayOutputStream());
				file.write(frame, 12, len);
				int count = counts.containsKey(ssrc) ? counts.get(ssrc) + 1 : 1;
				counts.put(ssrc, count);
				if (len < PAYLOAD) {
					uploads.remove(ssrc);
					files.remove(ssrc);
					counts.remove(ssrc);
					upload.Done(file.toByteArray());
				} else if (count % 100 == 0) {
					upload.Progress(count);
				}
			}
		} catch (Exception e) {
			System.out.println("<FileRelay> sender link closed: " + e);
		}
	}

	/** One frame: the SSRC, the little-endian length, the payload, zero padding. */
	private static void Write(OutputStream os, String ssrc, byte[] data, int off, int len) throws IOException {
		byte[] frame = new byte[FRAME];
		System.arraycopy(ssrc.getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 8);
		frame[8] = (byte) len;
		frame[9] = (byte) (len >> 8);
		frame[10] = (byte) (len >> 16);
		frame[11] = (byte) (len >>> 24);
		System.arraycopy(data, off, frame, 12, len);
		synchronized (os) {
			os.write(frame);
			os.flush();
		}
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "FileRelay");
		t.setDaemon(true);
		t.start();
	}
}
