/*
 * Handles the remove-from-blacklist response in the same shape as the add case. A case-insensitive
 * "OK" with a UserID element calls OnDeleteBlacklistOK with that ID. Any other Result goes to
 * OnDeleteBlacklistFailed as ErrorInfo.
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

public class DeleteBlacklistResponseHandler implements HHandler {
	private final static String TAG="UserAbout";
	
	//消息生产者
	private MessageProvider mp = new MessageProvider();
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		
		String body = msg.getString(MsgField.Body.s());
		
		if(body.length() == 0){
			LogWriterProvider.getLogWriter().e(TAG, "DeleteBlacklistResponse::body is null");
			return false;
		}
		
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			String result = root.elementText(GeneralField.Result.s());
			
			IMessage upMsg = mp.createMessage();
			
			if(result.compareToIgnoreCase("OK") == 0){
				String userid = root.elementText(GeneralField.UserID.s());
				
				// With "OK" but no UserID element, nothing is called and nothing is logged, yet
				// the method still returns true.
				if(userid != null){
					upMsg.setString(GeneralField.UserID.s(), userid);
					UserInstanceHolder.getInstance().getUserResponse().OnDeleteBlacklistOK(upMsg);
				}
			}else{
				// The Result value doubles as the error text, and the body's ErrorInfo element is
				// not consulted.
				upMsg.setString(GeneralField.ErrorInfo.s(), result);
				UserInstanceHolder.getInstance().getUserResponse().OnDeleteBlacklistFailed(upMsg);
			}
			
		} catch (Exception e) {
			// Parse failures and callback exceptions are logged with the full body and return
			// false.
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "DeleteBlacklistResponse::exception in parse body: "+body);
			return false;
		}
		
		return true;
	}

	@Override
	public String getFlag() {
		return "DeleteBlacklistResponse";
	}

}
