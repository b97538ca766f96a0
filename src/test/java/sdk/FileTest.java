/*
 * Runs file transfers through the SDK's file module and the configured file relay, then checks the
 * copies byte for byte against the sources made by Sdk.file. The class signs in once, and the
 * shared me lets most invites loop back so the same SDK plays sender and receiver. Callbacks are
 * read in order from the shared calls recorder, and calls.clear() precedes steps whose success or
 * error must not be confused with an earlier transfer's. For closed transfers, peerSends stores
 * the relay's FileSSRC in the static ssrc, and frames reads it, so frames works only after
 * peerSends has run.
 */
package sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sdk.Sdk.calls;
import static sdk.Sdk.msg;
import static sdk.Sdk.sdk;

import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.MessageProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;

import msgdispatcher.MessageHolder;

import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File invites offline (F1) and online (F2), upload and download by FileID (F3), the file
 * module's sample start (F4), cancelling an invite (F5) and closing a transfer (F6). Most invites
 * go to the SDK's own user, so that both sides run through the SDK; a closed transfer comes from
 * a peer, which sends its frames at its own pace.
 */
public class FileTest extends SdkTest {
	/**
	 * Signed in once for the whole class and used as ToUser, so one SDK both offers and receives
	 * most files.
	 */
	private static String me;

	@BeforeClass
	public static void login() throws Exception {
		me = Sdk.login(Sdk.account());
	}

	@Test
	public void offlineInviteIsUploadedThenAccepted() throws Exception {
		File f = Sdk.file("offline.bin", 5000);
		// For an Offline invite the test waits, in turn, for OnFileInviteAccept,
		// OnFileTransSuccess of the upload, and only then the receiving side's OnFileInvite.
		assertEquals(0, sdk.getFileinstance().FileInvite(
				msg("ToUser", me, "FileID", "OFF-1", "FileFullName", f.getPath(), "FileType", "Offline")));
		calls.await("OnFileInviteAccept");
		assertEquals("OFF-1", calls.awaitMsg("OnFileTransSuccess").getString("FileID"));
		IMessage invite = calls.awaitMsg("OnFileInvite");
		assertEquals("offline.bin", invite.getString("FileName"));
		assertEquals(me, invite.getString("FromUser"));

		File copy = new File(Sdk.dir, "offline-copy.bin");
		// Accepting names the local destination; the file is then fetched from the relay into it.
		assertEquals(0, sdk.getFileinstance().FileInviteAccept(msg("FileID", "OFF-1", "FileFullName", copy.getPath())));
		// the receiver, then the sender, are told
		assertEquals("OK", calls.awaitMsg("OnFileTransSuccess").getString("Result"));
		// Two OnFileTransSuccess callbacks are expected because both ends of the loop-back
		// transfer run in this SDK.
		assertEquals("OK", calls.awaitMsg("OnFileTransSuccess").getString("Result"));
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void fileThatCannotBeWrittenEndsInAnErrorOnly() throws Exception {
		File f = Sdk.file("unwritable.bin", 100);
		sdk.getFileinstance().FileInvite(msg("ToUser", me, "FileID", "OFF-4", "FileFullName", f.getPath(), "FileType", "Offline"));
		calls.await("OnFileInvite");
		// Clearing removes the upload's OnFileTransSuccess, so the negative check below sees only
		// callbacks that follow the accept.
		calls.clear();
		// The folders no/dir do not exist under Sdk.dir, so the destination cannot be opened for
		// writing.
		sdk.getFileinstance().FileInviteAccept(msg("FileID", "OFF-4", "FileFullName", new File(Sdk.dir, "no/dir/x.bin").getPath()));
		// The failure surfaces once as OnFileTransError with info "Write File Error!", and no
		// success may follow within 500 ms.
		assertEquals("Write File Error!", calls.awaitMsg("OnFileTransError").getString("info"));
		assertFalse(calls.calledWithin("OnFileTransSuccess", 500));
	}

	@Test
	public void restartedFileModuleKeepsOneWorkingLink() throws Exception {
		String port = ShareData.getInstance().getLocalFileTransPort();
		// Pushing a ReStart message through MessageHolder restarts the file module, which then
		// reports a new local transfer port in ShareData.
		MessageHolder.getInstance().PushMsg(new MessageProvider().createMessage("ReStart"));
		// Polls up to 100 × 50 ms = 5 s for the port to change; if it never does, the test goes on
		// and the transfer below decides the result.
		for (int i = 0; i < 100 && port.equals(ShareData.getInstance().getLocalFileTransPort()); i++)
			Thread.sleep(50);
		// 200 × 1024 + 5 bytes spans many frames, so the whole transfer must run over the link set
		// up after the restart.
		File f = Sdk.file("restart.bin", 200 * 1024 + 5);
		sdk.getFileinstance().FileInvite(msg("ToUser", me, "FileID", "OFF-5", "FileFullName", f.getPath(), "FileType", "Offline"));
		calls.await("OnFileInvite");
		calls.clear();
		File copy = new File(Sdk.dir, "restart-copy.bin");
		sdk.getFileinstance().FileInviteAccept(msg("FileID", "OFF-5", "FileFullName", copy.getPath()));
		assertEquals("OK", calls.awaitMsg("OnFileTransSuccess").getString("Result"));
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void refusedOfflineInviteReachesTheSender() throws Exception {
		File f = Sdk.file("refused.bin", 100);
		sdk.getFileinstance().FileInvite(msg("ToUser", me, "FileID", "OFF-2", "FileFullName", f.getPath(), "FileType", "Offline"));
		calls.await("OnFileInvite");
		// Refusing returns 0 for an invite this SDK received; the sender side is then told through
		// OnFileTransError with info "Refused".
		assertEquals(0, sdk.getFileinstance().FileInviteRefuse(msg("FileID", "OFF-2")));
		IMessage refused = calls.awaitMsg("OnFileTransError");
		assertEquals("OFF-2", refused.getString("FileID"));
		assertEquals("Refused", refused.getString("info"));
		// an invite nobody received cannot be answered
		assertEquals(2, sdk.getFileinstance().FileInviteRefuse(msg("FileID", "NONE")));
	}

	@Test
	public void onlineInviteGoesThroughTheRelayToThePeer() throws Exception {
		File f = Sdk.file("online.bin", 3 * 1024);
		assertEquals(0, sdk.getFileinstance().FileInvite(
				msg("ToUser", me, "FileID", "ON-1", "FileFullName", f.getPath(), "FileType", "Online")));
		// The receiving side sees the FileType the sender chose, here Online, in its OnFileInvite.
		assertEquals("Online", calls.awaitMsg("OnFileInvite").getString("FileType"));
		File copy = new File(Sdk.dir, "online-copy.bin");
		sdk.getFileinstance().FileInviteAccept(msg("FileID", "ON-1", "FileFullName", copy.getPath()));
		calls.await("OnFileInviteAccept");
		// Both OnFileTransSuccess callbacks name ON-1, one for each end of the loop-back transfer.
		assertEquals("ON-1", calls.awaitMsg("OnFileTransSuccess").getString("FileID"));
		assertEquals("ON-1", calls.awaitMsg("OnFileTransSuccess").getString("FileID"));
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void cancelledInviteIsGoneForTheInvitee() throws Exception {
		File f = Sdk.file("cancelled.bin", 100);
		sdk.getFileinstance().FileInvite(msg("ToUser", me, "FileID", "ON-2", "FileFullName", f.getPath(), "FileType", "Online"));
		calls.await("OnFileInvite");
		// Cancelling returns 0 and reaches the invitee, here this SDK, as OnFileInviteCansel with
		// FromUser set to me.
		assertEquals(0, sdk.getFileinstance().FileInviteCansel(msg("FileID", "ON-2")));
		IMessage cancelled = calls.awaitMsg("OnFileInviteCansel");
		assertEquals(me, cancelled.getString("FromUser"));
		assertEquals("ON-2", cancelled.getString("FileID"));
		// Once cancelled, the invite is unknown to the invitee, so accepting it returns 2.
		assertEquals(2, sdk.getFileinstance().FileInviteAccept(msg("FileID", "ON-2", "FileFullName", f.getPath() + ".copy")));
		// the invite is gone on this side too
		assertEquals(2, sdk.getFileinstance().FileInviteCansel(msg("FileID", "ON-2")));
	}

	@Test
	public void sendResultOfAFileNoLongerSentIsDropped() throws Exception {
		Peer peer = new Peer().login(Sdk.account());
		File f = Sdk.file("late.bin", 100);
		sdk.getFileinstance().FileInvite(msg("ToUser", me, "FileID", "OFF-3", "FileFullName", f.getPath(), "FileType", "Offline"));
		calls.await("OnFileInvite");
		assertEquals(0, sdk.getFileinstance().FileInviteCansel(msg("FileID", "OFF-3")));
		// a result that comes after the cancel, or for a file never sent, leaves the SDK running
		peer.send("FileSendResult", me, "Single", "<FileID>OFF-3</FileID><Result>OK</Result>");
		// A result for a FileID that was never sent takes the same path as the late one above.
		peer.send("FileSendResult", me, "Single", "<FileID>NONE</FileID><Result>OK</Result>");
		// A text message sent after both results still reaching OnRecvChatMessage shows the SDK
		// kept processing incoming messages.
		peer.send("TextMessage", me, "Single", "<Text>still here</Text>");
		assertTrue(calls.awaitMsg("OnRecvChatMessage").getString("Body").contains("still here"));
	}

	@Test
	public void closedTransferTellsTheOtherSideAndEndsWithoutSuccess() throws Exception {
		Peer peer = new Peer().login(Sdk.account());
		// closed on this side: the peer, which sends, is told
		Socket link = peerSends(peer, "ON-3");
		// Closing returns 0 for a transfer in progress and sends FileTransClose to the peer with
		// FromUser me.
		assertEquals(0, sdk.getFileinstance().FileTransClose(msg("FileID", "ON-3")));
		Element closed = peer.await("FileTransClose");
		assertEquals(me, closed.elementText("FromUser"));
		assertEquals("ON-3", Peer.body(closed, "FileID"));
		// The peer pushes one more 10-byte frame after the close; no OnFileTransSuccess may follow
		// within 500 ms.
		frames(link, 1, 10);
		assertFalse(calls.calledWithin("OnFileTransSuccess", 500));
		// A FileID with no transfer returns 2.
		assertEquals(2, sdk.getFileinstance().FileTransClose(msg("FileID", "NONE")));

		// closed by the peer: this side stops and is told
		link = peerSends(peer, "ON-4");
		// The peer's close reaches this SDK as OnFileTransClose naming the peer and the file.
		peer.send("FileTransClose", me, "Single", "<FileID>ON-4</FileID>");
		IMessage told = calls.awaitMsg("OnFileTransClose");
		assertEquals(peer.id, told.getString("FromUser"));
		assertEquals("ON-4", told.getString("FileID"));
		frames(link, 1, 10);
		assertFalse(calls.calledWithin("OnFileTransSuccess", 500));
	}

	/**
	 * The peer offers an online file, this side accepts it, and the peer sends the first 200 KB of
	 * it through the relay; returns the peer's link, once the data is arriving.
	 */
	private static Socket peerSends(Peer peer, String fileid) throws Exception {
		// The announced FileSize of 4096000 bytes is far more than the 200 KB peerSends writes, so
		// the transfer is still open when the caller closes it.
		peer.send("OnlineFileInvite", me, "Single", "<FileName>big.bin</FileName><FileSize>4096000</FileSize>"
				+ "<FileType>Online</FileType><FileID>" + fileid + "</FileID>");
		calls.await("OnFileInvite");
		File copy = new File(Sdk.dir, fileid + ".bin");
		sdk.getFileinstance().FileInviteAccept(msg("FileID", fileid, "FileFullName", copy.getPath()));
		// The SDK's accept goes to the peer as OfflineFileInviteResponse; its FileSSRC is kept in
		// ssrc for every frame written afterwards.
		ssrc = Peer.body(peer.await("OfflineFileInviteResponse"), "FileSSRC");
		// The peer's data goes over a TCP connection to the relay's sender address from the test
		// configuration.
		Socket link = new Socket(Sdk.config("FileSenderIP"), Integer.parseInt(Sdk.config("FileSenderPort")));
		// 200 frames of 1024 bytes each is 204800 bytes, the 200 KB sent before returning.
		frames(link, 200, 1024);
		// Waits up to 10 s until the copy holds data, so the caller acts on a transfer that is
		// already flowing.
		long end = System.currentTimeMillis() + 10000;
		while (copy.length() == 0 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		return link;
	}

	/**
	 * Written by peerSends and read by frames; it holds the SSRC of the most recent peerSends
	 * call.
	 */
	private static String ssrc;

	/** count frames of len bytes, stamped with ssrc. */
	private static void frames(Socket link, int count, int len) throws Exception {
		// Every frame is written as the whole 1036-byte buffer, whatever len says; the bytes after
		// the header stay zero.
		byte[] frame = new byte[1036];
		// Copies exactly 8 ASCII bytes of the SSRC, so a shorter SSRC makes arraycopy throw.
		System.arraycopy(ssrc.getBytes("US-ASCII"), 0, frame, 0, 8);
		// len is stored low byte first in bytes 8 and 9: 1024 = 0x0400 gives 0x00 then 0x04, and
		// 10 gives 10 then 0.
		frame[8] = (byte) len;
		frame[9] = (byte) (len >> 8);
		for (int i = 0; i < count; i++)
			link.getOutputStream().write(frame);
	}

	@Test
	public void uploadThenDownloadByFileID() throws Exception {
		File f = Sdk.file("plain.bin", 250 * 1024 + 1);
		IMessage up = msg("FileFullName", f.getPath(), "FileFor", "File", "ResponseType", "NormalFileSendResponse");
		// UploadFile returns 0 and writes the generated FileID back into the message it was given,
		// which is read on the next line.
		assertEquals(0, sdk.getFileinstance().UploadFile(up));
		String fileid = up.getString("FileID");
		IMessage progress = calls.awaitMsg("OnFileTransProccess");
		assertEquals(fileid, progress.getString("FileID"));
		// With 251 frames, 100 transferred gives 100 / 251 = 0.3984, shown as 39.8%.
		assertEquals("100", progress.getString("TransBytes"));
		// 251 frames: the last, short one counts too
		assertEquals("39.8%", progress.getString("TransProcess"));
		assertEquals(fileid, calls.awaitMsg("OnFileTransSuccess").getString("FileID"));

		File copy = new File(Sdk.dir, "plain-copy.bin");
		assertEquals(0, sdk.getFileinstance().DownloadFile(
				msg("FileID", fileid, "FileFullName", copy.getPath(), "ResponseType", "NormalFileRecvResponse")));
		// The download's OnFileTransSuccess carries the destination path as FileName.
		assertEquals(copy.getPath(), calls.awaitMsg("OnFileTransSuccess").getString("FileName"));
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(copy.toPath()));
		// A source file that does not exist is refused with 2.
		assertEquals(2, sdk.getFileinstance().UploadFile(
				msg("FileFullName", new File(Sdk.dir, "missing").getPath(), "FileFor", "File", "ResponseType", "X")));
	}

	@Test
	public void fileModuleSampleStartConnectsToTheRelay() throws Exception {
		// The sample main runs in this JVM, so the relay addresses from the test configuration are
		// handed over as system properties.
		for (String key : new String[] { "FileSenderIP", "FileSenderPort", "FileRecverIP", "FileRecverPort" })
			System.setProperty(key, Sdk.config(key));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured because the sample start reports its address only by
		// printing it.
		System.setOut(new PrintStream(printed, true));
		try {
			zaltalix.modulefile.main.main(new String[0]);
			long end = System.currentTimeMillis() + 10000;
			// Polls the captured output up to 10 s for the FileModuleIPAndPort report.
			while (!printed.toString().contains("FileModuleIPAndPort") && System.currentTimeMillis() < end)
				Thread.sleep(50);
		} finally {
			// Restoring in finally keeps System.out redirected no longer than the wait, even if
			// main throws.
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("MessageType : FileModuleIPAndPort"));
		assertTrue(printed.toString().contains("IP : 127.0.0.1"));
	}
}
