/*
 * Handles the FriendAddThirdResponse message by copying each top-level element of the XML body
 * into upmsg by name, text-only ones as text and others as XML. The Result among them picks the
 * callback: a case-insensitive "OK" calls OnFriendAddThirdResponseOK, and anything else calls
 * OnFriendAddThirdResponseFailed. Exceptions return false after logging the body.
 */
package android.sub.UserAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FriendAddThirdResponseHandler implements HHandler {
	private final static String TAG="UserAbout";
	//消息生产者
	private MessageProvider mp = new MessageProvider();
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString(MsgField.Body.s());
		
		if(body.length()==0){
			LogWriterProvider.getLogWriter().e(TAG, "OnRecvAcceptMsgHandler::body is null");
			return false;
		}
		
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			
			IMessage upmsg = mp.createMessage();
			Iterator<Element> i = root.elementIterator();
			// Because every top-level element is copied, the success callback receives all fields
			// of the body, not just a chosen subset.
			while(i.hasNext()){
				Element  ie = i.next();
				if(ie.isTextOnly()){
					upmsg.setString(ie.getName(), ie.getStringValue());
				}else{
					upmsg.setString(ie.getName(), ie.asXML());
				}
			}
			
			// Result is read from the flattened message, so it is whatever text the Result element
			// held.
			String result = upmsg.getString(GeneralField.Result.s());
			if(result.compareToIgnoreCase("OK")==0){
				UserInstanceHolder.getInstance().getUserResponse().OnFriendAddThirdResponseOK(upmsg);
			}else{
				// On failure the Result value is written under ErrorInfo after the copy, so the
				// upper layer gets the code in that field.
				upmsg.setString(GeneralField.ErrorInfo.s(), result);
				UserInstanceHolder.getInstance().getUserResponse().OnFriendAddThirdResponseFailed(upmsg);
			}
			
		} catch (Exception e) {
			// Parse failures and exceptions thrown by either callback end here and return false.
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "OnRecvAcceptMsgHandler::exception in parse body: "+body);
			return false;
		}
		return true;
	}

	//返回此处理方法的专属标识--帮助Module标识自己处理的类型及消息
	@Override
	public String getFlag() {
		return "FriendAddThirdResponse";
	}

}
