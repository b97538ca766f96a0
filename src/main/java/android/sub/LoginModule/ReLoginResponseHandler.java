/*
 * Handles the re-login response by parsing the XML body and forwarding the Result string to
 * ReLoginResponse for both success and failure. On a case-insensitive "OK", the UserID inside the
 * UserInfo element is also stored in ShareData and passed up. The TimeStamp is taken along with
 * it, but from the incoming message rather than from the body.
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

public class ReLoginResponseHandler implements HHandler {
	//标识调试日志标签
	private final String  LogTag = "ReLoginResponseHandler"; 
	
	//消息生产者
	private MessageProvider mp = new MessageProvider();
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		
		String body = msg.getString(MsgField.Body.s());
		
		if(body.length() == 0){
			LogWriterProvider.getLogWriter().e(LogTag,"RegisterResponse::body is null");
			return false;
		}
		
		try {
			//XML解析器载入消息XML文本
			Document  doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			
			//检查结果
			String result = root.elementText(GeneralField.Result.s());
			
			//创建返回给上层的数据对象
			IMessage upmsg = mp.createMessage();
			
			//获取UserID
			if(result.compareToIgnoreCase("OK")==0){
				// On success both UserInfo and its UserID child are required, and if either is
				// missing the exception is caught below with no callback fired.
				Element userinfo = root.element(GeneralField.UserInfo.s());
				Element  usere = userinfo.element("UserID");
				upmsg.setString("UserID", usere.getText());
				ShareData.getInstance().setUserID(usere.getText());
				
				//将本地TimeStamp传递上去
				upmsg.setString("TimeStamp", msg.getString("TimeStamp"));
			}
			
			//回调上层
			upmsg.setString("Result",result);
			// A failure result reaches the upper layer only through the Result field, because no
			// ErrorInfo is set.
			LoginResponseHolder.getInstance().getLoginResponse().ReLoginResponse(upmsg);
			
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(LogTag,"RegisterResponse::exception in parse body "+body);
			return false;
		}
		return true;
	}

	@Override
	public String getFlag() {
		return "ReLoginResponse";
	}

}
