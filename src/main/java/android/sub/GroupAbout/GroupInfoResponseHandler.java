/*
 * Handles the reply to a request for a group's profile and members. The Body's top-level children
 * are flattened into a new message. On a case-insensitive "OK", the GroupInfo element is parsed
 * into a PubStruct.GroupInfo. Each UserInfo child of UserList is parsed into a PubStruct.UserInfo
 * and added to a list. The message, group and member list then go to OnGetGroupInfoOK. Any other
 * Result is stored as ErrorInfo and reported through OnGetGroupInfoFailed. The method returns
 * false for an empty body, a missing GroupInfo or UserList on success, or any exception.
 */
package android.sub.GroupAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;
import android.sub.PubStruct;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class GroupInfoResponseHandler implements PrivateInterface.HHandler {
	
	//标签名
	private static final String TAG = "GroupAbout";
	/**
	 * Supplies the reply message and one backing message per group and per member.
	 */
	private MessageProvider mp = new MessageProvider();
	
	/**
	 * 获取群资料应答处理方法
	 */
	@Override
	public boolean HandleMsg(IMessage Msg) {
		
		String body = Msg.getString(Interfaces.MsgField.Body.s());
		// An empty body is logged and rejected before parsing.
		if (body.length()==0) {
			LogWriterProvider.getLogWriter().e(TAG, "GroupInfoResponse::body is null");
			return false;
		}
		
		try {
			Document  doc = DocumentHelper.parseText(body);
			Element   root = doc.getRootElement();
			Iterator<Element> r = root.elementIterator();
			
			IMessage upmsg = mp.createMessage();
			while (r.hasNext()) {
				Element re = r.next();
				if (re.isTextOnly()) {
					upmsg.setString(re.getName(), re.getStringValue());
				} else {
					// Nested elements such as GroupInfo and UserList land in upmsg as raw XML
					// strings as well.
					upmsg.setString(re.getName(), re.asXML());
				}
			}
			String result = upmsg.getString(Interfaces.GeneralField.Result.s());
			// A case-insensitive comparison, so "ok" succeeds.
			if (0 == result.compareToIgnoreCase("OK")) {
				
				Element groupinfo = root.element(Interfaces.GeneralField.GroupInfo.s());
				if (groupinfo == null) {
					LogWriterProvider.getLogWriter().e(TAG, "GroupInfoResponse::groupinfo is null");
					// Success without GroupInfo returns false and no callback is made.
					return false;
				}
				Iterator<Element> g = groupinfo.elementIterator();
				// The group's leaf fields become entries of its own message, and nested children
				// are kept as XML.
				PubStruct.GroupInfo gi = new PubStruct.GroupInfo(mp.createMessage());
				while (g.hasNext()) {
					Element ge = g.next();
					if (ge.isTextOnly()) {
						gi.set(ge.getName(), ge.getStringValue());
					} else {
						gi.set(ge.getName(), ge.asXML());
					}
				}
				
				// An empty UserList yields an empty list, which is still passed to the success
				// callback.
				List<PubStruct.UserInfo> list = new ArrayList<PubStruct.UserInfo>();
				Element userlist = root.element(Interfaces.GeneralField.UserList.s());
				if (userlist == null) {
					LogWriterProvider.getLogWriter().e(TAG, "GroupInfoResponse::userlist is null");
					// A missing UserList also aborts with false, even though GroupInfo was already
					// parsed.
					return false;
				}
				Iterator<Element> i = userlist.elementIterator();
				while (i.hasNext()) {
					Element e = i.next();
					// Unlike the group-list handler, this name check is case-sensitive, so only
					// children named exactly UserInfo become members.
					if (e.getName().compareTo(Interfaces.GeneralField.UserInfo.s())==0) {
						Iterator<Element> u = e.elementIterator();
						// Each member gets its own message, so members do not share fields.
						PubStruct.UserInfo ui = new PubStruct.UserInfo(mp.createMessage());
						while (u.hasNext()) {
							Element ue = u.next();
							if (ue.isTextOnly()) {
								ui.set(ue.getName(), ue.getStringValue());
							} else {
								ui.set(ue.getName(), ue.asXML());
							}
						}
						list.add(ui);
					}
				}
				
				// The app receives the flattened reply, the parsed group and its member list in
				// one call.
				GroupInstanceHolder.GetInstance().getGroupResponse().OnGetGroupInfoOK(upmsg, gi, list);
				
				return true;
			}
			
			upmsg.setString(Interfaces.GeneralField.ErrorInfo.s(), result);
			// On failure the app receives only the flattened reply plus ErrorInfo, with no group
			// or member objects.
			GroupInstanceHolder.GetInstance().getGroupResponse().OnGetGroupInfoFailed(upmsg);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions from parsing or from either callback are logged with the body and return
			// false.
			LogWriterProvider.getLogWriter().e(TAG, "GroupInfoResponser::exception in parse body" + body);
			return false;		
		}
				
	}
	
	/**
	 * 获取组群资料应答处理类名称
	 */
	@Override
	public String getFlag() {
		// The key under which this handler is identified.
		return "GroupInfoResponse";
	}
}
