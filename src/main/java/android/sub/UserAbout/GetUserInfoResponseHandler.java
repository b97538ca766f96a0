/*
 * Parses a user-info reply from the message body. On an OK Result, the children of the required
 * UserInfo element fill a UserInfo, which is passed with an empty message to OnGetUserInfoOK. Any
 * other Result sends the text of the ErrorInfo element to OnGetUserInfoFailed. Returns false when
 * the body is empty, UserInfo is missing, or anything throws.
 */
package android.sub.UserAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;
import android.sub.PubStruct.UserInfo;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class GetUserInfoResponseHandler implements HHandler {
	private static final String TAG = "UserAbout";
	private MessageProvider mp=new MessageProvider();

	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString(MsgField.Body.s());
		if (body.length() == 0) {
			LogWriterProvider.getLogWriter().i(TAG, "GetUserInfoResponse::body is null");
			return false;
		}		
		/*解析返回的body*/
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			String result=root.element(GeneralField.Result.s()).getText();
			IMessage upmsg=mp.createMessage();
			if (result.compareToIgnoreCase("OK") == 0) {
				Element userinfo = root.element(GeneralField.UserInfo.s());
				// A missing UserInfo is logged and returns false with no callback fired.
				if(userinfo!=null){
					Iterator<Element> u = userinfo.elementIterator();
					UserInfo ui=new UserInfo(mp.createMessage());
					while(u.hasNext()){
						Element ue=u.next();
						// Text-only children store their text and nested ones their XML, keyed by
						// tag name.
						if(ue.isTextOnly()){
							ui.set(ue.getName(), ue.getStringValue());
						}else{
							ui.set(ue.getName(), ue.asXML());
						}
					}
					UserInstanceHolder.getInstance().getUserResponse().OnGetUserInfoOK(upmsg, ui);// 回调
				}else{
					LogWriterProvider.getLogWriter().e(TAG, "GetUserInfoResponse::userinfo is null");
					return false;
				}
			} else {
				// The reply must then carry ErrorInfo; without it element() is null and the catch
				// returns false.
				upmsg.setString(GeneralField.ErrorInfo.s(), root.element(GeneralField.ErrorInfo.s()).getText());
				UserInstanceHolder.getInstance().getUserResponse().OnGetUserInfoFailed(upmsg);// 回调
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().i(TAG, "GetUserInfoResponse::exception in parse body " + body);
			return false;
		}
		return true;
	}



	@Override
	public String getFlag() {
		return "GetUserInfoResponse";
	}
}
