package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sdk.Sdk.calls;
import static sdk.Sdk.msg;
import static sdk.Sdk.sdk;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Audio (A1) and video (A2) calls with a plain peer; media goes through MPClient and the media
 * relay. SetMediaParamsRequest (U11) points the SDK's media at sockets of this test.
 */
public class CallTest extends SdkTest {
	private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
	private static String me;
	private static Peer peer;
	/** The peer's media socket, and this JVM's stand-ins for the local engine's audio and video. */
	private static DatagramSocket peerMedia, audio, video;
	private static int listenAPort, listenVPort;

	@BeforeClass
	public static void login() throws Exception {
		me = Sdk.login(Sdk.account());
		peer = new Peer().login(Sdk.account());
		peerMedia = socket();
		audio = socket();
		video = socket();
		// These are the ports the SDK listens on for the local engine's audio and video. freePort
		// only shows that each port was free when it was checked.
		listenAPort = freePort();
		listenVPort = freePort();
		// The full set of six media parameters is accepted with 0.
		assertEquals(0, sdk.getUserInstance().SetMediaParamsRequest(msg("WebRTCAudioIP", "127.0.0.1",
				"WebRTCAudioPort", String.valueOf(audio.getLocalPort()), "WebRTCVideoIP", "127.0.0.1", "WebRTCVideoPort",
				String.valueOf(video.getLocalPort()), "ListenAPort", String.valueOf(listenAPort), "ListenVPort",
				String.valueOf(listenVPort))));
		// A set holding only WebRTCAudioIP is answered with 1.
		assertEquals(1, sdk.getUserInstance().SetMediaParamsRequest(msg("WebRTCAudioIP", "127.0.0.1")));
	}

	@Test
	public void audioCallCarriesRtpFromTheListenPortUntilClosed() throws Exception {
		// invite and cancel, both ways
		sdk.getAudioRequestInstance().InviteAudioRequest(call("A0"));
		assertEquals("A0", Peer.body(peer.await("InviteAudio"), "SessionID"));
		sdk.getAudioRequestInstance().CancelInviteAudioRequest(call("A0"));
		assertEquals("A0", Peer.body(peer.await("CancelInviteAudio"), "SessionID"));
		peer.send("InviteAudio", me, "Single", "<SessionID>A1</SessionID>");
		assertEquals("A1", calls.awaitMsg("RecvInviteAudioMsg").getString("SessionID"));
		peer.send("CancelInviteAudio", me, "Single", "<SessionID>A1</SessionID>");
		calls.await("RecvCancelInviteAudioMsg");
		// refused, both ways
		peer.send("InviteAudio", me, "Single", "<SessionID>A2</SessionID>");
		calls.await("RecvInviteAudioMsg");
		sdk.getAudioRequestInstance().RefuseAudioRequest(call("A2"));
		peer.await("RefuseAudio");
		sdk.getAudioRequestInstance().InviteAudioRequest(call("A3"));
		peer.send("RefuseAudio", me, "Single", "<SessionID>A3</SessionID>");
		calls.await("RecvRefuseAudioMsg");

		// accepted: the peer opens this side's device, which relays what is sent to ListenAPort
		peer.send("InviteAudio", me, "Single", "<SessionID>A4</SessionID>");
		calls.await("RecvInviteAudioMsg");
		sdk.getAudioRequestInstance().AcceptAudioRequest(call("A4"));
		peer.await("AcceptAudio");
		// PublicIP and PublicPort name peerMedia, so that is where this side's relayed audio
		// should go. The SSRC has the 8 hex digits that arrives expects.
		peer.send("OpenRemoteAudioDevice", me, "Single", "<SessionID>A4</SessionID><SSRC>0A0B0C0D</SSRC>"
				+ "<PublicIP>127.0.0.1</PublicIP><PublicPort>" + peerMedia.getLocalPort() + "</PublicPort>");
		assertEquals("0A0B0C0D", calls.awaitMsg("RecvOpenRemoteAudioDeviceMsg").getString("SSRC"));
		Element result = peer.await("OpenRemoteAudioDeviceResult");
		assertEquals("OK", Peer.body(result, "Result"));
		assertEquals("0A0B0C0D", Peer.body(result, "SSRC"));
		InetSocketAddress listen = new InetSocketAddress(LOCAL, listenAPort);
		// What the engine's audio socket sends to ListenAPort must come out at peerMedia. 60 tries
		// at 50 ms each take about 3 s.
		assertTrue(arrives(audio, listen, "0A0B0C0D", peerMedia, 60));

		sdk.getAudioRequestInstance().CloseAudioRequest(call("A4"));
		assertEquals("A4", Peer.body(peer.await("CloseAudio"), "SessionID"));
		// Waiting for the listen port to be released keeps the next check from failing on a
		// listener that is still open.
		awaitFree(listenAPort);
		// 10 tries, about 0.5 s, in which nothing may be forwarded.
		assertFalse(arrives(audio, listen, "0A0B0C0D", peerMedia, 10));

		// accepted by the peer: this side asks it to open its device; the peer then closes
		sdk.getAudioRequestInstance().InviteAudioRequest(call("A5"));
		peer.send("AcceptAudio", me, "Single", "<SessionID>A5</SessionID>");
		calls.await("RecvAcceptAudioMsg");
		Element open = peer.await("OpenRemoteAudioDevice");
		// An SSRC the SDK picks itself is also 8 characters long.
		assertEquals(8, Peer.body(open, "SSRC").length());
		assertEquals("127.0.0.1", Peer.body(open, "PublicIP"));
		peer.send("CloseAudio", me, "Single", "<SessionID>A5</SessionID>");
		assertEquals("A5", calls.awaitMsg("RecvCloseAudioMsg").getString("SessionID"));
	}

	@Test
	public void videoCallOpensBothLegsSwitchesAndCloses() throws Exception {
		sdk.getVideoRequestInstance().InviteVideoRequest(msg("ToUser", peer.id, "GroupType", "Single", "SessionID", "V1", "AudioID", "VA1"));
		assertEquals("VA1", Peer.body(peer.await("InviteVideo"), "AudioID"));
		peer.send("AcceptVideo", me, "Single", "<SessionID>V1</SessionID>");
		calls.await("RecvAcceptVideoMsg");
		// this side asks the peer to open its camera and its microphone
		String videoSSRC = Peer.body(peer.await("OpenRemoteVideoDevice"), "SSRC");
		Element openAudio = peer.await("OpenRemoteAudioDevice");
		assertEquals("VA1", Peer.body(openAudio, "SessionID"));
		String audioSSRC = Peer.body(openAudio, "SSRC");
		peer.send("OpenRemoteVideoDeviceResult", me, "Single", "<SSRC>" + videoSSRC + "</SSRC><Result>OK</Result><SessionID>V1</SessionID>");
		assertEquals(videoSSRC, calls.awaitMsg("RecvOpenRemoteVIdeoDeviceResultMsg").getString("SSRC"));
		peer.send("OpenRemoteAudioDeviceResult", me, "Single", "<SSRC>" + audioSSRC + "</SSRC><Result>OK</Result><SessionID>VA1</SessionID>");
		// the peer's media reaches VideoIP:VideoPort and AudioIP:AudioPort through the relay
		InetSocketAddress mpv = new InetSocketAddress(Sdk.config("MPIP"), Integer.parseInt(Sdk.config("MPVPort")));
		InetSocketAddress mpa = new InetSocketAddress(Sdk.config("MPIP"), Integer.parseInt(Sdk.config("MPAPort")));
		assertTrue(arrives(peerMedia, mpv, videoSSRC, video, 60));
		assertTrue(arrives(peerMedia, mpa, audioSSRC, audio, 60));

		// The peer's switch is passed up first. After that, this side's own request must reach the
		// peer.
		peer.send("SwitchVideoToAudio", me, "Single", "<SessionID>V1</SessionID>");
		assertEquals("V1", calls.awaitMsg("RecvSwitchVideoToAudioMsg").getString("SessionID"));
		sdk.getVideoRequestInstance().SwitchVideoToAudioRequest(call("V1"));
		peer.await("SwitchVideoToAudio");

		// closing the video closes its audio leg too
		peer.send("CloseVideo", me, "Single", "<SessionID>V1</SessionID>");
		calls.await("RecvCloseVideoMsg");
		assertEquals("VA1", calls.awaitMsg("RecvCloseAudioMsg").getString("SessionID"));
		// Once the call is closed, neither SSRC is forwarded.
		assertFalse(arrives(peerMedia, mpv, videoSSRC, video, 10));
		assertFalse(arrives(peerMedia, mpa, audioSSRC, audio, 10));
	}

	/** Call parameters for a session with the peer. */
	private static solvenex.interfaces.IMessage call(String session) {
		return msg("ToUser", peer.id, "GroupType", "Single", "SessionID", session);
	}

	/**
	 * Sends an RTP packet with ssrc from sender to target every 50 ms, up to tries times, and
	 * tells whether one arrives at receiver.
	 */
	private static boolean arrives(DatagramSocket sender, InetSocketAddress target, String ssrc,
			DatagramSocket receiver, int tries) throws Exception {
		// The packet is a 12-byte RTP header plus 8 zero payload bytes. 0x80 is version 2 with no
		// padding, extension or CSRC.
		byte[] rtp = new byte[20];
		rtp[0] = (byte) 0x80;
		// Bytes 8 to 11 hold the SSRC big-endian, so "0A0B0C0D" gives 0x0A 0x0B 0x0C 0x0D.
		// Anything other than 8 hex digits throws.
		for (int i = 0; i < 4; i++)
			rtp[8 + i] = (byte) Integer.parseInt(ssrc.substring(2 * i, 2 * i + 2), 16);
		DatagramPacket got = new DatagramPacket(new byte[1500], 1500);
		// The drain ends on the receiver's first timeout, so the receiver must have one set, as
		// every socket from socket() does.
		try {
			// packets of an earlier check may still be waiting
			while (true)
				receiver.receive(got);
		} catch (SocketTimeoutException e) {
		}
		for (int i = 0; i < tries; i++) {
			sender.send(new DatagramPacket(rtp, rtp.length, target));
			try {
				receiver.receive(got);
				// Only the received length is compared, because the buffer is 1500 bytes. Any
				// other packet just uses up a try.
				if (Arrays.equals(Arrays.copyOf(got.getData(), got.getLength()), rtp))
					return true;
			} catch (SocketTimeoutException e) {
			}
		}
		return false;
	}

	private static DatagramSocket socket() throws SocketException {
		DatagramSocket s = new DatagramSocket(new InetSocketAddress(LOCAL, 0));
		// The 50 ms timeout turns each receive into a short poll, which sets the pace of arrives.
		s.setSoTimeout(50);
		return s;
	}

	private static int freePort() throws SocketException {
		DatagramSocket s = new DatagramSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** Waits until the SDK no longer listens on port. */
	private static void awaitFree(int port) throws Exception {
		// Up to 100 tries, 50 ms apart, about 5 s in all. Binding only succeeds once nothing else
		// holds the port.
		for (int i = 0; i < 100; i++) {
			try {
				new DatagramSocket(port).close();
				return;
			} catch (SocketException e) {
				Thread.sleep(50);
			}
		}
		throw new AssertionError("port " + port + " is still in use");
	}
}
