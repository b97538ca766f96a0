/*
 * Parses the reply to a password change and reports it through one of two callbacks.
 * OnModifyPasswordOK receives the returned UserID; OnModifyPasswordFailed receives the Result text
 * as ErrorInfo. Returns false for an empty body or any exception.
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

public class ModifyPasswordResponseHandler implements HHandler{
	private static final String TAG = "UserAbout";
	private MessageProvider mp=new MessageProvider();
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString(MsgField.Body.s());
		if (body.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, "ModifyPasswordResponse::body is null");
			return false;
		}		
		/*解析返回的body*/
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			// elementText returns null if Result is missing, which makes the comparison throw and
			// the method return false.
			String result=root.elementText(GeneralField.Result.s());
			IMessage upmsg=mp.createMessage();
			if (result.compareToIgnoreCase("OK") == 0) {
				String userid=root.elementText(GeneralField.UserID.s());
				// With no UserID in an OK reply, neither callback runs, yet true is still
				// returned.
				if(userid!=null){
					upmsg.setString(GeneralField.UserID.s(), userid);
					UserInstanceHolder.getInstance().getUserResponse().OnModifyPasswordOK(upmsg);// 回调
				}
			} else {
				// The Result text doubles as the error description.
				upmsg.setString(GeneralField.ErrorInfo.s(), result);
				UserInstanceHolder.getInstance().getUserResponse().OnModifyPasswordFailed(upmsg);// 回调
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "ModifyPasswordResponse::exception in parse body : " + body);
			return false;
		}
		return true;
	}

	@Override
	public String getFlag() {
		return "ModifyPasswordResponse";
	}
}
