/*
 * Handles the group server's reply to a create-group request. Each top-level child of the Body XML
 * is copied into a new message, and every text field is logged as it is read. When Result equals
 * "OK" in any letter case, the message goes to the group response's create-success callback.
 * Otherwise Result is stored as ErrorInfo and the failure callback runs. An empty body, a parse
 * error or a callback exception gives false.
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

public class CreateGroupResponseHandler implements PrivateInterface.HHandler {
		
	//标签名
	private static final String TAG = "GroupAbout";
	/**
	 * Builds the fresh message passed to the callbacks, so the incoming Msg is left unchanged.
	 */
	private MessageProvider mp = new MessageProvider();
	
	/**
	 * 建立群组应答处理方法
	 */
	@Override
	public boolean HandleMsg(IMessage Msg) {
		
		String body = Msg.getString(Interfaces.MsgField.Body.s());
		// A missing body is logged as an error and rejected before any parsing.
		if (body.length()==0) {
			LogWriterProvider.getLogWriter().e(TAG, "CreateGroupResponse::body is null");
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
					// Each text field is logged at info level as name----value.
					LogWriterProvider.getLogWriter().i(TAG, "CreateGroupResponse::"+re.getName()+"----"+re.getStringValue());
				} else {
					// An element with children is passed on as its raw XML string.
					upmsg.setString(re.getName(), re.asXML());
				}
			}
			String result = upmsg.getString(Interfaces.GeneralField.Result.s());
			// Compared ignoring case, so "ok" succeeds.
			if (0 == result.compareToIgnoreCase("OK")) {
				GroupInstanceHolder.GetInstance().getGroupResponse().OnCreateGroupOK(upmsg);
				return true;
			}
			
			// The failure path puts the server's Result text under ErrorInfo for the app.
			upmsg.setString(Interfaces.GeneralField.ErrorInfo.s(), result);
			GroupInstanceHolder.GetInstance().getGroupResponse().OnCreateGroupFailed(upmsg);
			return true;
		} catch (Exception e) {
			// Exceptions from the callbacks land here too, since they run inside the try.
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "CreateGroupResponse::exception in parse body"+body);
			return false;		
		}
					
	}
	
	/**
	 * 获取建群应答处理类名称
	 */
	@Override
	public String getFlag() {
		return "CreateGroupResponse";
	}

}
