/*
 * Parses the reply to a friend-info change. On an OK Result, the required FriendInfo element is
 * copied into a FriendInfo object and passed to OnModifyFriendInfoOK, along with an optional
 * FriendUpdateTime in a side message. Other results pass the ErrorInfo element's text to
 * OnModifyFriendInfoFailed. Returns false for an empty body, a missing FriendInfo or any
 * exception.
 */
package android.sub.UserAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;
import android.sub.PubStruct.FriendInfo;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ModifyFriendInfoResponseHandler implements HHandler {
	private static final String TAG = "UserAbout";
	private MessageProvider mp=new MessageProvider();

	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString(MsgField.Body.s());
		if (body.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, "ModifyFriendInfoResponse::body is null");
			return false;
		}		
		/*解析返回的body*/
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			// A missing Result element throws here and the handler returns false.
			String result=root.element(GeneralField.Result.s()).getText();
			IMessage upmsg=mp.createMessage();
			if (result.compareToIgnoreCase("OK") == 0) {
				Element friendinfo = root.element(GeneralField.FriendInfo.s());
				if(friendinfo!=null){
					Iterator<Element> f = friendinfo.elementIterator();
					FriendInfo fi=new FriendInfo(mp.createMessage());
					while(f.hasNext()){
						Element fe=f.next();
						// Each child is keyed by its tag; one with nested elements keeps its whole
						// XML.
						if(fe.isTextOnly()){
							fi.set(fe.getName(), fe.getStringValue());
						}else{
							fi.set(fe.getName(), fe.asXML());
						}
					}
					// FriendUpdateTime is read from the root, beside FriendInfo rather than inside
					// it; when absent, elementText returns null and the key is left unset.
					String timestamp=root.elementText("FriendUpdateTime");
					if(timestamp!=null){
						upmsg.setString("FriendUpdateTime", timestamp);
					}
					UserInstanceHolder.getInstance().getUserResponse().OnModifyFriendInfoOK(upmsg, fi);// 回调
				}else{
					LogWriterProvider.getLogWriter().e(TAG, "ModifyFriendInfoResponse::friendinfo is null");
					return false;
				}
			} else {
				// Requires an ErrorInfo element; its absence throws into the catch.
				upmsg.setString(GeneralField.ErrorInfo.s(), root.element(GeneralField.ErrorInfo.s()).getText());
				UserInstanceHolder.getInstance().getUserResponse().OnModifyFriendInfoFailed(upmsg);// 回调
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "ModifyFriendInfoResponse::exception in parse body " + body);
			return false;
		}
		return true;
	}

	@Override
	public String getFlag() {
		return "ModifyFriendInfoResponse";
	}
}
