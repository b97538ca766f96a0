/*
 * Handles the reply to changing a group's profile. ToUser, GroupType and Body must all be
 * non-empty. The reply message starts with ToUser and GroupType, and the Body's top-level children
 * are then flattened into it. On a case-insensitive "OK", the GroupInfo element is parsed a second
 * time into a PubStruct.GroupInfo. That object is passed together with the message to
 * OnGroupInfoChangeOK. Any other Result is stored as ErrorInfo and sent to
 * OnGroupInfoChangeFailed. Empty header fields, a missing GroupInfo on success, and any exception
 * all give false.
 */
package android.sub.GroupAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;
import android.sub.PubStruct;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class GroupInfoChangeResponseHandler implements PrivateInterface.HHandler {
	
	//标签名
	private static final String TAG = "GroupAbout";
	/**
	 * Creates the reply message and the GroupInfo's backing message.
	 */
	private MessageProvider mp = new MessageProvider();
	
	/**
	 * 更改群资料应答处理方法
	 */
	@Override
	public boolean HandleMsg(IMessage Msg) {
		
		String touser = Msg.getString(Interfaces.MsgField.ToUser.s());
		String grouptype = Msg.getString(Interfaces.MsgField.GroupType.s());
		String body = Msg.getString(Interfaces.MsgField.Body.s());
		
		// All three fields are required, and one empty value rejects the whole reply without a
		// callback.
		if (touser.length()==0 || grouptype.length()==0 || body.length()==0) {
			LogWriterProvider.getLogWriter().e(TAG, "GroupInfoChangeResponse::touser,grouptype or body is null");
			return false;
		}
		
		try {
			Document  doc = DocumentHelper.parseText(body);
			Element   root = doc.getRootElement();
			Iterator<Element> r = root.elementIterator();
			
			IMessage upmsg = mp.createMessage();
			// The header fields are copied first, so they reach the callback along with the body
			// fields.
			upmsg.setString(Interfaces.MsgField.ToUser.s(), touser);
			upmsg.setString(Interfaces.MsgField.GroupType.s(), grouptype);
			while (r.hasNext()) {
				Element re = r.next();
				if (re.isTextOnly()) {
					upmsg.setString(re.getName(), re.getStringValue());
				} else {
					// An element with children, such as GroupInfo, is kept here as raw XML inside
					// upmsg.
					upmsg.setString(re.getName(), re.asXML());
				}
			}
			String result = upmsg.getString(Interfaces.GeneralField.Result.s());
			//成功
			if (0 == result.compareToIgnoreCase("OK")) {
				
				// The same element is read again so the callback gets it as a structured GroupInfo
				// rather than only an XML string.
				Element groupinfo = root.element(Interfaces.GeneralField.GroupInfo.s());
				if (groupinfo == null) {
					LogWriterProvider.getLogWriter().e(TAG, "GroupInfoChangeResponse::groupinfo is null");
					// Success without a GroupInfo element returns false and no callback runs.
					return false;
				}
				Iterator<Element> g = groupinfo.elementIterator();
				// Each leaf of GroupInfo becomes a field of its own message, and nested children
				// are stored as XML.
				PubStruct.GroupInfo gi = new PubStruct.GroupInfo(mp.createMessage());
				while (g.hasNext()) {
					Element ge = g.next();
					if (ge.isTextOnly()) {
						gi.set(ge.getName(), ge.getStringValue());
					} else {
						gi.set(ge.getName(), ge.asXML());
					}
				}
				// Both the flattened reply and the parsed group profile reach the app.
				GroupInstanceHolder.GetInstance().getGroupResponse().OnGroupInfoChangeOK(upmsg, gi);
				return true;
			}
			
			upmsg.setString(Interfaces.GeneralField.ErrorInfo.s(), result);
			// The app receives the Result text as ErrorInfo, together with ToUser and GroupType.
			GroupInstanceHolder.GetInstance().getGroupResponse().OnGroupInfoChangeFailed(upmsg);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions from parsing or from either callback are logged with the body, and the
			// handler returns false.
			LogWriterProvider.getLogWriter().e(TAG, "GroupInfoChangeResponse::exception in parse body"+body);
			return false;		
		}
				
	}
	
	/**
	 * 更改群资料应答处理类名称
	 */
	@Override
	public String getFlag() {
		return "GroupInfoChangeResponse";
	}
}
