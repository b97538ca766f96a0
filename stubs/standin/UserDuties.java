/*
 * Part of the stand-in signalling server (see SignalServer): user records, friends and their
 * friend info, the add-friend flow, blacklists and passwords, all in memory.
 */
package standin;

import static standin.SignalServer.body;
import static standin.SignalServer.bodyText;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;

class UserDuties {
	private static final String[] USER_FIELDS = { "Name", "Age", "Sex", "Avatar", "Signature", "Province", "City" };
	private static final String[] FRIEND_FIELDS = { "FriendGroupID", "FriendRankID", "FriendAuth", "FriendRemarkName",
			"FriendTelephone", "FriendDesc" };

	private final SignalServer server;
	/** SessionID -> {requester, target, requester's FriendSourceID} of a pending friend request. */
	private final Map<String, String[]> requests = new HashMap<String, String[]>();

	UserDuties(SignalServer server) {
		this.server = server;
	}

	/** False when type is not a user message. */
	boolean Handle(String from, String type, Element root) {
		SignalServer.User me = server.users.get(from);
		String now = String.valueOf(System.currentTimeMillis());
		String userid = bodyText(root, "UserID");
		SignalServer.User other = server.users.get(userid);
		Element reply;
		switch (type) {
		case "GetMyFriendList":
			reply = server.answer("GetFriendListResponse", from);
			Element list = body(reply, "Result", "OK").addElement("FriendList");
			for (String friend : me.friends.keySet())
				FriendInfo(list, me, friend);
			break;
		case "GetUserInfo":
			reply = server.answer(type + "Response", from);
			if (other == null)
				body(reply, "Result", "NotExist", "ErrorInfo", "no user " + userid);
			else
				server.UserInfo(body(reply, "Result", "OK"), other);
			break;
		case "GetUserInfoByAccount":
			other = server.accounts.get(bodyText(root, "Account"));
			// fall through: the same reply, with the UserID found
		case "GetUserInfoByUserID":
			reply = server.answer(type + "Response", from);
			if (other == null)
				body(reply, "Result", "NotExist");
			else
				server.UserInfo(body(reply, "Result", "OK", "UserID", other.id), other);
			break;
		case "FriendAddFirst":
			return RequestFriend(me, root);
		case "FriendAddThird":
			return AnswerFriend(me, root);
		case "DeleteFriend":
			reply = server.answer(type + "Response", from);
			if (me.friends.remove(userid) != null) {
				other.friends.remove(from);
				body(reply, "Result", "OK", "UserID", userid, "FriendUpdateTime", now);
			} else {
				body(reply, "Result", "NotFriend");
			}
			break;
		case "ModifyUserInfo":
			reply = server.answer(type + "Response", from);
			for (String field : USER_FIELDS)
				if (root.element("Body").element(field) != null)
					me.info.put(field, bodyText(root, field));
			me.info.put("UpdateTime", now);
			server.UserInfo(body(reply, "Result", "OK"), me);
			break;
		case "ModifyFriendInfo":
			reply = server.answer(type + "Response", from);
			String friend = bodyText(root, "FriendUserID");
			Map<String, String> record = me.friends.get(friend);
			if (record == null) {
				body(reply, "Result", "NotFriend", "ErrorInfo", "no friend " + friend);
				break;
			}
			for (String field : FRIEND_FIELDS)
				if (root.element("Body").element(field) != null)
					record.put(field, bodyText(root, field));
			Element modified = body(reply, "Result", "OK");
			FriendInfo(modified, me, friend);
			modified.addElement("FriendUpdateTime").setText(now);
			break;
		case "AddBlacklist":
			reply = server.answer(type + "Response", from);
			if (other != null && me.blacklist.add(userid))
				body(reply, "Result", "OK", "UserID", userid);
			else
				body(reply, "Result", other == null ? "NotExist" : "InBlacklist");
			break;
		case "DeleteBlacklist":
			reply = server.answer(type + "Response", from);
			if (me.blacklist.remove(userid))
				body(reply, "Result", "OK", "UserID", userid);
			else
				body(reply, "Result", "NotInBlacklist");
			break;
		case "GetBlacklist":
			reply = server.answer(type + "Response", from);
			Element blacklist = body(reply, "Result", "OK").addElement("Blacklist");
			for (String id : me.blacklist) {
				Element ui = blacklist.addElement("UserInfo");
				ui.addElement("UserID").setText(id);
				ui.addElement("Name").setText(server.users.get(id).info.get("Name"));
			}
			break;
		case "ModifyPassword":
			reply = server.answer(type + "Response", from);
			if (userid.equals(from) && me.password.equals(bodyText(root, "OldPassWord"))) {
				me.password = bodyText(root, "NewPassWord");
				body(reply, "Result", "OK", "UserID", userid);
			} else {
				body(reply, "Result", "WrongOld");
			}
			break;
		default:
			return false;
		}
		server.deliver(from, reply);
		return true;
	}

	/**
	 * FriendAddFirst: the requester learns whether they are friends already; if not, the target
	 * gets the request with the requester's info.
	 */
	private boolean RequestFriend(SignalServer.User me, Element root) {
		String target = SignalServer.text(root, "ToUser");
		String sessionid = bodyText(root, "SessionID");
		SignalServer.User other = server.users.get(target);
		Element src = server.answer("FriendAddFirstSerToSrc", me.id);
		if (other == null) {
			body(src, "SessionID", sessionid, "Result", "NotExist");
		} else if (me.friends.containsKey(target)) {
			server.UserInfo(body(src, "SessionID", sessionid, "Result", "2"), other);
		} else {
			body(src, "SessionID", sessionid, "Result", "OK");
			requests.put(sessionid, new String[] { me.id, target, bodyText(root, "FriendSourceID") });
			Element des = server.message("FriendAddFirstSerToDes", me.id, target);
			server.UserInfo(body(des, "SessionID", sessionid, "UserID", me.id, "Addition", bodyText(root, "Addition"),
					"FriendSourceID", bodyText(root, "FriendSourceID")), me);
			server.deliver(target, des);
		}
		server.deliver(me.id, src);
		return true;
	}

	/**
	 * FriendAddThird from the target: relayed to the requester, answered to the target; on Accept
	 * each side keeps the other as a friend, with the FriendSourceID it gave.
	 */
	private boolean AnswerFriend(SignalServer.User me, Element root) {
		String sessionid = bodyText(root, "SessionID");
		String[] request = requests.get(sessionid);
		Element reply = server.answer("FriendAddThirdResponse", me.id);
		if (request == null || !request[1].equals(me.id)) {
			body(reply, "SessionID", sessionid, "Result", "NoRequest");
		} else {
			requests.remove(sessionid);
			if (bodyText(root, "AddResult").equalsIgnoreCase("Accept")) {
				AddFriend(server.users.get(request[0]), me.id, request[2]);
				AddFriend(me, request[0], bodyText(root, "FriendSourceID"));
			}
			server.deliver(request[0], root);
			body(reply, "SessionID", sessionid, "Result", "OK");
		}
		server.deliver(me.id, reply);
		return true;
	}

	private static void AddFriend(SignalServer.User u, String friend, String source) {
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("FriendSourceID", source);
		record.put("FriendGroupID", "0");
		u.friends.put(friend, record);
	}

	/** The friend's own account, name and avatar, then what u keeps for that friend. */
	private void FriendInfo(Element parent, SignalServer.User u, String friend) {
		SignalServer.User f = server.users.get(friend);
		Element fi = parent.addElement("FriendInfo");
		fi.addElement("FriendUserID").setText(friend);
		fi.addElement("FriendAccount").setText(f.account);
		fi.addElement("FriendName").setText(f.info.get("Name"));
		fi.addElement("FriendAvatar").setText(f.info.get("Avatar"));
		for (Map.Entry<String, String> e : u.friends.get(friend).entrySet())
			fi.addElement(e.getKey()).setText(e.getValue());
	}
}
