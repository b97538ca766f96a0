/*
 * Exercises the SDK's login module against the test servers that SdkTest starts: registration,
 * encrypted and plain login, re-login, login state, the server address, being kicked by a second
 * login, and the password hash. Each test makes a fresh account with Sdk.account, so tests never
 * meet an account that is already taken. Each test calls sdk.getLoginInstance() and then waits for
 * the named callback through calls.await or awaitMsg. The recorder is cleared before every test.
 * serverAddressIsReadStoredAndMovesTheLink points the link at a dead port and ends by restoring
 * the shipped address, and later tests in this JVM need that restore.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static sdk.Sdk.calls;
import static sdk.Sdk.msg;
import static sdk.Sdk.sdk;

import android.sub.PubStruct;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;

import org.junit.Test;

/** Login jobs L1 to L7, L9 and L10. */
public class LoginTest extends SdkTest {

	@Test
	public void registerGivesUserInfoAndRefusesATakenAccount() throws Exception {
		String account = Sdk.account();
		IMessage params = msg("UserAccount", account, "UserPassword", "pw", "UserName", "Ann");
		assertEquals(0, sdk.getLoginInstance().RegisterUser(params));
		// await returns the callback name at index 0 and then its arguments, so [1] is the
		// IMessage and [2] is the UserInfo.
		PubStruct.UserInfo ui = (PubStruct.UserInfo) calls.await("OnRegisterOK")[2];
		assertEquals(account, ui.get("Account"));
		assertEquals("Ann", ui.get("Name"));
		assertNotEquals("", ui.get("UserID"));

		// Sending the same params again reuses the account. The return value is not checked; only
		// the failure text is.
		sdk.getLoginInstance().RegisterUser(params);
		assertEquals("account " + account + " is taken", calls.awaitMsg("OnRegisterFailed").getString("ErrorInfo"));
		// the password goes under UserPassword; without it nothing is sent
		assertEquals(1, sdk.getLoginInstance().RegisterUser(msg("UserAccount", account, "UserName", "Ann")));
	}

	@Test
	public void encryptedLoginChecksThePassword() throws Exception {
		String account = Sdk.account();
		String userid = Sdk.login(account);
		// Sdk.login goes through PreLogin and EncryptLogin, and the SDK keeps the resulting UserID
		// in ShareData.
		assertEquals(userid, ShareData.getInstance().getUserID());

		// A wrong password still gets OnPreLoginOK, which this waits for and removes. The failure
		// only comes on the encrypted step.
		sdk.getLoginInstance().PreLogin(msg("UserAccount", account, "PassWord", "wrong"));
		calls.await("OnPreLoginOK");
		assertEquals("wrong account or password", calls.awaitMsg("OnEncryptLoginFailed").getString("ErrorInfo"));
	}

	@Test
	public void plainLoginAndLogout() throws Exception {
		String account = Sdk.account();
		sdk.getLoginInstance().RegisterUser(msg("UserAccount", account, "UserPassword", "pw", "UserName", account));
		String userid = ((PubStruct.UserInfo) calls.await("OnRegisterOK")[2]).get("UserID");

		// Plain LogIn reports both outcomes through LoginResponse, with the error text in Result
		// rather than in a separate failure callback.
		sdk.getLoginInstance().LogIn(msg("UserAccount", account, "PassWord", "bad"));
		assertEquals("wrong account or password", calls.awaitMsg("LoginResponse").getString("Result"));
		sdk.getLoginInstance().LogIn(msg("UserAccount", account, "PassWord", "pw"));
		IMessage ok = calls.awaitMsg("LoginResponse");
		assertEquals("OK", ok.getString("Result"));
		assertEquals(userid, ok.getString("UserID"));

		// LogOut returns 0 and echoes the Addition value back in OnLogOutOK.
		assertEquals(0, sdk.getLoginInstance().LogOut(msg("Addition", "bye")));
		assertEquals("bye", calls.awaitMsg("OnLogOutOK").getString("Addition"));
	}

	@Test
	public void reLoginUsesTheSavedIdentityAndGivesAUsableSession() throws Exception {
		String userid = Sdk.login(Sdk.account());
		Peer peer = new Peer().login(Sdk.account());
		// as in a new process, only the saved config knows the user
		ShareData.getInstance().setUserID(null);
		// With the in-memory UserID cleared, ReLogin still answers with the old UserID.
		sdk.getLoginInstance().ReLogin();
		IMessage m = calls.awaitMsg("ReLoginResponse");
		assertEquals("OK", m.getString("Result"));
		assertEquals(userid, m.getString("UserID"));

		// A chat that reaches the peer with our UserID as FromUser shows the re-established
		// session can send.
		sdk.getChatInstance().SendChatMessage(
				msg("MessageID", "R1", "ToUser", peer.id, "XmlMsg", "<Text>back</Text>", "GroupType", "Single"));
		assertEquals(userid, peer.await("TextMessage").elementText("FromUser"));
	}

	@Test
	public void loginStateReachesTheApp() throws Exception {
		String userid = Sdk.login(Sdk.account());
		// The return value is ignored here. The state also arrives as LoginStatusResponse, with
		// Status "1" while logged in and "0" after LogOut.
		sdk.getLoginInstance().GetLoginState();
		IMessage m = calls.awaitMsg("LoginStatusResponse");
		assertEquals("1", m.getString("Status"));
		assertEquals(userid, m.getString("UserID"));

		sdk.getLoginInstance().LogOut(msg());
		calls.await("OnLogOutOK");
		sdk.getLoginInstance().GetLoginState();
		assertEquals("0", calls.awaitMsg("LoginStatusResponse").getString("Status"));
	}

	@Test
	public void serverAddressIsReadStoredAndMovesTheLink() throws Exception {
		IMessage address = msg();
		// GetIPort fills the message it is given instead of returning the address.
		sdk.getLoginInstance().GetIPort(address);
		assertEquals(Sdk.config("LoginIP"), address.getString("IP"));
		assertEquals(Sdk.config("LoginPort"), address.getString("Port"));

		String nowhere;
		// Binding port 0 yields a free port, which is closed when the try block ends, so nothing
		// listens on it afterwards.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			nowhere = String.valueOf(free.getLocalPort());
		}
		assertEquals(0, sdk.getLoginInstance().SetIPort(msg("IP", "127.0.0.1", "Port", nowhere)));
		sdk.getLoginInstance().GetIPort(address);
		assertEquals(nowhere, address.getString("Port"));
		java.util.Properties saved = new java.util.Properties();
		// SetIPort writes LoginPort into config.properties in Sdk.dir, the path handed to Init.
		try (java.io.FileReader r = new java.io.FileReader(new java.io.File(Sdk.dir, "config.properties"))) {
			saved.load(r);
		}
		assertEquals(nowhere, saved.getProperty("LoginPort"));
		// the link has left the stand-in, so nothing answers
		sdk.getLoginInstance().PreLogin(msg("UserAccount", "nobody", "PassWord", "pw"));
		assertFalse(calls.calledWithin("OnPreLoginOK", 1500));
		// without a port nothing is stored
		assertEquals(1, sdk.getLoginInstance().SetIPort(msg("IP", "127.0.0.3")));
		sdk.getLoginInstance().GetIPort(address);
		assertEquals("127.0.0.1", address.getString("IP"));

		sdk.getLoginInstance().SetIPort(msg("IP", Sdk.config("LoginIP"), "Port", Sdk.config("LoginPort")));
		// A full login proves the link works again on the shipped address.
		Sdk.login(Sdk.account());
	}

	@Test
	public void secondLoginElsewhereKicksTheFirst() throws Exception {
		String account = Sdk.account();
		Sdk.login(account);
		Peer other = new Peer();
		// Peer.login would register first and be refused as taken, so the second device sends
		// StdLogin itself.
		other.send("<Message><MessageType>StdLogin</MessageType><MessageID>1</MessageID><Account>" + account
				+ "</Account><PassWord>pw</PassWord></Message>");
		assertEquals("OK", Peer.body(other.await("LoginResponse"), "Result"));
		assertEquals("account logged in elsewhere", calls.awaitMsg("OnRecvKickMsg").getString("MsgInfo"));
	}

	@Test
	public void encryptAlgorithmIsMD5() {
		// The lowercase hex MD5 digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", sdk.getLoginInstance().EncryptAlgorithm("abc"));
	}
}
