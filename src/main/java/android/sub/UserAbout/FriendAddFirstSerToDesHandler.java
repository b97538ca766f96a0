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

public class FriendAddFirstSerToDesHandler implements HHandler {
	private final static String TAG="UserAbout";
	//消息生产者
	private MessageProvider mp = new MessageProvider();
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		// Handles a friend request that the server forwards to its target user. Every child of the
		// root is flattened into upmsg by element name, and the SessionID among them is required.
		// The UserInfo children are copied into a UserInfo object. After OnReceiveRequestFriendMsg
		// receives both, an acknowledgement whose ConfirmID is that SessionID is sent through the
		// user request object's FriendMessageAck.
		String  body = msg.getString(MsgField.Body.s());
		if(body.length()==0){
			LogWriterProvider.getLogWriter().e(TAG, "FriendAddFirstSerToDes::body is null");
			return false;
		}
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			// Flattening keeps values per top-level element name. Text-only elements give their
			// text and nested ones give their XML, so upmsg also holds UserInfo as an XML string.
			Iterator<Element> r = root.elementIterator();
			
			IMessage upmsg =mp.createMessage();
			//获取相关信息
			while(r.hasNext()){
				Element  re = r.next();
				if(re.isTextOnly()){
					upmsg.setString(re.getName(), re.getStringValue());
				}else{
					upmsg.setString(re.getName(), re.asXML());
				}
			}
			
			String sessionid = upmsg.getString(GeneralField.SessionID.s());
			// sessionid later becomes the ack's ConfirmID, so an empty one stops processing before
			// any callback or ack.
			if(sessionid.length()==0){
				LogWriterProvider.getLogWriter().e(TAG, "FriendAddFirstSerToDes::sessionid is null");
				return false;
			}
			
			Element userinfo = root.element(GeneralField.UserInfo.s());
			// A missing UserInfo element also returns false, with no callback and no ack sent.
			if(userinfo==null){
				LogWriterProvider.getLogWriter().e(TAG, "FriendAddFirstSerToDes::userinfo is null");
				return false;
			}
			Iterator<Element> u = userinfo.elementIterator();
			UserInfo ui = new UserInfo(mp.createMessage());
			// Each UserInfo child becomes one entry keyed by its name: its text if text-only,
			// otherwise its XML.
			while(u.hasNext()){
				Element  ue = u.next();
				if(ue.isTextOnly()){
					ui.set(ue.getName(), ue.getStringValue());
				}else{
					ui.set(ue.getName(), ue.asXML());
				}
			}
			
			// The ack is built only after this callback returns, so an exception thrown by the
			// callback skips the ack and yields false.
			UserInstanceHolder.getInstance().getUserResponse().OnReceiveRequestFriendMsg(upmsg, ui);
			
			//返回确认消息
			IMessage ackmsg = mp.createMessage();
			ackmsg.setString(GeneralField.ConfirmID.s(), sessionid);
			UserInstanceHolder.getInstance().getUserRequest().FriendMessageAck(ackmsg);
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "FriendAddFirstSerToDes::exception in parse body "+body);
			return false;
		}
		return true;
	}

	//返回此处理方法的专属标识--帮助Module标识自己处理的类型及消息
	@Override
	public String getFlag() {
		return "FriendAddFirstSerToDes";
	}

}
