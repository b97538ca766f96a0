/*
 * Handles an incoming TextMessage: it passes the message and its GroupType to the upper layer's
 * OnRecvChatMessage, then acknowledges the sender with a TextMessageResponse pushed through
 * ChatResponseHolder. It returns true even when building or pushing the acknowledgement throws.
 */
package android.sub.ChatModule;

import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.MessageProvider;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 处理适配器中收到的聊天消息的回调
 *
 */
class OnRecvChatMessageHandler implements HHandler {

	private MessageProvider mp=new MessageProvider();
	@Override
	public boolean HandleMsg(IMessage msg){
		String fromuser =msg.getString(MsgField.FromUser.s());
		String touser =msg.getString(MsgField.ToUser.s());
		String xmlmsg =msg.getString(MsgField.Body.s());
		String chattype =msg.getString(MsgField.GroupType.s());
		String msgType = msg.getString(MsgField.MessageType.s());
		String msgid = msg.getString(MsgField.MessageID.s());
		String timeStamp = msg.getString("TimeStamp");
		IMessage noticeMsg = mp.createMessage();
		
		noticeMsg.setString("XmlMsg", xmlmsg);
		noticeMsg.setString(MsgField.FromUser.s(), fromuser);
		noticeMsg.setString(MsgField.ToUser.s(), touser);
		noticeMsg.setString("GroupType", chattype);
		noticeMsg.setString("MessageType", msgType);
		noticeMsg.setString("MessageID", msgid);
		noticeMsg.setString("TimeStamp", timeStamp);
		
		// The upper layer is told before the acknowledgement is built, so an exception thrown
		// there leaves the sender unacknowledged.
		ChatResponseHolder.getInstance().getChatResponse().OnRecvChatMessage(msg,chattype);
		
		//send chat message response
		try
		{
			Document doc = DocumentHelper.createDocument();
			doc.addElement(MsgField.MessageRoot.toString());
			Element eroot = doc.getRootElement();
			eroot.addElement(MsgField.MessageType.toString()).addText("TextMessageResponse");
			eroot.addElement(MsgField.MessageID.toString()).addText(msg.getString(MsgField.MessageID.toString()));
			// Roles are swapped: the original recipient answers as sender. The MessageID and
			// TimeStamp of the received message are echoed back.
			eroot.addElement(MsgField.FromUser.toString()).addText(touser);//userID
			eroot.addElement(MsgField.ToUser.toString()).addText(fromuser);
			eroot.addElement("TimeStamp").addText(msg.getString("TimeStamp"));
			// Result is OK no matter what the upper layer did with the message.
			eroot.addElement(MsgField.Body.toString()).addElement("Result").addText("OK");

			IMessage sendmsg = mp.createMessage("SendXmlMessage");
			sendmsg.setString("XmlMessage", doc.asXML());
			ChatResponseHolder.getInstance().getPusher().PushMsg(sendmsg);
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	
	
	private final String flag = "TextMessage";
	@Override
	public String getFlag() {
		return flag;
	}
}
