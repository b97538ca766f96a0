/*
 * Handles the add-to-blacklist response and reports it through the user response callback from
 * UserInstanceHolder. On a case-insensitive "OK", the UserID element is needed. If it is present
 * it is passed to OnAddBlacklistOK, and if it is absent the event is only logged and no callback
 * fires. Any other Result is passed as ErrorInfo to OnAddBlacklistFailed.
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

public class AddBlacklistResponseHandler implements HHandler {
	private final static String TAG="UserAbout";
	//消息生产者
	private MessageProvider mp = new MessageProvider();
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString(MsgField.Body.s());
		
		if(body.length() == 0){
			LogWriterProvider.getLogWriter().e(TAG, "AddBlacklistResponse::body is null");
			return false;
		}
		
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			//获取结果代码
			String result = root.elementText(GeneralField.Result.s());
			
			//创建返回给上层的数据对象
			IMessage upMsg = mp.createMessage();
			
			if(result.compareToIgnoreCase("OK") == 0){
				String userid = root.elementText(GeneralField.UserID.s());
				
				// elementText returns null when the UserID element is missing, and that case still
				// ends with true after logging.
				if(userid != null){
					upMsg.setString(GeneralField.UserID.s(), userid);
					UserInstanceHolder.getInstance().getUserResponse().OnAddBlacklistOK(upMsg);
				}else{
					LogWriterProvider.getLogWriter().e(TAG, "AddBlacklistResponse::userid is null");
				}
			}else{
				//错误提示
				upMsg.setString(GeneralField.ErrorInfo.s(), result);
				UserInstanceHolder.getInstance().getUserResponse().OnAddBlacklistFailed(upMsg);
			}
			
		} catch (Exception e) {
			// Exceptions from parsing or from the callbacks are logged with the whole body and
			// turn into false.
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "AddBlacklistResponse::exception in parse body : "+body);
			return false;
		}
		
		return true;
	}

	//返回此处理方法的专属标识--帮助Module标识自己处理的类型及消息
	@Override
	public String getFlag() {
		return "AddBlacklistResponse";
	}

}
