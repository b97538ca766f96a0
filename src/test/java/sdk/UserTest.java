/*
 * Tests the SDK's user module: friends, profile lookup and change, avatar transfer, the blacklist,
 * password change, and transfer messages. One account is registered and logged in once per class
 * in login(), and every test acts as that user, whose UserID is kept in me. Most tests log in a
 * Peer, a raw socket client under another account, to play the other side. What the SDK sends
 * shows up in the Peer's inbox, and what the Peer sends comes back as SDK callbacks.
 * passwordChangeNeedsTheOldOne logs the SDK into a second account and ends by signing back in as
 * account, so tests that run after it still act as me.
 */
package sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sdk.Sdk.calls;
import static sdk.Sdk.msg;
import static sdk.Sdk.sdk;

import android.sub.PubStruct;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/** Users and friends, U1 to U10; U11 is in CallTest, whose media it points. */
public class UserTest extends SdkTest {
	private static String me;
	private static String account;

	@BeforeClass
	public static void login() throws Exception {
		account = Sdk.account();
		me = Sdk.login(account);
	}

	/** The SDK asks a peer, the peer accepts; then the friend is listed, changed and deleted. */
	private Peer befriend() throws Exception {
		// Three steps. The SDK's request is answered by OnIsNotFriend with our SessionID, and the
		// server passes FriendAddFirstSerToDes to the peer. The peer answers FriendAddThird Accept
		// under that SessionID. The SDK then gets OnRequestFriendAccept, and the peer gets
		// FriendAddThirdResponse OK.
		Peer peer = new Peer().login(Sdk.account());
		sdk.getUserInstance().RequestFriend(msg("ToUser", peer.id, "FriendSourceID", "3", "SessionID", "S-" + peer.id));
		assertEquals("S-" + peer.id, calls.awaitMsg("OnIsNotFriend").getString("SessionID"));
		Element request = peer.await("FriendAddFirstSerToDes");
		assertEquals(me, Peer.body(request, "UserID"));
		peer.send("FriendAddThird", me, "Single", "<SessionID>S-" + peer.id
				+ "</SessionID><AddResult>Accept</AddResult><Addition/><FriendSourceID>4</FriendSourceID>");
		assertEquals("Accept", calls.awaitMsg("OnRequestFriendAccept").getString("AddResult"));
		assertEquals("OK", Peer.body(peer.await("FriendAddThirdResponse"), "Result"));
		return peer;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void friendIsListedChangedAndDeleted() throws Exception {
		Peer peer = befriend();
		sdk.getUserInstance().GetFriendList(msg());
		// Index 2 of the recorded call holds the list. Its FriendSourceID is the "3" from our
		// request, not the "4" the peer answered with.
		List<PubStruct.FriendInfo> friends = (List<PubStruct.FriendInfo>) calls.await("OnGetFriendListOK")[2];
		assertEquals(1, friends.size());
		assertEquals(peer.id, friends.get(0).get("FriendUserID"));
		assertEquals("3", friends.get(0).get("FriendSourceID"));

		// The change carries only the friend's ID and the new remark name.
		PubStruct.FriendInfo change = new PubStruct.FriendInfo(msg());
		change.set("FriendUserID", peer.id);
		change.set("FriendRemarkName", "Bob");
		sdk.getUserInstance().ModifyFriendInfo(msg(), change);
		assertEquals("Bob", ((PubStruct.FriendInfo) calls.await("OnModifyFriendInfoOK")[2]).get("FriendRemarkName"));

		sdk.getUserInstance().DeleteFriend(msg("UserID", peer.id));
		assertEquals(peer.id, calls.awaitMsg("OnDeleteFriendOK").getString("UserID"));
		// Once deleted, a second delete fails with NotFriend. A later modify also fails, with text
		// that names the peer.
		sdk.getUserInstance().DeleteFriend(msg("UserID", peer.id));
		assertEquals("NotFriend", calls.awaitMsg("OnDeleteFriendFailed").getString("ErrorInfo"));
		sdk.getUserInstance().ModifyFriendInfo(msg(), change);
		assertEquals("no friend " + peer.id, calls.awaitMsg("OnModifyFriendInfoFailed").getString("ErrorInfo"));
	}

	@Test
	public void requestFromAPeerIsTalkedAboutRefusedThenAccepted() throws Exception {
		Peer peer = new Peer().login(Sdk.account());
		peer.send("FriendAddFirst", me, "Single", "<SessionID>R1</SessionID><UserID>" + me
				+ "</UserID><Addition>hello</Addition><FriendSourceID>1</FriendSourceID>");
		// The request arrives with two arguments: an IMessage at index 1 and the sender's UserInfo
		// at index 2, both holding the peer's UserID.
		Object[] got = calls.await("OnReceiveRequestFriendMsg");
		assertEquals(peer.id, ((IMessage) got[1]).getString("UserID"));
		assertEquals(peer.id, ((PubStruct.UserInfo) got[2]).get("UserID"));
		assertEquals("OK", Peer.body(peer.await("FriendAddFirstSerToSrc"), "Result"));

		// Within session R1 and before any answer, TChatData reaches the peer as FriendAddSecond.
		sdk.getUserInstance().RequestFriendTempChat(msg("ToUser", peer.id, "SessionID", "R1", "TChatData", "who?"));
		assertEquals("who?", Peer.body(peer.await("FriendAddSecond"), "TChatData"));
		sdk.getUserInstance().RequestFriendRefuse(msg("ToUser", peer.id, "SessionID", "R1"));
		assertEquals("Refuse", Peer.body(peer.await("FriendAddThird"), "AddResult"));
		// After the peer receives the refusal, the SDK still waits for the server's confirmation
		// callback.
		calls.await("OnFriendAddThirdResponseOK");

		// A second request under a new SessionID, R2, is accepted this time.
		peer.send("FriendAddFirst", me, "Single", "<SessionID>R2</SessionID><UserID>" + me
				+ "</UserID><Addition/><FriendSourceID>1</FriendSourceID>");
		calls.await("OnReceiveRequestFriendMsg");
		peer.await("FriendAddFirstSerToSrc");
		sdk.getUserInstance().RequestFriendAccept(msg("ToUser", peer.id, "SessionID", "R2", "FriendSourceID", "2"));
		assertEquals("Accept", Peer.body(peer.await("FriendAddThird"), "AddResult"));
		calls.await("OnFriendAddThirdResponseOK");
		// both sides keep the friend now
		peer.send("<Message><MessageType>GetMyFriendList</MessageType><MessageID>L</MessageID><FromUser>" + peer.id
				+ "</FromUser><ToUser>0</ToUser><InfoLevel>1</InfoLevel></Message>");
		// The peer's own friend list now shows us, so the acceptance is stored for both sides.
		assertEquals(me, peer.await("GetFriendListResponse").element("Body").element("FriendList").element("FriendInfo")
				.elementText("FriendUserID"));
		peer.send("FriendAddFirst", me, "Single", "<SessionID>R3</SessionID><UserID>" + me
				+ "</UserID><Addition/><FriendSourceID>1</FriendSourceID>");
		// Once the two are friends, a further request is answered with Result "2" instead of "OK".
		assertEquals("2", Peer.body(peer.await("FriendAddFirstSerToSrc"), "Result"));
	}

	@Test
	public void userInfoOwnByUserIDAndByAccount() throws Exception {
		// The lookups return the record in different shapes. By UserID it comes back as a UserInfo
		// at index 2, and by account as an IMessage. The failure texts also differ: "no user
		// nobody" and "NotExist".
		sdk.getUserInstance().GetUserInfo(msg("UserID", me));
		assertEquals(account, ((PubStruct.UserInfo) calls.await("OnGetUserInfoOK")[2]).get("Account"));
		sdk.getUserInstance().GetUserInfoByUserID(msg("UserID", me));
		assertEquals(account, ((PubStruct.UserInfo) calls.await("OnGetUserInfoByUserIDOK")[2]).get("Account"));
		sdk.getUserInstance().GetUserInfoByAccount(msg("Account", account));
		assertEquals(me, calls.awaitMsg("OnGetUserInfoByAccountOK").getString("UserID"));
		sdk.getUserInstance().GetUserInfo(msg("UserID", "nobody"));
		assertEquals("no user nobody", calls.awaitMsg("OnGetUserInfoFailed").getString("ErrorInfo"));
		sdk.getUserInstance().GetUserInfoByAccount(msg("Account", "nobody"));
		assertEquals("NotExist", calls.awaitMsg("OnGetUserInfoByAccountFailed").getString("ErrorInfo"));
	}

	@Test
	public void modifiedInfoReplacesTheCachedRecord() throws Exception {
		// Only Signature is set in the change.
		PubStruct.UserInfo change = new PubStruct.UserInfo(msg());
		change.set("Signature", "busy");
		sdk.getUserInstance().ModifyUserInfo(change);
		PubStruct.UserInfo ui = (PubStruct.UserInfo) calls.await("OnModifyUserInfoOK")[2];
		assertEquals("busy", ui.get("Signature"));
		// the cache is replaced after the callback: one more round trip lets that finish
		sdk.getUserInstance().GetUserInfo(msg("UserID", me));
		calls.await("OnGetUserInfoOK");
		assertEquals("busy", ShareData.getInstance().getUserInfo().get("Signature"));
		// the whole record comes back, so the cache keeps what was not changed
		assertEquals(account, ShareData.getInstance().getUserInfo().get("Name"));
	}

	@Test
	public void avatarIsUploadedAndDownloaded() throws Exception {
		// the login fetched the default avatar
		File fallback = new File(ShareData.getInstance().getUserAvatarFilePath(), "DefaultAvatar.jpg");
		// Waits up to 100 × 50 ms = 5 s for the default avatar fetched at login to be non-empty.
		for (int i = 0; i < 100 && fallback.length() == 0; i++)
			Thread.sleep(50);
		assertTrue(fallback.length() > 0);

		File face = Sdk.file("face.jpg", 2048);
		// The upload returns 0. The SDK then updates the profile itself, so OnModifyUserInfoOK
		// carries the same Avatar name as OnUserAvatarUploadOK.
		assertEquals(0, sdk.getUserInstance().UpLoadAvatarRequest(msg("FileFullName", face.getPath())));
		String avatar = calls.awaitMsg("OnUserAvatarUploadOK").getString("Avatar");
		assertEquals(avatar, ((PubStruct.UserInfo) calls.await("OnModifyUserInfoOK")[2]).get("Avatar"));

		sdk.getUserInstance().DownLoadAvatarRequest(msg("UserID", me, "Avatar", avatar));
		IMessage got = calls.awaitMsg("OnUserAvatarDownloadOK");
		// The file named by FileFullName must match the uploaded bytes exactly.
		assertArrayEquals(Files.readAllBytes(face.toPath()), Files.readAllBytes(new File(got.getString("FileFullName")).toPath()));

		// a file with no extension gives the file's ID alone
		assertEquals(0, sdk.getUserInstance().UpLoadAvatarRequest(msg("FileFullName", Sdk.file("face", 2048).getPath(), "FileID", "AV-2")));
		assertEquals("AV-2", calls.awaitMsg("OnUserAvatarUploadOK").getString("Avatar"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void blacklistAddListDelete() throws Exception {
		Peer peer = new Peer().login(Sdk.account());
		sdk.getUserInstance().AddBlacklistRequest(msg("UserID", peer.id));
		assertEquals(peer.id, calls.awaitMsg("OnAddBlacklistOK").getString("UserID"));
		sdk.getUserInstance().GetBlacklistRequest(msg());
		// Index 2 holds the list as IMessage entries, each keyed by UserID.
		List<IMessage> list = (List<IMessage>) calls.await("OnGetBlacklistOK")[2];
		assertEquals(peer.id, list.get(0).getString("UserID"));
		sdk.getUserInstance().DeleteBlacklistRequest(msg("UserID", peer.id));
		assertEquals(peer.id, calls.awaitMsg("OnDeleteBlacklistOK").getString("UserID"));
		// A second delete of the same user fails with NotInBlacklist.
		sdk.getUserInstance().DeleteBlacklistRequest(msg("UserID", peer.id));
		assertEquals("NotInBlacklist", calls.awaitMsg("OnDeleteBlacklistFailed").getString("ErrorInfo"));
	}

	@Test
	public void passwordChangeNeedsTheOldOne() throws Exception {
		// A separate account is used, so the password of account, shared by the other tests, stays
		// "pw". From here the SDK is signed in as other.
		String other = Sdk.account();
		String userid = Sdk.login(other);
		sdk.getUserInstance().ModifyPasswordRequest(msg("UserID", userid, "OldPassWord", "nope", "NewPassWord", "pw2"));
		assertEquals("WrongOld", calls.awaitMsg("OnModifyPasswordFailed").getString("ErrorInfo"));
		sdk.getUserInstance().ModifyPasswordRequest(msg("UserID", userid, "OldPassWord", "pw", "NewPassWord", "pw2"));
		assertEquals(userid, calls.awaitMsg("OnModifyPasswordOK").getString("UserID"));
		// The old password is now refused and the new one accepted. The OnPreLoginOK calls stay
		// unawaited in the recorder until the next test clears it.
		sdk.getLoginInstance().PreLogin(msg("UserAccount", other, "PassWord", "pw"));
		calls.await("OnEncryptLoginFailed");
		sdk.getLoginInstance().PreLogin(msg("UserAccount", other, "PassWord", "pw2"));
		calls.await("OnEncryptLoginOK");
		// Signing back in as account restores the SDK to the class's user and refreshes me.
		me = Sdk.signIn(account);
	}

	@Test
	public void transferMessageBothWays() throws Exception {
		Peer peer = new Peer().login(Sdk.account());
		// Reason travels in the Body both ways: the peer's TransferMsg reaches the SDK as
		// RecvTransferMsg, and TransferMsgRequest reaches the peer as TransferMsg.
		peer.send("TransferMsg", me, "Single", "<Reason>call me</Reason>");
		assertEquals("call me", calls.awaitMsg("RecvTransferMsg").getString("Reason"));
		sdk.getUserInstance().TransferMsgRequest(msg("ToUser", peer.id, "Reason", "later"));
		assertEquals("later", Peer.body(peer.await("TransferMsg"), "Reason"));
	}
}
