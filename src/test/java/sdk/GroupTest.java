/*
 * Creates groups from both directions and checks what the SDK's group API reports to its listener
 * and what each Peer receives from the server. groupWith has the SDK create a group and pull peers
 * in through invites, while peersGroup has a peer create one and the SDK join through the invite
 * it receives. Both helpers await the member-in notices on both sides, so a test's later awaits
 * start from the next event. Requests from peers are raw server messages built by Peer.send, and
 * the SDK side is driven through getGroupRequestInstance and read from the shared calls recorder.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sdk.Sdk.calls;
import static sdk.Sdk.msg;
import static sdk.Sdk.sdk;

import android.sub.PubStruct;

import solvenex.interfaces.IMessage;

import java.util.List;

import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/** Groups G1 to G9 and group text chat (C2). */
public class GroupTest extends SdkTest {
	private static String me;
	/**
	 * Kept for the class because a member's Name in the group is expected to equal the account
	 * used at login.
	 */
	private static String account;

	@BeforeClass
	public static void login() throws Exception {
		account = Sdk.account();
		me = Sdk.login(account);
	}

	/** The SDK creates a group and invites the peers, who accept; returns the GroupID. */
	private String groupWith(Peer... peers) throws Exception {
		sdk.getGroupRequestInstance().CreateGroupRequest(msg("GroupName", "team", "GroupType", "TalkGroup"));
		String group = calls.awaitMsg("OnCreateGroupOK").getString("GroupID");
		for (Peer p : peers) {
			// The SessionID "I" + peer id keeps each invite distinct, and the peer echoes it when
			// accepting.
			sdk.getGroupRequestInstance().InviteUserJoinGroupRequest(msg("GroupID", group, "ToUser", p.id, "SessionID", "I" + p.id));
			Element invite = p.await("InviteJoinGroupResponse");
			assertEquals("team", invite.element("Body").element("GroupInfo").elementText("GroupName"));
			// The request type is spelled AcceptIniteJoinGroupRequest in what is sent; the peer
			// supplies its own name and avatar for the member list.
			p.send("AcceptIniteJoinGroupRequest", "0", "", "<SessionID>I" + p.id + "</SessionID><GroupID>" + group
					+ "</GroupID><Addition/><UserName>" + p.id + "</UserName><UserAvatar>a.jpg</UserAvatar>");
			// Both the SDK's OnGroupMemberIn and the joining peer's GroupMemberInResponse are
			// consumed here. With several peers, those already in the group also get a
			// GroupMemberInResponse for each later joiner, which callers must consume themselves.
			assertEquals(p.id, calls.awaitMsg("OnGroupMemberIn").getString("UserID"));
			p.await("GroupMemberInResponse");
		}
		return group;
	}

	/** A peer creates a group and the SDK joins it through the invite; returns the GroupID. */
	private String peersGroup(Peer owner) throws Exception {
		owner.send("CreateGroupRequest", "0", "", "<GroupName>theirs</GroupName><GroupType>TalkGroup</GroupType>"
				+ "<UserName>o</UserName><UserAvatar>o.jpg</UserAvatar>");
		// The GroupID is the one the server assigns in its CreateGroupResponse to the owner.
		String group = Peer.body(owner.await("CreateGroupResponse"), "GroupID");
		owner.send("InviteUserJoinGroupRequest", me, "", "<SessionID>J" + group + "</SessionID><GroupID>" + group
				+ "</GroupID><Addition>join us</Addition>");
		// OnInviteJoinGroup passes the message as argument 1, with FromUser, and the group's info
		// as argument 2.
		Object[] invite = calls.await("OnInviteJoinGroup");
		assertEquals(owner.id, ((IMessage) invite[1]).getString("FromUser"));
		assertEquals("theirs", ((PubStruct.GroupInfo) invite[2]).get("GroupName"));
		// Accepting with the same SessionID and GroupID joins the SDK, and both it and the owner
		// are told of the new member.
		sdk.getGroupRequestInstance().AcceptInviteJoinGroupRequest(msg("SessionID", "J" + group, "GroupID", group));
		assertEquals(me, calls.awaitMsg("OnGroupMemberIn").getString("UserID"));
		assertEquals(me, Peer.body(owner.await("GroupMemberInResponse"), "UserID"));
		return group;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void createdGroupHasInfoAndIsListed() throws Exception {
		// With no peers the group holds only the SDK's user, which the member check below relies
		// on.
		String group = groupWith();
		sdk.getGroupRequestInstance().GetGroupInfoRequest(msg("GroupID", group));
		// OnGetGroupInfoOK passes the group info as argument 2 and the member list as argument 3;
		// the only member is this user.
		Object[] info = calls.await("OnGetGroupInfoOK");
		assertEquals(me, ((PubStruct.GroupInfo) info[2]).get("CreatorID"));
		List<PubStruct.UserInfo> members = (List<PubStruct.UserInfo>) info[3];
		assertEquals(me, members.get(0).get("UserID"));
		// the name in the group is the one the login cached
		assertEquals(account, members.get(0).get("Name"));

		sdk.getGroupRequestInstance().GetMyGroupRequest(msg());
		List<PubStruct.GroupInfo> mine = (List<PubStruct.GroupInfo>) calls.await("OnGetMyGroupOK")[2];
		assertTrue(mine.stream().anyMatch(g -> g.get("GroupID").equals(group)));

		// An unknown GroupID fails with ErrorInfo "NoGroup" through OnGetGroupInfoFailed.
		sdk.getGroupRequestInstance().GetGroupInfoRequest(msg("GroupID", "nothing"));
		assertEquals("NoGroup", calls.awaitMsg("OnGetGroupInfoFailed").getString("ErrorInfo"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void invitedSdkJoinsAPeersGroup() throws Exception {
		Peer owner = new Peer().login(Sdk.account());
		String group = peersGroup(owner);
		sdk.getGroupRequestInstance().GetMyGroupRequest(msg());
		List<PubStruct.GroupInfo> mine = (List<PubStruct.GroupInfo>) calls.await("OnGetMyGroupOK")[2];
		assertTrue(mine.stream().anyMatch(g -> g.get("GroupID").equals(group)));
	}

	@Test
	public void dismissIsTheCreatorsAndMembersAreTold() throws Exception {
		Peer owner = new Peer().login(Sdk.account());
		String theirs = peersGroup(owner);
		// The SDK is only a member of the owner's group, so its dismiss request fails with
		// "NotCreator".
		sdk.getGroupRequestInstance().DismissGroupRequest(msg("GroupID", theirs));
		assertEquals("NotCreator", calls.awaitMsg("OnDismissGroupFailed").getString("ErrorInfo"));
		// When the owner dismisses, the SDK as a member gets OnDismissGroupToMembers with the
		// GroupID.
		owner.send("DismissGroupRequest", "0", "", "<GroupID>" + theirs + "</GroupID><Addition/>");
		assertEquals(theirs, calls.awaitMsg("OnDismissGroupToMembers").getString("GroupID"));

		Peer member = new Peer().login(Sdk.account());
		String mine = groupWith(member);
		sdk.getGroupRequestInstance().DismissGroupRequest(msg("GroupID", mine));
		calls.await("OnDismissGroupOK");
		// The member learns of the dismissal as a GroupMemberOutResponse whose Addition is
		// "DismissGroup".
		assertEquals("DismissGroup", Peer.body(member.await("GroupMemberOutResponse"), "Addition"));
	}

	@Test
	public void kickedMemberAndTheRestAreTold() throws Exception {
		Peer stays = new Peer().login(Sdk.account());
		Peer kicked = new Peer().login(Sdk.account());
		String group = groupWith(stays, kicked);
		// This is the notice stays got when kicked joined after it; consuming it here lets the
		// await below reach the member-out notice.
		stays.await("GroupMemberInResponse");
		sdk.getGroupRequestInstance().KickUserOutGroupRequest(msg("GroupID", group, "UserID", kicked.id));
		assertEquals(kicked.id, calls.awaitMsg("OnKickUserOutGroupOK").getString("UserID"));
		// The kicked peer gets GroupQuitResponse and the remaining member GroupMemberOutResponse,
		// both with Addition "KickOut".
		assertEquals("KickOut", Peer.body(kicked.await("GroupQuitResponse"), "Addition"));
		Element out = stays.await("GroupMemberOutResponse");
		assertEquals(kicked.id, Peer.body(out, "UserID"));
		assertEquals("KickOut", Peer.body(out, "Addition"));
		// Kicking the same user again fails with "NotMember" because the first kick removed them.
		sdk.getGroupRequestInstance().KickUserOutGroupRequest(msg("GroupID", group, "UserID", kicked.id));
		assertEquals("NotMember", calls.awaitMsg("OnKickUserOutGroupFailed").getString("ErrorInfo"));

		Peer owner = new Peer().login(Sdk.account());
		String theirs = peersGroup(owner);
		// A peer owner kicks the SDK's user, which arrives as OnReceiveKickOutMsg with the group's
		// id.
		owner.send("KickUserOutGroupRequest", "0", "", "<GroupID>" + theirs + "</GroupID><UserID>" + me + "</UserID><Addition/>");
		assertEquals(theirs, calls.awaitMsg("OnReceiveKickOutMsg").getString("GroupID"));
	}

	@Test
	public void changedGroupInfoReachesTheMembers() throws Exception {
		Peer member = new Peer().login(Sdk.account());
		String group = groupWith(member);
		// A GroupInfo built from an empty message carries just the fields set on it, here the name
		// and the board.
		PubStruct.GroupInfo change = new PubStruct.GroupInfo(msg());
		change.set("GroupName", "renamed");
		change.set("GroupBoard", "news");
		// OnGroupInfoChangeOK passes the new info as argument 2; the member receives it in
		// GroupInfoChangeResponse.
		sdk.getGroupRequestInstance().ChangeGroupInfoRequest(msg("GroupID", group), change);
		assertEquals("renamed", ((PubStruct.GroupInfo) calls.await("OnGroupInfoChangeOK")[2]).get("GroupName"));
		assertEquals("news", member.await("GroupInfoChangeResponse").element("Body").element("GroupInfo").elementText("GroupBoard"));
	}

	@Test
	public void quitterAndTheRestAreTold() throws Exception {
		Peer owner = new Peer().login(Sdk.account());
		String theirs = peersGroup(owner);
		sdk.getGroupRequestInstance().QuitGroupRequest(msg("GroupID", theirs));
		calls.await("OnUserLeaveGroupOK");
		assertEquals(me, Peer.body(owner.await("GroupMemberOutResponse"), "UserID"));
		// Quitting a second time fails with "NotMember", since the first quit already removed the
		// SDK's user.
		sdk.getGroupRequestInstance().QuitGroupRequest(msg("GroupID", theirs));
		assertEquals("NotMember", calls.awaitMsg("OnUserLeaveGroupFailed").getString("ErrorInfo"));

		Peer member = new Peer().login(Sdk.account());
		String mine = groupWith(member);
		// A member quitting the SDK's group reaches the SDK as OnUserLeaveGroupToMembers naming
		// that member.
		member.send("QuitGroupRequest", "0", "", "<GroupID>" + mine + "</GroupID><Addition/>");
		assertEquals(member.id, calls.awaitMsg("OnUserLeaveGroupToMembers").getString("UserID"));
	}

	@Test
	public void myNameInTheGroupChanges() throws Exception {
		Peer member = new Peer().login(Sdk.account());
		String group = groupWith(member);
		// The SDK may rename its own user; the member is told through UserNameInGroupChanged.
		sdk.getGroupRequestInstance().ChangeUserNameInGroupRequest(msg("GroupID", group, "UserID", me, "UserName", "boss"));
		assertEquals("boss", calls.awaitMsg("OnChangeUserNameInGroupOK").getString("UserName"));
		assertEquals("boss", Peer.body(member.await("UserNameInGroupChanged"), "UserName"));
		// Renaming another member fails with "NotAllowed".
		sdk.getGroupRequestInstance().ChangeUserNameInGroupRequest(msg("GroupID", group, "UserID", member.id, "UserName", "x"));
		assertEquals("NotAllowed", calls.awaitMsg("OnChangeUserNameInGroupFailed").getString("ErrorInfo"));
		// A member renaming itself reaches the SDK as OnUserNameInGroupChanged with the new name.
		member.send("ChangeUserNameInGroupRequest", "0", "", "<GroupID>" + group + "</GroupID><UserID>" + member.id
				+ "</UserID><UserName>m</UserName>");
		assertEquals("m", calls.awaitMsg("OnUserNameInGroupChanged").getString("UserName"));
	}

	@Test
	public void groupTextReachesEveryOtherMember() throws Exception {
		Peer b = new Peer().login(Sdk.account());
		Peer c = new Peer().login(Sdk.account());
		String group = groupWith(b, c);
		// GroupType TalkGroup with a GroupID as ToUser sends the text to every other member; each
		// copy keeps the group as ToUser.
		sdk.getChatInstance().SendChatMessage(msg("MessageID", "G1", "ToUser", group, "XmlMsg", "<Text>all</Text>", "GroupType", "TalkGroup"));
		for (Peer p : new Peer[] { b, c }) {
			Element got = p.await("TextMessage");
			assertEquals(group, got.elementText("ToUser"));
			// Each member answers with the group as FromUser, so the SDK gets two answers for one
			// message.
			p.send("<Message><MessageType>TextMessageResponse</MessageType><MessageID>G1</MessageID><FromUser>" + group
					+ "</FromUser><ToUser>" + me + "</ToUser><Body><Result>OK</Result></Body></Message>");
		}
		// The first answer produces one SendChatMessageResponse with Result OK.
		assertEquals("OK", calls.awaitMsg("SendChatMessageResponse").getString("Result"));
		// the members' answers are not passed on: the sender is answered once
		assertTrue(!calls.calledWithin("SendChatMessageResponse", 300));

		// A member sending to the group reaches the SDK as OnRecvChatMessage with group type
		// TalkGroup and the sender in FromUser.
		b.send("TextMessage", group, "TalkGroup", "<Text>from b</Text>");
		Object[] recv = calls.await("OnRecvChatMessage");
		assertEquals("TalkGroup", recv[2]);
		assertEquals(b.id, ((IMessage) recv[1]).getString("FromUser"));
		// The third member receives the same text, so the message goes to every member but its
		// sender.
		assertTrue(c.await("TextMessage").element("Body").elementText("Text").equals("from b"));
	}
}
