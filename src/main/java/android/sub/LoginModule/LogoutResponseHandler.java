/*
 * Handles the server's logout response: the XML body is parsed, its Result and Addition elements
 * are read, and the outcome goes to the login response callback held by LoginResponseHolder. On a
 * case-insensitive "OK", the shared user ID in ShareData is cleared to an empty string before
 * OnLogOutOK runs, so the callback already sees the logged-out state. Any other result is sent to
 * OnLogOutFailed as ErrorInfo.
 */
package android.sub.LoginModule;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class LogoutResponseHandler implements HHandler {

	private static final String  LogTag = "LoginModule"; 
	
	//消息生产者
	private MessageProvider mp = new MessageProvider();
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		
		String body = msg.getString(MsgField.Body.s());
		
		// An empty body is rejected before parsing and returns false, and no callback fires.
		if(body.length() == 0){
			LogWriterProvider.getLogWriter().e(LogTag, "LogOutResponse::body is null");
			return false;
		}
		
		try {
			//XML解析器载入消息XML文本
			Document  doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			
			//获取返回结果
			String result = root.elementText(GeneralField.Result.s());
			
			//获取相关提示信息
			String addition = root.elementText(GeneralField.Addition.s());
			
			//创建响应消息对象
			IMessage upmsg = mp.createMessage();
			
			if(result.compareToIgnoreCase("OK")== 0){
				upmsg.setString(GeneralField.Addition.s(), addition);
				ShareData.getInstance().setUserID("");
				LoginResponseHolder.getInstance().getLoginResponse().OnLogOutOK(upmsg);
			}else{
				upmsg.setString(GeneralField.ErrorInfo.s(), result);
				LoginResponseHolder.getInstance().getLoginResponse().OnLogOutFailed(upmsg);
			}
			
		} catch (Exception e) {
			// Parse errors and exceptions thrown by either callback all end here: the raw body is
			// logged and false is returned, so a failing callback looks the same as a bad message.
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(LogTag, "LogOutResponse::exception in parse body "+body);
			return false;
		}
		
		return true;
	}

	/**
	 * The flag is the key that ties this handler to the "StdLogoutResponse" message type.
	 */
	private final String flag = "StdLogoutResponse";
	@Override
	public String getFlag() {
		return flag;
	}

}
