/*
 * Handles "GroupMemberOutResponse" messages, which report that someone has left a group. It
 * validates and flattens the body the same way as the member-in handler and keeps the recipient
 * and group type. It then uses the Addition field to choose one of three response callbacks: group
 * dismissed, member kicked out, or member left. After the callback returns, it acknowledges the
 * incoming message ID through the group request object.
 */
package android.sub.GroupAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/** 
 * <p>描述：			"GroupMemberOutResponse" 消息的处理类</p>
 * <p>功能：			解析消息体，根据 Addition 通知解散群、踢出成员或成员退群，并回复确认消息<p> 
 */
public class GroupMemberOutResponseHandler implements PrivateInterface.HHandler {

	private final static String TAG = "GroupAbout";
	
	private MessageProvider mp = new MessageProvider();
	
	// Parses the body without resolving external entities
	private static Document parseBody(String body) throws DocumentException {
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new StringReader(body));
	}
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String msgid = msg.getString(Interfaces.MsgField.MessageID.s());
		String touser = msg.getString(Interfaces.MsgField.ToUser.s());
		String grouptype = msg.getString(Interfaces.MsgField.GroupType.s());
		String body = msg.getString(Interfaces.MsgField.Body.s());
		
		// All three fields must be non-empty; failing this returns false before any parsing,
		// callback or ack.
		if(touser.length()==0||grouptype.length()==0||body.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "GroupMemberOutResponse::touser,grouptype or body is null");
			return false;
		}
		
		Document doc;
		try {
			doc = parseBody(body);
			Element root = doc.getRootElement();   
	        Iterator<Element> r = root.elementIterator();
	        
	        IMessage upmsg = mp.createMessage();
	        upmsg.setString(Interfaces.MsgField.ToUser.s(), touser);
	        upmsg.setString(Interfaces.MsgField.GroupType.s(), grouptype);
	        
	        // Each direct child of the root becomes one field, as its text if it is text-only and
	        // as serialized XML if it is not.
	        while(r.hasNext())   
	        {   
	            Element re = r.next();   
	            if(re.isTextOnly())
	            {
	            	upmsg.setString(re.getName(), re.getStringValue());
	            }
	            else
	            {
	            	upmsg.setString(re.getName(), re.asXML());
	            }
	        }
	        
	        String addition = upmsg.getString(Interfaces.GeneralField.Addition.s());
	        // An empty Addition stops the handler even though the body parsed, so neither a
	        // callback nor an ack follows.
	        if(addition.length()==0)
	        {
	        	LogWriterProvider.getLogWriter().e(TAG, "GroupMemberOutResponse::addition is null");
				return false;
	        }
	       
	        IMessage ackmsg = mp.createMessage();
	        ackmsg.setString(Interfaces.GeneralField.ConfirmID.s(), msgid);
	        // Matching ignores case, so "kickout" and "KICKOUT" both select OnKickMemberOut. Any
	        // other non-empty value, including an unrecognised one, falls through to
	        // OnUserLeaveGroupToMembers.
	        if(addition.compareToIgnoreCase("DismissGroup")==0)
	        {
	        	GroupInstanceHolder.GetInstance().getGroupResponse().OnDismissGroupToMembers(upmsg);
	        }
	        else if(addition.compareToIgnoreCase("KickOut")==0){
	        	GroupInstanceHolder.GetInstance().getGroupResponse().OnKickMemberOut(upmsg);
	        }else
	        {
	        	GroupInstanceHolder.GetInstance().getGroupResponse().OnUserLeaveGroupToMembers(upmsg);
	        }
	        // The ack is sent for all three branches, but only after the chosen callback returns;
	        // an exception from it lands in the catch and returns false.
	        GroupInstanceHolder.GetInstance().getGroupRequest().GroupMessageACK(ackmsg);
	        return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "GroupMemberOutResponse::exception in parse body"+body);
		}
		return false;
	}

	@Override
	public String getFlag() {
		return "GroupMemberOutResponse";
	}

}
