/*
 * Exercises one-to-one text, offline delivery and chat files through the SDK, with a separately
 * logged-in Peer on the far side or, for the file case, the SDK's own user as both sender and
 * receiver. Each test signs in afresh with Sdk.login and reads the SDK's listener callbacks from
 * the shared calls recorder: a step awaits a callback by name, then inspects its arguments.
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

import java.io.File;
import java.nio.file.Files;

import org.dom4j.Element;
import org.junit.Test;

/** Text chat one to one (C1), offline messages (L8), chat files sent and downloaded (C3, C4). */
public class ChatTest extends SdkTest {

	@Test
	public void textChatBothWays() throws Exception {
		String me = Sdk.login(Sdk.account());
		Peer peer = new Peer().login(Sdk.account());

		assertEquals(0, sdk.getChatInstance().SendChatMessage(
				msg("MessageID", "M1", "ToUser", peer.id, "XmlMsg", "<Text>hello</Text>", "GroupType", "Single")));
		Element got = peer.await("TextMessage");
		assertEquals(me, got.elementText("FromUser"));
		assertEquals("hello", got.element("Body").elementText("Text"));
		// The hand-built answer repeats MessageID M1 and the TimeStamp the SDK put on its message;
		// the test then expects SendChatMessageResponse with Result OK.
		peer.send("<Message><MessageType>TextMessageResponse</MessageType><MessageID>M1</MessageID><FromUser>" + peer.id
				+ "</FromUser><ToUser>" + me + "</ToUser><TimeStamp>" + got.elementText("TimeStamp")
				+ "</TimeStamp><Body><Result>OK</Result></Body></Message>");
		assertEquals("OK", calls.awaitMsg("SendChatMessageResponse").getString("Result"));

		String msgid = peer.send("TextMessage", me, "Single", "<Text>hi back</Text>");
		// OnRecvChatMessage passes the message as argument 1 and the group type as argument 2.
		Object[] recv = calls.await("OnRecvChatMessage");
		assertTrue(((IMessage) recv[1]).getString("Body").contains("hi back"));
		assertEquals("Single", recv[2]);
		// the SDK answers the message itself
		assertEquals(msgid, peer.await("TextMessageResponse").elementText("MessageID"));
		// an XmlMsg that is not XML is refused before anything is sent
		assertEquals(2, sdk.getChatInstance().SendChatMessage(
				msg("MessageID", "M2", "ToUser", peer.id, "XmlMsg", "hello", "GroupType", "Single")));
	}

	@Test
	public void messagesToAnOfflineUserArriveAfterGetOfflineMessage() throws Exception {
		String account = Sdk.account();
		String me = Sdk.login(account);
		// Logging out before the peer sends leaves no SDK session to answer, so poll must return
		// null for TextMessageResponse within 300 ms.
		sdk.getLoginInstance().LogOut(msg());
		calls.await("OnLogOutOK");
		Peer peer = new Peer().login(Sdk.account());
		peer.send("TextMessage", me, "Single", "<Text>while you were away</Text>");
		assertEquals(null, peer.poll("TextMessageResponse", 300));

		// The stored message is fetched by calling GetOfflineMessage after signing back in, and
		// arrives through the same OnRecvChatMessage callback as live text.
		Sdk.signIn(account);
		sdk.getLoginInstance().GetOfflineMessage(msg());
		assertTrue(calls.awaitMsg("OnRecvChatMessage").getString("Body").contains("while you were away"));
	}

	@Test
	public void chatFileIsSentNoticedAndDownloaded() throws Exception {
		String me = Sdk.login(Sdk.account());
		// 300 × 1024 + 7 = 307207 bytes, so the file does not end on a 1 KB boundary.
		File f = Sdk.file("photo.bin", 300 * 1024 + 7);
		String notice = "<Body><FileName>photo.bin</FileName><FileSize>" + f.length() + "</FileSize></Body>";
		// The notice is addressed to the SDK's own user, so this SDK also receives it as a
		// ChatFileNotice and answers it.
		assertEquals(0, sdk.getChatInstance().SendBinaryFile(msg("FileFullName", f.getPath(), "ToUser", me,
				"MessageID", "F1", "GroupType", "Single", "NoticeBody", notice, "FileType", "Image")));

		calls.await("SendBinaryFileResponse");
		Object[] recv = calls.await("OnRecvChatMessage");
		IMessage fileNotice = (IMessage) recv[1];
		assertEquals("ChatFileNotice", fileNotice.getString("MessageType"));
		// The FileID comes only from the notice's XmlMsg, which has to parse as XML.
		String fileid = org.dom4j.DocumentHelper.parseText(fileNotice.getString("XmlMsg")).getRootElement()
				.elementText("FileID");
		// the receiver's answer reaches the sender
		assertEquals("OK", calls.awaitMsg("SendChatMessageResponse").getString("Result"));

		// Clearing drops earlier callbacks, so the progress and completion awaited next can only
		// come from the download.
		calls.clear();
		assertEquals(0, sdk.getChatInstance().DownloadChatFile(
				msg("FileName", "copy.bin", "FileID", fileid, "FileSize", String.valueOf(f.length()))));
		IMessage progress = calls.awaitMsg("OnFileTransProccess");
		assertEquals(fileid, progress.getString("FileID"));
		// For the 307207-byte file the expected TotalBytes is "300", so this field is not a raw
		// byte count.
		assertEquals("300", progress.getString("TotalBytes"));
		IMessage done = calls.awaitMsg("OnRecvBinaryFile");
		File copy = new File(done.getString("FileFullName"));
		// The copy lands under ShareData's chat file base path joined with the given FileName.
		assertEquals(new File(ShareData.getInstance().getChatFileBasePath(), "copy.bin").getPath(), copy.getPath());
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(copy.toPath()));
		// a name that leaves the chat file folder is refused
		assertEquals(1, sdk.getChatInstance().DownloadChatFile(msg("FileName", "../x.bin", "FileID", fileid)));

		// a notice that is not XML, or has no FileID, is neither answered nor passed up
		Peer peer = new Peer().login(Sdk.account());
		// The first notice fails to parse and the second parses but has no FileID; the two timed
		// checks below require silence towards both the peer and the SDK's own listener.
		peer.send("ChatFileNotice", me, "Single", "not xml");
		peer.send("ChatFileNotice", me, "Single", "<FileName>a.bin</FileName><FileSize>5</FileSize>");
		assertEquals(null, peer.poll("ChatFileNoticeResponse", 500));
		assertFalse(calls.calledWithin("OnRecvChatMessage", 100));
	}
}
