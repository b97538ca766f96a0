/*
 * Part of the stand-in signalling server (see SignalServer): groups with their info and members,
 * the notices each group request implies, and the fan-out of group chat, all in memory.
 */
package standin;

import static standin.SignalServer.body;
import static standin.SignalServer.bodyText;
import static standin.SignalServer.text;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;

class GroupDuties {
	private static final String TALKGROUP = "TalkGroup";
	private static final String[] CHANGEABLE = { "GroupName", "GroupBoard", "MaxMember" };

	static class Group {
		/** GroupInfo fields. */
		final Map<String, String> info = new LinkedHashMap<String, String>();
		/** UserID -> {name in the group, avatar}. */
		final Map<String, String[]> members = new LinkedHashMap<String, String[]>();
	}

	private final SignalServer server;
	private final Map<String, Group> groups = new HashMap<String, Group>();
	/** SessionID -> {GroupID, invitee} of a pending invitation. */
	private final Map<String, String[]> invites = new HashMap<String, String[]>();
	private int nextGroupID = 1;

	GroupDuties(SignalServer server) {
		this.server = server;
	}

	boolean isGroup(String id) {
		return groups.containsKey(id);
	}

	/**
	 * A TextMessage or ChatFileNotice to a group goes to every other member, and the sender gets
	 * one answer. False when the addressee is not a group.
	 */
	boolean FanOut(String from, String to, Element root) {
		Group g = groups.get(to);
		if (g == null)
			return false;
		String type = text(root, "MessageType");
		String result = g.members.containsKey(from) ? "OK" : "NotMember";
		if (result.equals("OK"))
			for (String member : g.members.keySet())
				if (!member.equals(from))
					server.deliver(member, root);
		Element reply = server.message(type + "Response", to, from);
		reply.element("MessageID").setText(text(root, "MessageID"));
		if (type.equals("ChatFileNotice")) {
			server.groupNotices.add(text(root, "MessageID"));
			reply.addElement("Result").setText(result);
			body(reply, "Result", result, "FileID", bodyText(root, "FileID"));
		} else {
			body(reply, "Result", result);
		}
		server.deliver(from, reply);
		return true;
	}

	/** False when type is not a group message. */
	boolean Handle(String from, String type, Element root) {
		String groupid = bodyText(root, "GroupID");
		Group g = groups.get(groupid);
		boolean creator = g != null && g.info.get("CreatorID").equals(from);
		String userid = bodyText(root, "UserID");
		Element reply;
		switch (type) {
		case "CreateGroupRequest":
			g = new Group();
			groupid = "G" + nextGroupID++;
			String now = String.valueOf(System.currentTimeMillis());
			g.info.put("GroupID", groupid);
			g.info.put("GroupName", bodyText(root, "GroupName"));
			g.info.put("CreatorID", from);
			g.info.put("CreateTime", now);
			g.info.put("GroupBoard", "");
			g.info.put("MaxMember", "100");
			g.info.put("LastUpDateTime", now);
			g.members.put(from, new String[] { bodyText(root, "UserName"), bodyText(root, "UserAvatar") });
			groups.put(groupid, g);
			reply = server.answer("CreateGroupResponse", from);
			body(reply, "Result", "OK", "GroupID", groupid, "GroupName", g.info.get("GroupName"), "GroupType",
					bodyText(root, "GroupType"));
			break;
		case "DismissGroupRequest":
			reply = server.answer("DismissGroupResponse", from);
			if (!creator) {
				body(reply, "Result", g == null ? "NoGroup" : "NotCreator");
				break;
			}
			Notice(g, from, "GroupMemberOutResponse", from, "GroupID", groupid, "Addition", "DismissGroup");
			groups.remove(groupid);
			body(reply, "Result", "OK", "GroupID", groupid);
			break;
		case "InviteUserJoinGroupRequest":
			String invitee = text(root, "ToUser");
			if (g == null || !g.members.containsKey(from) || !server.users.containsKey(invitee)
					|| g.members.containsKey(invitee))
				return true;
			invites.put(bodyText(root, "SessionID"), new String[] { groupid, invitee });
			reply = server.message("InviteJoinGroupResponse", from, invitee);
			GroupInfo(body(reply, "SessionID", bodyText(root, "SessionID"), "GroupID", groupid, "Addition",
					bodyText(root, "Addition")), g);
			server.deliver(invitee, reply);
			return true;
		case "AcceptIniteJoinGroupRequest":
			String[] invite = invites.get(bodyText(root, "SessionID"));
			if (g == null || invite == null || !invite[0].equals(groupid) || !invite[1].equals(from))
				return true;
			invites.remove(bodyText(root, "SessionID"));
			g.members.put(from, new String[] { bodyText(root, "UserName"), bodyText(root, "UserAvatar") });
			Notice(g, from, "GroupMemberInResponse", "", "GroupID", groupid, "UserID", from, "UserName",
					bodyText(root, "UserName"), "UserAvatar", bodyText(root, "UserAvatar"));
			return true;
		case "KickUserOutGroupRequest":
			reply = server.answer("KickUserOutGroupResponse", from);
			if (!creator || userid.equals(from) || !g.members.containsKey(userid)) {
				body(reply, "Result", g == null ? "NoGroup" : !creator ? "NotCreator" : "NotMember");
				break;
			}
			g.members.remove(userid);
			Element kicked = server.message("GroupQuitResponse", from, groupid);
			body(kicked, "GroupID", groupid, "UserID", userid, "Addition", "KickOut");
			server.deliver(userid, kicked);
			Notice(g, from, "GroupMemberOutResponse", from, "GroupID", groupid, "UserID", userid, "Addition", "KickOut");
			body(reply, "Result", "OK", "GroupID", groupid, "UserID", userid);
			break;
		case "GetGroupInfoRequest":
			// this request carries GroupID at the root
			g = groups.get(text(root, "GroupID"));
			reply = server.answer("GroupInfoResponse", from);
			if (g == null) {
				body(reply, "Result", "NoGroup");
				break;
			}
			Element info = body(reply, "Result", "OK");
			GroupInfo(info, g);
			Element list = info.addElement("UserList");
			for (Map.Entry<String, String[]> m : g.members.entrySet()) {
				Element ui = list.addElement("UserInfo");
				ui.addElement("UserID").setText(m.getKey());
				ui.addElement("Name").setText(m.getValue()[0]);
				ui.addElement("Avatar").setText(m.getValue()[1]);
			}
			break;
		case "ChangeGroupInfoRequest":
			// the answer is also the members' notice: it is addressed to the group
			reply = server.message("GroupInfoChangeResponse", from, groupid);
			reply.addElement("GroupType").setText(TALKGROUP);
			if (!creator) {
				body(reply, "Result", g == null ? "NoGroup" : "NotCreator");
				break;
			}
			Element changes = root.element("Body").element("GroupInfo");
			for (String field : CHANGEABLE)
				if (changes != null && changes.element(field) != null)
					g.info.put(field, changes.elementText(field));
			g.info.put("LastUpDateTime", String.valueOf(System.currentTimeMillis()));
			GroupInfo(body(reply, "Result", "OK", "GroupID", groupid), g);
			for (String member : g.members.keySet())
				server.deliver(member, reply);
			return true;
		case "QuitGroupRequest":
			reply = server.message("GroupQuitResponse", "0", from);
			if (g == null || !g.members.containsKey(from)) {
				body(reply, "Result", "NotMember", "GroupID", groupid);
				break;
			}
			g.members.remove(from);
			Notice(g, from, "GroupMemberOutResponse", from, "GroupID", groupid, "UserID", from, "Addition", "Quit");
			body(reply, "Result", "OK", "GroupID", groupid);
			break;
		case "ChangeUserNameInGroupRequest":
			reply = server.answer("ChangeUserNameInGroupResponse", from);
			if (g == null || !userid.equals(from) || !g.members.containsKey(from)) {
				body(reply, "Result", "NotAllowed");
				break;
			}
			String name = bodyText(root, "UserName");
			g.members.get(from)[0] = name;
			Notice(g, from, "UserNameInGroupChanged", from, "GroupID", groupid, "UserID", from, "UserName", name);
			body(reply, "Result", "OK", "GroupID", groupid, "UserID", from, "UserName", name);
			break;
		case "GetMyGroupList":
			reply = server.answer("GetMyGroupListResponse", from);
			Element mine = body(reply, "Result", "OK").addElement("GroupList");
			for (Group group : groups.values())
				if (group.members.containsKey(from))
					GroupInfo(mine, group);
			break;
		default:
			return false;
		}
		server.deliver(from, reply);
		return true;
	}

	/** A notice with its own MessageID to every member but except, addressed to the group. */
	private void Notice(Group g, String actor, String type, String except, String... pairs) {
		for (String member : g.members.keySet()) {
			if (member.equals(except))
				continue;
			Element notice = server.message(type, actor, g.info.get("GroupID"));
			notice.addElement("GroupType").setText(TALKGROUP);
			body(notice, pairs);
			server.deliver(member, notice);
		}
	}

	private static void GroupInfo(Element parent, Group g) {
		Element gi = parent.addElement("GroupInfo");
		for (Map.Entry<String, String> e : g.info.entrySet())
			gi.addElement(e.getKey()).setText(e.getValue());
	}
}
