/*
 * Handles an incoming InviteJoinGroupResponse whose Body holds XML. It flattens the body into a
 * new message and a GroupInfo, reports both to the group response object from GroupInstanceHolder,
 * and then acknowledges the original message ID through GroupMessageACK. True means the callback
 * and the acknowledgement were both issued; false means the input was rejected or something threw.
 */
package android.sub.GroupAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;
import android.sub.PubStruct.GroupInfo;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class InviteJoinGroupResponseHandler implements HHandler
{
	private static final String TAG = "GroupAbout";
	private MessageProvider mp=new MessageProvider();
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String messageid=msg.getString(MsgField.MessageID.s());
		String fromuser=msg.getString(MsgField.FromUser.s());
		String body=msg.getString(MsgField.Body.s());
		if(fromuser.length()==0||body.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "InviteJoinGroupResponse::fromuser or body is null");
			return false;
		}
		try
		{
			Document doc=DocumentHelper.parseText(body);
			Element root=doc.getRootElement();
			IMessage upmsg=mp.createMessage();
			upmsg.setString(MsgField.FromUser.s(), fromuser);
			Element re;
			// Copies each direct child of the body root by name. A text-only element gives its
			// text and any other element its whole serialized XML, so nested structure reaches the
			// callback as an XML string.
			Iterator <Element> r=root.elementIterator();
			while(r.hasNext())
			{
				re=r.next();
				if(re.isTextOnly())
				{
					upmsg.setString(re.getName(), re.getStringValue());
				}
				else
				{
					upmsg.setString(re.getName(), re.asXML());
				}
			}
			
			Element groupinfo;
			groupinfo=root.element(GeneralField.GroupInfo.s());
			// Without a GroupInfo element the invite is dropped and no acknowledgement is sent.
			if(groupinfo==null)
			{
				LogWriterProvider.getLogWriter().e(TAG, "InviteJoinGroup::groupinfo is null");
				return false;
			}
			else
			{
				Element ge;
				Iterator <Element> g=groupinfo.elementIterator();
				// Children of GroupInfo are flattened the same way as the root children, one key
				// per child element.
				GroupInfo gi=new GroupInfo(mp.createMessage());
				while(g.hasNext())
				{
					ge=g.next();
					if(ge.isTextOnly())
					{
						gi.set(ge.getName(), ge.getStringValue());
					}
					else
					{
						gi.set(ge.getName(), ge.asXML());
					}
				}

				GroupInstanceHolder.GetInstance().getGroupResponse().OnInviteJoinGroup(upmsg, gi);
			}
			// The ACK's return value is ignored, so an empty message ID makes GroupMessageACK log
			// and return 1 while this handler still returns true.
			IMessage ackmsg=mp.createMessage();
			ackmsg.setString(GeneralField.ConfirmID.s(), messageid);
			GroupInstanceHolder.GetInstance().getGroupRequest().GroupMessageACK(ackmsg);
			return true;
		}
		catch(Exception e)
		{
			// Reached by parse errors and also by anything thrown from the callback or the ACK;
			// the raw body is logged.
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "InviteJoinGroupResponse::exception in parse body"+body);
			return false;
		}
	}

	@Override
	public String getFlag() {
		return "InviteJoinGroupResponse";
	}
}
