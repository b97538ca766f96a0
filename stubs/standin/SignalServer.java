/*
 * Stand-in for the IM signalling server, which is not part of this SDK and is not available here.
 * It is a ZeroMQ ROUTER at LoginIP:LoginPort that speaks the SDK's XML, in memory: it keeps the
 * accounts, maps each UserID to the identity it logged in from, relays a message addressed to a
 * user (adding the root TimeStamp) or keeps it until that user asks for offline messages, and does
 * the server's own part of login, files and calls; UserDuties and GroupDuties do friends and
 * groups. Replies go out as [identity][xml], with no empty frame: the SDK reads the first frame.
 */
package standin;

import android.sub.LoginModule.EncryptDecryptUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMsg;

public class SignalServer extends Thread {

	/** An account and what the server keeps for it. */
	static class User {
		final String id;
		final String account;
		String password;
		/** UserInfo fields, sent as they are. */
		final Map<String, String> info = new LinkedHashMap<String, String>();
		/** FriendUserID -> the FriendInfo fields this user keeps for that friend. */
		final Map<String, Map<String, String>> friends = new LinkedHashMap<String, Map<String, String>>();
		final Set<String> blacklist = new LinkedHashSet<String>();

		User(String id, String account, String password) {
			this.id = id;
			this.account = account;
			this.password = password;
		}
	}

	private final ZMQ.Socket router;
	private final Queue<String[]> outbox = new ConcurrentLinkedQueue<String[]>();
	private final Random rand = new Random();
	final FileRelay files;
	final MediaRelay media;
	final UserDuties userDuties = new UserDuties(this);
	final GroupDuties groupDuties = new GroupDuties(this);

	final Map<String, User> users = new HashMap<String, User>();
	final Map<String, User> accounts = new HashMap<String, User>();
	private int nextUserID = 10001;
	private final Map<String, String> identityOf = new HashMap<String, String>();
	private final Map<String, String> userOf = new HashMap<String, String>();
	private final Map<String, String> lastIdentity = new HashMap<String, String>();
	/** identity -> {SessionID, LoginTimestamp} of its PreLogin. */
	private final Map<String, String[]> preLogins = new HashMap<String, String[]>();
	private final Map<String, List<String>> offline = new HashMap<String, List<String>>();

	/** FileID -> content, filled by uploads; the relay threads read it. */
	final Map<String, byte[]> stored = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> fileOwner = new HashMap<String, String>();
	/** FileID -> {SSRC, inviter, invitee} of an online invite that waits for its answer. */
	private final Map<String, String[]> onlineInvites = new HashMap<String, String[]>();
	/** MessageIDs of group chat-file notices: the members' answers are not relayed. */
	final Set<String> groupNotices = new HashSet<String>();
	private final Map<String, String> audioOfVideo = new HashMap<String, String>();

	public SignalServer(String ip, String port, FileRelay files, MediaRelay media, byte[] defaultAvatar) {
		super("SignalServer");
		setDaemon(true);
		this.files = files;
		this.media = media;
		stored.put("DefaultAvatar", defaultAvatar);
		router = new ZContext().createSocket(ZMQ.ROUTER);
		// a client that reconnects with its saved identity takes it over
		router.setRouterHandlover(true);
		router.bind("tcp://" + ip + ":" + port);
	}

	@Override
	public void run() {
		ZMQ.PollItem[] items = new ZMQ.PollItem[] { new ZMQ.PollItem(router, ZMQ.Poller.POLLIN) };
		while (!isInterrupted()) {
			ZMQ.poll(items, 1, 20);
			if (items[0].isReadable()) {
				ZMsg msg = ZMsg.recvMsg(router);
				String identity = new String(msg.pop().getData(), ZMQ.CHARSET);
				String xml = new String(msg.pop().getData(), StandardCharsets.UTF_8);
				try {
					synchronized (this) {
						handle(identity, DocumentHelper.parseText(xml).getRootElement());
					}
				} catch (Exception e) {
					System.out.println("<SignalServer> dropped " + xml + ": " + e);
				}
			}
			String[] out;
			while ((out = outbox.poll()) != null) {
				router.sendMore(out[0].getBytes(ZMQ.CHARSET));
				router.send(out[1].getBytes(StandardCharsets.UTF_8), 0);
			}
		}
	}

	private void handle(String identity, Element root) {
		String type = root.elementText("MessageType");
		switch (type) {
		case "RegisterUser": register(identity, root); return;
		case "StdLogin": stdLogin(identity, root); return;
		case "PreLogin": preLogin(identity, root); return;
		case "EncryptLogin": encryptLogin(identity, root); return;
		case "ReLogin": reLogin(identity, root); return;
		}
		String from = userOf.get(identity);
		if (from == null) {
			System.out.println("<SignalServer> not logged in, dropped " + type);
			return;
		}
		String to = text(root, "ToUser");
		String sessionid = bodyText(root, "SessionID");
		switch (type) {
		case "StdLogout":
			userOf.remove(identity);
			identityOf.remove(from);
			Element bye = answer("StdLogoutResponse", from);
			body(bye, "Result", "OK", "Addition", bodyText(root, "Addition"));
			send(identity, bye);
			return;
		case "GetOfflineMessage":
			List<String> kept = offline.remove(from);
			if (kept != null)
				for (String xml : kept)
					outbox.add(new String[] { identity, xml });
			return;
		case "TextMessage":
		case "ChatFileNotice":
			if (groupDuties.FanOut(from, to, root))
				return;
			break;
		case "TextMessageResponse":
			// a member's answer to a group message: the sender was answered once already
			if (groupDuties.isGroup(text(root, "FromUser")))
				return;
			break;
		case "ChatFileNoticeResponse":
			if (groupNotices.contains(text(root, "MessageID")))
				return;
			// the sender's handler reads Result at the root
			root.addElement("Result").setText(bodyText(root, "Result"));
			break;
		case "OfflineFileInvite": offlineFileInvite(from, root); return;
		case "OnlineFileInvite": onlineFileInvite(from, to, root); return;
		case "OnlineFileInviteResponse": onlineFileInviteResponse(from, root); return;
		case "OfflineFileNotifyResponse":
			// sent only by a refusal: tell the file's sender
			String owner = fileOwner.get(bodyText(root, "FileID"));
			if (owner != null) {
				Element refused = message("OfflineFileRecvResult", from, owner);
				body(refused, "Result", "Refused", "FileID", bodyText(root, "FileID"));
				deliver(owner, refused);
			}
			return;
		case "FileInviteCansel":
		case "FileTransClose":
			// a cancelled or closed file is no longer kept, then the message is relayed
			stored.remove(bodyText(root, "FileID"));
			fileOwner.remove(bodyText(root, "FileID"));
			onlineInvites.remove(bodyText(root, "FileID"));
			break;
		case "OfflineFileGet":
			byte[] data = stored.get(bodyText(root, "FileID"));
			if (data != null)
				files.Stream(bodyText(root, "IP") + ":" + bodyText(root, "Port"), bodyText(root, "SSRC"), data);
			return;
		case "InviteVideo":
			audioOfVideo.put(sessionid, bodyText(root, "AudioID"));
			break;
		case "OpenRemoteAudioDevice":
		case "OpenRemoteVideoDevice":
			media.AddRoute(sessionid, bodyText(root, "SSRC"), bodyText(root, "PublicIP"), bodyText(root, "PublicPort"));
			break;
		case "CloseVideo":
			media.DropRoutes(audioOfVideo.remove(sessionid));
			media.DropRoutes(sessionid);
			break;
		case "CloseAudio":
		case "CloseRemoteAudioDevice":
		case "CloseRemoteVideoDevice":
			media.DropRoutes(sessionid);
			break;
		default:
			if (userDuties.Handle(from, type, root) || groupDuties.Handle(from, type, root))
				return;
		}
		// the ACKs are for the server: nothing goes back
		if (type.endsWith("ACK"))
			return;
		if (users.containsKey(to))
			deliver(to, root);
		else
			System.out.println("<SignalServer> no user " + to + ", dropped " + type);
	}

	private void register(String identity, Element root) {
		String account = bodyText(root, "Account");
		Element reply = message("RegisterResponse", "0", "");
		if (accounts.containsKey(account)) {
			body(reply, "Result", "Fail", "ErrorInfo", "account " + account + " is taken");
		} else {
			User u = new User(String.valueOf(nextUserID++), account, bodyText(root, "PassWord"));
			String now = String.valueOf(System.currentTimeMillis());
			u.info.put("UserID", u.id);
			u.info.put("Account", account);
			u.info.put("Name", bodyText(root, "Name"));
			u.info.put("Avatar", bodyText(root, "Avatar"));
			u.info.put("InsertTime", now);
			u.info.put("UpdateTime", now);
			users.put(u.id, u);
			accounts.put(account, u);
			UserInfo(body(reply, "Result", "OK"), u);
		}
		send(identity, reply);
	}

	private void stdLogin(String identity, Element root) {
		User u = accounts.get(text(root, "Account"));
		Element reply = message("LoginResponse", "0", "");
		if (u != null && u.password.equals(text(root, "PassWord"))) {
			login(identity, u);
			body(reply, "Result", "OK", "UserID", u.id);
		} else {
			body(reply, "Result", "Fail", "ErrorInfo", "wrong account or password");
		}
		send(identity, reply);
	}

	private void preLogin(String identity, Element root) {
		String timestamp = String.valueOf(System.currentTimeMillis());
		preLogins.put(identity, new String[] { bodyText(root, "SessionID"), timestamp });
		Element reply = message("PreLoginResponse", "0", "");
		body(reply, "SessionID", bodyText(root, "SessionID"), "Result", "OK", "LoginTimestamp", timestamp);
		send(identity, reply);
	}

	/** EncryptData must be MD5(MD5(LoginTimestamp) + password), with the timestamp of PreLogin. */
	private void encryptLogin(String identity, Element root) {
		String sessionid = bodyText(root, "SessionID");
		String[] pre = preLogins.remove(identity);
		User u = accounts.get(bodyText(root, "Account"));
		Element reply = message("EncryptLoginResponse", "0", "");
		reply.addElement("TimeStamp").setText(timeStamp());
		if (pre != null && pre[0].equals(sessionid) && u != null && bodyText(root, "EncryptData")
				.equals(EncryptDecryptUtils.MD5(EncryptDecryptUtils.MD5(pre[1]) + u.password))) {
			login(identity, u);
			UserInfo(body(reply, "SessionID", sessionid, "Result", "OK"), u);
		} else {
			body(reply, "SessionID", sessionid, "Result", "Fail", "ErrorInfo", "wrong account or password");
		}
		send(identity, reply);
	}

	/** Accepted when the user's last login came from this same identity. */
	private void reLogin(String identity, Element root) {
		String userid = bodyText(root, "UserID");
		Element reply = message("ReLoginResponse", "0", userid);
		reply.addElement("TimeStamp").setText(timeStamp());
		if (identity.equals(lastIdentity.get(userid))) {
			login(identity, users.get(userid));
			body(reply, "Result", "OK").addElement("UserInfo").addElement("UserID").setText(userid);
		} else {
			body(reply, "Result", "Fail", "ErrorInfo", "not the identity of the last login");
		}
		send(identity, reply);
	}

	/** Binds identity and user; the user's other session, if any, is kicked. */
	private void login(String identity, User u) {
		String old = identityOf.get(u.id);
		if (old != null && !old.equals(identity)) {
			Element kick = message("KickMessage", "0", u.id);
			body(kick, "MsgInfo", "account logged in elsewhere");
			send(old, kick);
			userOf.remove(old);
		}
		String previous = userOf.put(identity, u.id);
		if (previous != null && !previous.equals(u.id))
			identityOf.remove(previous);
		identityOf.put(u.id, identity);
		lastIdentity.put(u.id, identity);
	}

	private void offlineFileInvite(final String from, Element root) {
		final String fileid = bodyText(root, "FileID");
		String ssrc = String.format("%08X", rand.nextInt());
		fileOwner.put(fileid, from);
		files.ExpectUpload(ssrc, new FileRelay.Upload() {
			@Override
			public void Progress(int packets) {
				synchronized (SignalServer.this) {
					Element progress = message("FileTransProcess", "0", from);
					body(progress, "FileID", fileid, "TransBytes", String.valueOf(packets));
					deliver(from, progress);
				}
			}

			@Override
			public void Done(byte[] data) {
				stored.put(fileid, data);
				synchronized (SignalServer.this) {
					Element result = message("FileSendResult", "0", from);
					body(result, "FileID", fileid, "Result", "OK");
					deliver(from, result);
				}
			}
		});
		Element reply = message("OfflineFileInviteResponse", "0", from);
		reply.element("MessageID").setText(text(root, "MessageID"));
		body(reply, "FileID", fileid, "Result", "OK", "FileSSRC", ssrc);
		deliver(from, reply);
	}

	/**
	 * No SDK handler takes OnlineFileInvite, so the invitee is told through OfflineFileNotify with
	 * the SSRC that the transfer will use.
	 */
	private void onlineFileInvite(String from, String to, Element root) {
		String fileid = bodyText(root, "FileID");
		String ssrc = String.format("%08X", rand.nextInt());
		onlineInvites.put(fileid, new String[] { ssrc, from, to });
		Element notify = message("OfflineFileNotify", from, to);
		body(notify, "FileID", fileid, "FileName", bodyText(root, "FileName"), "FileSize", bodyText(root, "FileSize"),
				"FileType", "Online", "SSRC", ssrc);
		deliver(to, notify);
	}

	/**
	 * The invitee's answer reaches the inviter as OfflineFileInviteResponse; on Accept the relay
	 * passes the inviter's frames straight to the invitee's receiver link.
	 */
	private void onlineFileInviteResponse(String from, Element root) {
		String[] invite = onlineInvites.remove(bodyText(root, "FileID"));
		if (invite == null || !invite[2].equals(from))
			return;
		Element reply = message("OfflineFileInviteResponse", from, invite[1]);
		if (bodyText(root, "Result").equals("Accept")) {
			files.Forward(invite[0], bodyText(root, "IP") + ":" + bodyText(root, "Port"));
			body(reply, "FileID", bodyText(root, "FileID"), "Result", "OK", "FileSSRC", invite[0]);
		} else {
			body(reply, "FileID", bodyText(root, "FileID"), "Result", bodyText(root, "Result"));
		}
		deliver(invite[1], reply);
	}

	// ---- helpers shared with UserDuties and GroupDuties ----

	Element message(String type, String from, String to) {
		Element root = DocumentHelper.createDocument().addElement("Message");
		root.addElement("MessageType").setText(type);
		root.addElement("MessageID").setText(String.format("%08X-%08X", rand.nextInt(), rand.nextInt()));
		root.addElement("FromUser").setText(from);
		root.addElement("ToUser").setText(to);
		return root;
	}

	/** A reply from the server ("0") to a user. */
	Element answer(String type, String to) {
		return message(type, "0", to);
	}

	/** Adds a Body with the given name, value pairs and returns it. */
	static Element body(Element root, String... pairs) {
		Element body = root.addElement("Body");
		for (int i = 0; i < pairs.length; i += 2)
			body.addElement(pairs[i]).setText(pairs[i + 1]);
		return body;
	}

	static String text(Element e, String name) {
		String s = e.elementText(name);
		return s == null ? "" : s;
	}

	static String bodyText(Element root, String name) {
		Element body = root.element("Body");
		return body == null ? "" : text(body, name);
	}

	void UserInfo(Element parent, User u) {
		Element ui = parent.addElement("UserInfo");
		for (Map.Entry<String, String> e : u.info.entrySet())
			ui.addElement(e.getKey()).setText(e.getValue());
	}

	static String timeStamp() {
		return String.valueOf(System.currentTimeMillis() * 1000 * 1000);
	}

	void send(String identity, Element root) {
		outbox.add(new String[] { identity, root.getDocument().asXML() });
	}

	/** Sends to the user's identity, adding TimeStamp, or keeps it while the user is offline. */
	void deliver(String userid, Element root) {
		if (root.element("TimeStamp") == null)
			root.addElement("TimeStamp").setText(timeStamp());
		String identity = identityOf.get(userid);
		if (identity != null) {
			send(identity, root);
		} else {
			List<String> kept = offline.get(userid);
			if (kept == null)
				offline.put(userid, kept = new ArrayList<String>());
			kept.add(root.getDocument().asXML());
		}
	}
}
