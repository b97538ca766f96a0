/*
 * Handles the delete-friend response. The Result element is read directly, so a body without it
 * throws and ends in the catch block. On "OK", both UserID and FriendUpdateTime must be present
 * for OnDeleteFriendOK to be called with them. Any other Result is sent to OnDeleteFriendFailed as
 * ErrorInfo.
 */
package android.sub.UserAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DeleteFriendResponseHandler implements HHandler {
	private final static String TAG="UserAbout";
	//消息生产者
	private MessageProvider mp = new MessageProvider();
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		
		String  body = msg.getString(MsgField.Body.s());
		if(body.length() == 0){
			LogWriterProvider.getLogWriter().e(TAG, "DeleteFriendResponse::body is null");
			return false;
		}
		
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			// root.element returns null for a missing Result, so getText throws here and the catch
			// block returns false.
			String result = root.element(GeneralField.Result.s()).getText();
			
			IMessage upmsg =mp.createMessage();
			
			if(result.compareToIgnoreCase("OK") == 0){
				String userid = root.elementText(GeneralField.UserID.s());
				String timestamp = root.elementText("FriendUpdateTime");
				
				// If either field is missing, the success callback is skipped without logging and
				// true is still returned.
				if(userid !=null && timestamp !=null){
					upmsg.setString(GeneralField.UserID.s(), userid);
					upmsg.setString("FriendUpdateTime", timestamp);
					UserInstanceHolder.getInstance().getUserResponse().OnDeleteFriendOK(upmsg);
					
				}
			}else{
				// The Result code is passed up as the error text.
				upmsg.setString(GeneralField.ErrorInfo.s(), result);
				UserInstanceHolder.getInstance().getUserResponse().OnDeleteFriendFailed(upmsg);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "DeleteFriendResponse::exception in parse body "+body);
			return false;
		}
		return true;
	}

	//返回此处理方法的专属标识--帮助Module标识自己处理的类型及消息
	@Override
	public String getFlag() {
		return "DeleteFriendResponse";
	}

}
