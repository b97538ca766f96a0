/*
 * Handles the pre-login response and, on success, starts the next login step. The body's SessionID
 * must match ShareData's current session ID, ignoring case, or the message is dropped with false.
 * On "OK", OnPreLoginOK is called with an empty message first. A new message carrying the server's
 * LoginTimestamp is then handed to the login instance's EncryptLogin. Otherwise the server's
 * ErrorInfo text goes to OnPreLoginFailed.
 */
package android.sub.LoginModule;

import android.sub.InstanceHolder;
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

public class PreLoginResponseHandler implements HHandler {
	//标识调试日志标签
	private static final String  LogTag = "LoginModule"; 
	
	//消息生产者
	private MessageProvider mp = new MessageProvider();
	@Override
	public boolean HandleMsg(IMessage msg) {
		
		String body = msg.getString(MsgField.Body.s());
		
		if(body.length() == 0){
			LogWriterProvider.getLogWriter().e(LogTag,"PreLoginResponse:: body is null");
			return false;
		}
		
		try {
			//XML解析器载入消息XML文本
			Document  doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			//检查SessionID
			String sessionid = root.elementText(GeneralField.SessionID.s());
			// Comparing against the stored session ID filters out responses that do not belong to
			// the current session, and a mismatch returns before any callback.
			if(sessionid.compareToIgnoreCase(ShareData.getInstance().getSessionID()) != 0){
				LogWriterProvider.getLogWriter().e(LogTag,"PreLoginResponse:: sessionid is incorrect "+sessionid);
				return false;
			}
			
			//创建返回给上层的数据对象
			IMessage upmsg = mp.createMessage();
			
			
			//检查结果
			String result = root.elementText(GeneralField.Result.s());
			if(result.compareToIgnoreCase("OK") == 0){
				// upmsg is still empty at this point, and the success callback runs before
				// EncryptLogin, so the upper layer is notified before the encrypted login starts.
				LoginResponseHolder.getInstance().getLoginResponse().OnPreLoginOK(upmsg);
				
				IMessage Enloginmsg = mp.createMessage();
				
				//设置一些对象内容
				Enloginmsg.setString("LoginTimestamp", root.elementText("LoginTimestamp"));
				
				//进行登陆处理
				InstanceHolder.getInstance().getLoginInstance().EncryptLogin(Enloginmsg);
			}else{
				//错误提示
				upmsg.setString(GeneralField.ErrorInfo.s(),root.elementText(GeneralField.ErrorInfo.s()) );
				
				//回调上层
				LoginResponseHolder.getInstance().getLoginResponse().OnPreLoginFailed(upmsg);
			}
		} catch (Exception e) {
			// Parse failures, a missing SessionID or Result element, and exceptions from the
			// callbacks or EncryptLogin all end here and return false.
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(LogTag,"PreLoginResponse:: exception in parse body "+body);
			return false;
		}
		return true;

		
	}

	//返回此处理方法的专属标识--帮助Module标识自己处理的类型及消息
	@Override
	public String getFlag() {
		return "PreLoginResponse";
	}

}
