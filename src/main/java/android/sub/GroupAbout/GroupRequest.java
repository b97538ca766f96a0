/*
 * Turns group operations requested through IMessage fields into XML request documents and hands
 * them, wrapped in SendXmlMessage messages, to the pusher obtained from GroupInstanceHolder. Most
 * methods follow the same path. They read their input fields and return 1 after logging if a
 * required one is empty. Otherwise they build a dom4j document whose root holds a message type, a
 * random message ID, the sender ID from ShareData and a recipient, usually with a Body element.
 * They then serialize it with asXML, push it and return 0. The methods share only the rand and mp
 * fields, and none of them reads a reply.
 */
package android.sub.GroupAbout;

import android.sub.Interface.Interfaces;
import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PubStruct.GroupInfo;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Random;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class GroupRequest implements Interfaces.IGroupRequest
{
	private static final String TAG="GroupRequest";
	/**
	 * Supplies the two 32-bit values for every MessageID and for the generated session ID. For
	 * example, nextInt() results 255 and -1 format as 000000FF-FFFFFFFF, because %08X prints a
	 * negative int as its unsigned 32-bit hex, so each ID is always 17 characters.
	 */
	Random rand=new Random();
	/**
	 * Shared factory for the outgoing wrapper messages; every call creates a fresh SendXmlMessage
	 * rather than reusing one.
	 */
	MessageProvider mp=new MessageProvider();
	
	@Override
	public int CreateGroupRequest(IMessage message) {
		String groupname=message.getString(GeneralField.GroupName.s());
		String grouptype=message.getString(GeneralField.GroupType.s());
		String username=message.getString(GeneralField.UserName.s());

		// Returns 1 without pushing anything when either required field is empty; the user name is
		// checked later because it has a fallback.
		if(groupname.length()==0||grouptype.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "CreateGroupRequest::groupname or grouptype is null");
			return 1;
		}
		
		Document doc=DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element eleRoot=doc.getRootElement();
		
		eleRoot.addElement(MsgField.MessageType.s()).addText("CreateGroupRequest");
		// The header order of type, ID, FromUser and ToUser is the same in every request here
		// except GroupMessageACK.
		eleRoot.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
		eleRoot.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		// Every request except InviteUserJoinGroupRequest sends 0 as the recipient; only the
		// invite names a specific target user.
		eleRoot.addElement(MsgField.ToUser.s()).addText("0");
		Element eleBody=eleRoot.addElement(MsgField.Body.s());
		eleBody.addElement(GeneralField.GroupName.s()).addText(groupname);
		eleBody.addElement(GeneralField.GroupType.s()).addText(grouptype);
		// An empty user name falls back to the Name entry of the shared user info; for example, an
		// empty field with Name set to guest writes guest.
		if(username.length()==0) username=ShareData.getInstance().getUserInfo().get("Name");
		eleBody.addElement(GeneralField.UserName.s()).addText(username);
		eleBody.addElement(GeneralField.UserAvatar.s()).addText(ShareData.getInstance().getUserInfo().get("Avatar"));
		
		// The XML travels as text under the XmlMessage key, so the pusher receives the serialized
		// string, and later changes to doc would not reach it.
		IMessage msg=mp.createMessage("SendXmlMessage");
		msg.setString("XmlMessage", doc.asXML());
		GroupInstanceHolder.GetInstance().getPusher().PushMsg(msg);
		return 0;
	}

	@Override
	public int DismissGroupRequest(IMessage message) {
		String groupid=message.getString(GeneralField.GroupID.s());
		String addition=message.getString(GeneralField.Addition.s());
		
		if(groupid.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "DismissGroupRequest::groupid is null");
			return 1;
		}
		
		Document doc=DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element eleRoot=doc.getRootElement();
		
		eleRoot.addElement(MsgField.MessageType.s()).addText("DismissGroupRequest");
		eleRoot.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
		eleRoot.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		eleRoot.addElement(MsgField.ToUser.s()).addText("0");
		Element eleBody=eleRoot.addElement(MsgField.Body.s());
		eleBody.addElement(GeneralField.GroupID.s()).addText(groupid);
		eleBody.addElement(GeneralField.Addition.s()).addText(addition);

		IMessage msg=mp.createMessage("SendXmlMessage");
		msg.setString("XmlMessage", doc.asXML());
		GroupInstanceHolder.GetInstance().getPusher().PushMsg(msg);
		return 0;
	}

	@Override
	public int InviteUserJoinGroupRequest(IMessage message) {
		String sessionid=message.getString(GeneralField.SessionID.s());
		String groupid=message.getString(GeneralField.GroupID.s());
		String addition=message.getString(GeneralField.Addition.s());
		String touserid=message.getString(MsgField.ToUser.s());

		if(groupid.length()==0||touserid.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "InviteUserJoinGroupRequest::sessionid,groupid or touserid is null");
			return 1;
		}
		// An empty session ID is replaced by a generated one in the same 8-hex, dash, 8-hex form
		// as message IDs, so the invite always carries a session ID, though the caller never
		// learns the generated value.
		if(sessionid.length()==0) sessionid=String.format("%08X-%08X",rand.nextInt(),rand.nextInt());
		
		Document doc=DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element eleRoot=doc.getRootElement();
		
		eleRoot.addElement(MsgField.MessageType.s()).addText("InviteUserJoinGroupRequest");
		eleRoot.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
		eleRoot.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		eleRoot.addElement(MsgField.ToUser.s()).addText(touserid);
		Element eleBody=eleRoot.addElement(MsgField.Body.s());
		eleBody.addElement(GeneralField.SessionID.s()).addText(sessionid);
		eleBody.addElement(GeneralField.GroupID.s()).addText(groupid);
		eleBody.addElement(GeneralField.Addition.s()).addText(addition);

		IMessage msg=mp.createMessage("SendXmlMessage");
		msg.setString("XmlMessage", doc.asXML());
		GroupInstanceHolder.GetInstance().getPusher().PushMsg(msg);
		return 0;
	}

	@Override
	public int AcceptInviteJoinGroupRequest(IMessage message) {
		String sessionid=message.getString(GeneralField.SessionID.s());
		String groupid=message.getString(GeneralField.GroupID.s());
		String addition=message.getString(GeneralField.Addition.s());

		if(sessionid.length()==0||groupid.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "AcceptIniteJoinGroupRequest::sessionid or groupid is null");
			return 1;
		}

		Document doc=DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element eleRoot=doc.getRootElement();
		
		eleRoot.addElement(MsgField.MessageType.s()).addText("AcceptIniteJoinGroupRequest");
		eleRoot.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
		eleRoot.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		eleRoot.addElement(MsgField.ToUser.s()).addText("0");
		Element eleBody=eleRoot.addElement(MsgField.Body.s());
		eleBody.addElement(GeneralField.SessionID.s()).addText(sessionid);
		eleBody.addElement(GeneralField.GroupID.s()).addText(groupid);
		eleBody.addElement(GeneralField.Addition.s()).addText(addition);
		eleBody.addElement(GeneralField.UserName.s()).addText(ShareData.getInstance().getUserInfo().get("Name"));
		eleBody.addElement(GeneralField.UserAvatar.s()).addText(ShareData.getInstance().getUserInfo().get("Avatar"));
		
		IMessage msg=mp.createMessage("SendXmlMessage");
		msg.setString("XmlMessage", doc.asXML());
		GroupInstanceHolder.GetInstance().getPusher().PushMsg(msg);
		return 0;
	}

	@Override
	public int KickUserOutGroupRequest(IMessage message) {
		String groupid=message.getString(GeneralField.GroupID.s());
		String userid=message.getString(GeneralField.UserID.s());
		String addition=message.getString(GeneralField.Addition.s());
		
		if(groupid.length()==0||userid.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "KickUserOutGroupRequest::groupid or userid is null");
			return 1;
		}

		Document doc=DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element eleRoot=doc.getRootElement();
		
		eleRoot.addElement(MsgField.MessageType.s()).addText("KickUserOutGroupRequest");
		eleRoot.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
		eleRoot.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		eleRoot.addElement(MsgField.ToUser.s()).addText("0");
		Element eleBody=eleRoot.addElement(MsgField.Body.s());
		eleBody.addElement(GeneralField.GroupID.s()).addText(groupid);
		eleBody.addElement(GeneralField.UserID.s()).addText(userid);
		eleBody.addElement(GeneralField.Addition.s()).addText(addition);
		
		IMessage msg=mp.createMessage("SendXmlMessage");
		msg.setString("XmlMessage", doc.asXML());
		GroupInstanceHolder.GetInstance().getPusher().PushMsg(msg);
		return 0;
	}

	@Override
	public int GetGroupInfoRequest(IMessage message) {
		String groupid=message.getString(GeneralField.GroupID.s());
		
		if(groupid.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "GetGroupInfoRequest::groupid is null");
			return 1;
		}

		Document doc=DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element eleRoot=doc.getRootElement();
		
		eleRoot.addElement(MsgField.MessageType.s()).addText("GetGroupInfoRequest");
		eleRoot.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
		eleRoot.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		eleRoot.addElement(MsgField.ToUser.s()).addText("0");
		eleRoot.addElement(GeneralField.GroupID.s()).addText(groupid);

		IMessage msg=mp.createMessage("SendXmlMessage");
		msg.setString("XmlMessage", doc.asXML());
		GroupInstanceHolder.GetInstance().getPusher().PushMsg(msg);
		return 0;
	}

	@Override
	public int ChangeGroupInfoRequest(IMessage message,GroupInfo groupinfo) {
		String groupid=message.getString(GeneralField.GroupID.s());
		
		if(groupid.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "ChangeGroupInfoRequest::groupid is null");
			return 1;
		}

		Document doc=DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element eleRoot=doc.getRootElement();
		
		eleRoot.addElement(MsgField.MessageType.s()).addText("ChangeGroupInfoRequest");
		eleRoot.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
		eleRoot.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		eleRoot.addElement(MsgField.ToUser.s()).addText("0");
		Element eleBody=eleRoot.addElement(MsgField.Body.s());
		eleBody.addElement(GeneralField.GroupID.s()).addText(groupid);
		Element elegi=eleBody.addElement(GeneralField.GroupInfo.s());
		// The ShareData list decides both which keys are sent and their order. For example, with
		// the list {Name, Notice} and a groupinfo holding only Notice, GroupInfo gets a single
		// Notice child. Keys absent from the list are never sent, and an empty list yields an
		// empty GroupInfo element.
		String []gi=ShareData.getInstance().getGroupInfoField();
		for(int i=0;i<gi.length;i++)
		{
			if(groupinfo.checkKey(gi[i]))
			{
				Element e=elegi.addElement(gi[i]);
				e.addText(groupinfo.get(gi[i]));
			}
		}
		
		IMessage msg=mp.createMessage("SendXmlMessage");
		msg.setString("XmlMessage", doc.asXML());
		GroupInstanceHolder.GetInstance().getPusher().PushMsg(msg);
		return 0;
	}

	@Override
	public int QuitGroupRequest(IMessage message) {
		String groupid=message.getString(GeneralField.GroupID.s());
		String addition=message.getString(GeneralField.Addition.s());
		
		if(groupid.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "QuitGroupRequest::groupid is null");
			return 1;
		}

		Document doc=DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element eleRoot=doc.getRootElement();
		
		eleRoot.addElement(MsgField.MessageType.s()).addText("QuitGroupRequest");
		eleRoot.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
		eleRoot.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		eleRoot.addElement(MsgField.ToUser.s()).addText("0");
		Element eleBody=eleRoot.addElement(MsgField.Body.s());
		eleBody.addElement(GeneralField.GroupID.s()).addText(groupid);
		eleBody.addElement(GeneralField.Addition.s()).addText(addition);

		IMessage msg=mp.createMessage("SendXmlMessage");
		msg.setString("XmlMessage", doc.asXML());
		GroupInstanceHolder.GetInstance().getPusher().PushMsg(msg);
		return 0;
	}

	@Override
	public int ChangeUserNameInGroupRequest(IMessage message) {
		String groupid=message.getString(GeneralField.GroupID.s());
		String userid=message.getString(GeneralField.UserID.s());
		String username=message.getString(GeneralField.UserName.s());
		
		if(groupid.length()==0||userid.length()==0||username.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "ChangeUserNameInGroupRequest::groupid,userid or username is null");
			return 1;
		}

		Document doc=DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element eleRoot=doc.getRootElement();
		
		eleRoot.addElement(MsgField.MessageType.s()).addText("ChangeUserNameInGroupRequest");
		eleRoot.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
		eleRoot.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		eleRoot.addElement(MsgField.ToUser.s()).addText("0");
		Element eleBody=eleRoot.addElement(MsgField.Body.s());
		eleBody.addElement(GeneralField.GroupID.s()).addText(groupid);
		eleBody.addElement(GeneralField.UserID.s()).addText(userid);
		eleBody.addElement(GeneralField.UserName.s()).addText(username);

		IMessage msg=mp.createMessage("SendXmlMessage");
		msg.setString("XmlMessage", doc.asXML());
		GroupInstanceHolder.GetInstance().getPusher().PushMsg(msg);
		return 0;
	}

	@Override
	public int GetMyGroupRequest(IMessage message) {
		Document doc=DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element eleRoot=doc.getRootElement();
		
		eleRoot.addElement(MsgField.MessageType.s()).addText("GetMyGroupList");
		eleRoot.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
		eleRoot.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		eleRoot.addElement(MsgField.ToUser.s()).addText("0");

		IMessage msg=mp.createMessage("SendXmlMessage");
		msg.setString("XmlMessage", doc.asXML());
		GroupInstanceHolder.GetInstance().getPusher().PushMsg(msg);
		return 0;
	}

	@Override
	public int GroupMessageACK(IMessage message) {
		String confirmid=message.getString(GeneralField.ConfirmID.s());
		
		if(confirmid.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "GroupMessageACK::confirmid is null");
			return 1;
		}

		Document doc=DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element eleRoot=doc.getRootElement();
		
		eleRoot.addElement(MsgField.MessageType.s()).addText("GroupMessageACK");
		// This header differs from the other requests: FromUser precedes MessageID, there is no
		// ToUser, and ConfirmID sits at the top level with no Body.
		eleRoot.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		eleRoot.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
		eleRoot.addElement(GeneralField.ConfirmID.s()).addText(confirmid);

		IMessage msg=mp.createMessage("SendXmlMessage");
		msg.setString("XmlMessage", doc.asXML());
		GroupInstanceHolder.GetInstance().getPusher().PushMsg(msg);
		return 0;
	}
}
