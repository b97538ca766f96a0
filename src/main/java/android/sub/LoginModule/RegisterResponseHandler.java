/*
 * Handles the registration response. The XML body's Result is checked ignoring case. On "OK", each
 * child of UserInfo is copied into a new UserInfo object and passed to OnRegisterOK along with an
 * empty message. Otherwise ErrorInfo and Result are sent to OnRegisterFailed. Parse errors and
 * callback exceptions return false.
 */
package android.sub.LoginModule;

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

public class RegisterResponseHandler implements HHandler {
	//标识调试日志标签
	private static final String  LogTag = "LoginModule"; 
	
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
			
			if(result.compareToIgnoreCase("OK")==0){
				//获取用户基本信息
				Element  userinfo = root.element("UserInfo");
				// Each direct child of UserInfo becomes one entry keyed by its element name.
				// Text-only children store their string value and nested ones store their whole
				// XML, so <A>abc</A> stores "abc" while <B><C>x</C></B> stores the full fragment
				// as a string.
				Iterator<Element> u = userinfo.elementIterator();
				UserInfo ui = new UserInfo(mp.createMessage());
				while(u.hasNext()){
					Element  ue = u.next();
					if(ue.isTextOnly()){
						ui.set(ue.getName(), ue.getStringValue());
					}else{
						ui.set(ue.getName(), ue.asXML());
					}
				}
				
				// upmsg carries nothing on success, so the user data travels only in ui.
				LoginResponseHolder.getInstance().getLoginResponse().OnRegisterOK(upmsg, ui);
			}else{
				upmsg.setString(GeneralField.ErrorInfo.s(),root.elementText(GeneralField.ErrorInfo.s()));
				// Both the server's ErrorInfo text and the raw Result code are passed up on
				// failure.
				upmsg.setString(GeneralField.Result.s(), result);
				LoginResponseHolder.getInstance().getLoginResponse().OnRegisterFailed(upmsg);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(LogTag,"RegisterResponse::exception in parse body "+body);
			return false;
		}
		return true;
	}

	@Override
	public String getFlag() {
		return "RegisterResponse";
	}

}
