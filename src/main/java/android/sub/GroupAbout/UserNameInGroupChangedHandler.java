/*
 * Handles a notice that a member's name in a group changed. It parses the XML body, copies the
 * root's child elements into a new message and hands that to the group response callback, then
 * acknowledges the notice by echoing its message ID. It returns false, after logging, on an empty
 * body or when any step throws.
 */
package android.sub.GroupAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class UserNameInGroupChangedHandler implements PrivateInterface.HHandler {
	private final static String TAG = "GroupAbout";
	private MessageProvider mp = new MessageProvider();
	@Override
	public boolean HandleMsg(IMessage msg) {
		String messageid  = msg.getString(Interfaces.MsgField.MessageID.s());
		String body  = msg.getString(Interfaces.MsgField.Body.s());
		// An empty body is logged and rejected before parsing, so neither the callback nor the ack
		// runs.
		if(0 == body.length()) {
			LogWriterProvider.getLogWriter().e(TAG, "UserNameInGroupChanged::body is null");
			return false;
		}
			
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			Iterator<Element> r = root.elementIterator();
			IMessage upmsg = mp.createMessage();
			while(r.hasNext()) {
				 Element re = r.next();
				 // Text-only children become plain values, e.g. <UserName>Ann</UserName> sets
				 // UserName to "Ann"; children holding nested elements are stored as their
				 // serialized XML.
				 if(re.isTextOnly()) {
					 upmsg.setString(re.getName(),re.getStringValue() );
				 } else {
					 upmsg.setString(re.getName(), re.asXML());
				 }
			}
			// The callback runs before the ack, so if it throws, control jumps to the catch and
			// the notice is not acknowledged.
			GroupInstanceHolder.GetInstance().getGroupResponse().OnUserNameInGroupChanged(upmsg);

			// response msg ack
			IMessage ackmsg = mp.createMessage();
			ackmsg.setString(Interfaces.GeneralField.ConfirmID.s(), messageid);
			GroupInstanceHolder.GetInstance().getGroupRequest().GroupMessageACK(ackmsg);
			
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "UserNameInGroupChanged::exception in parse body " + body);
			return false;
		}
		return true;
	}

	@Override
	public String getFlag() {
		return "UserNameInGroupChanged";
	}

}
