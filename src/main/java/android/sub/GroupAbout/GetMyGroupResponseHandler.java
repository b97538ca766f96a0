/*
 * Handles the reply listing the groups the user belongs to. Result is read straight from the root
 * element. On "OK", each GroupInfo child of GroupList is turned into a PubStruct.GroupInfo built
 * from that entry's own child elements. The resulting list goes to OnGetMyGroupOK. Any other
 * Result is reported through OnGetMyGroupFailed as ErrorInfo. The method returns false for an
 * empty body, a missing GroupList or any exception.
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

public class GetMyGroupResponseHandler implements PrivateInterface.HHandler {
	
	//标签名
	private static final String TAG = "GroupAbout";
	/**
	 * Supplies a new message for the reply and one for each group entry.
	 */
	private MessageProvider mp = new MessageProvider();
	
	/**
	 * 获取群组列表应答处理方法
	 */
	@Override
	public boolean HandleMsg(IMessage Msg) {
		
		String body = Msg.getString(Interfaces.MsgField.Body.s());
		if (body.length()==0) {
			LogWriterProvider.getLogWriter().e(TAG, "GetMyGroupResponse::body is null");
			return false;
		}
		
		try {
			
			List<PubStruct.GroupInfo> list = new ArrayList<PubStruct.GroupInfo>();
			Document  doc = DocumentHelper.parseText(body);
			Element   root = doc.getRootElement();
			IMessage upmsg = mp.createMessage();
			
			// If the root has no Result element, dom4j's elementText gives null, the comparison
			// below throws, and the catch returns false.
			String result = root.elementText(Interfaces.GeneralField.Result.s());

			if (0 == result.compareToIgnoreCase("OK")) {
				Element grouplist = root.element("GroupList");
				// A success reply without GroupList is rejected with no callback at all.
				if (grouplist == null) {
					LogWriterProvider.getLogWriter().e(TAG, "GetMyGroupResponse:: grouplist is null");
					return false;
				}
				Iterator<Element> i = grouplist.elementIterator();
				while (i.hasNext()) {
					Element ie = i.next();
					// Only children named GroupInfo, matched ignoring case, become list entries,
					// and other children are skipped.
					if (ie.getName().compareToIgnoreCase(Interfaces.GeneralField.GroupInfo.s())==0) {
						Iterator<Element> g = ie.elementIterator();
						// Each group gets its own message, so entries do not share fields.
						PubStruct.GroupInfo gi = new PubStruct.GroupInfo(mp.createMessage());
						while (g.hasNext()) {
							Element ge = g.next();
							if (ge.isTextOnly()) {
								gi.set(ge.getName(), ge.getStringValue());
							} else {
								gi.set(ge.getName(), ge.asXML());
							}
						}
						list.add(gi);
					}
				}
				// On success upmsg stays empty, and the group data travels only in the list.
				GroupInstanceHolder.GetInstance().getGroupResponse().OnGetMyGroupOK(upmsg, list);
				return true;
			}
			
			upmsg.setString(Interfaces.GeneralField.ErrorInfo.s(), result);
			// The failure message carries only ErrorInfo.
			GroupInstanceHolder.GetInstance().getGroupResponse().OnGetMyGroupFailed(upmsg);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "GetMyGroupResponse::exception in parse body " + body);
			return false;		
		}
				
	}
	
	/**
	 * 获取组群列表应答处理类名称
	 */
	@Override
	public String getFlag() {
		// The key returned here is "GetMyGroupListResponse", not the class name.
		return "GetMyGroupListResponse";
	}

}
