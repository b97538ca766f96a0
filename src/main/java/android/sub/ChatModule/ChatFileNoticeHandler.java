/*
 * Handles an incoming ChatFileNotice: it copies the file details out of the notice body,
 * acknowledges the sender, then passes the notice up as a received chat message. The
 * acknowledgement is a ChatFileNoticeResponse pushed through ChatResponseHolder's pusher. The
 * upper layer is reached through the holder's IChatResponse, so both must be set first.
 */
package android.sub.ChatModule;

import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ChatFileNoticeHandler implements HHandler{

	private static final String TAG = "ChatFileNoticeHandler";

	@Override
	public boolean HandleMsg(IMessage msg) {
		//Body:=FileName+FileSize+FileID+FileType
		
		//parese body
		try {
			Document fileinfodoc = DocumentHelper.parseText(msg.getString(MsgField.Body.s()));
			Element root = fileinfodoc.getRootElement();
			// Each child of the body root becomes a field on msg: <FileName>a.png</FileName> sets
			// FileName to "a.png", while a child that has nested elements is stored as its XML
			// text.
			Iterator<Element> i = root.elementIterator();
			while (i.hasNext()){
				Element e = i.next();
				if (e.isTextOnly())
					msg.setString(e.getName(), e.getStringValue());
				else
					msg.setString(e.getName(), e.asXML());
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
		//check info 
		String fileName=msg.getString("FileName");
		String fileID=msg.getString("FileID");
		String fileSize=msg.getString("FileSize");
		// Without these three fields, neither the reply nor the upward notice is sent.
		if(fileName.length()==0 || fileID.length()==0 || fileSize.length()==0) {
			LogWriterProvider.getLogWriter().e(TAG, "HandleMsg get a msg without enough info.");
			return false;
		}
		//response 
		Document doc = DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element root = doc.getRootElement();
		root.addElement(MsgField.MessageType.s()).addText("ChatFileNoticeResponse");
		root.addElement(MsgField.MessageID.s()).addText(msg.getString(MsgField.MessageID.s()));
		root.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		// The reply swaps roles: the local user is the sender, and the notice's sender becomes the
		// recipient. The reply echoes the MessageID and FileID.
		root.addElement(MsgField.ToUser.s()).addText(msg.getString(MsgField.FromUser.s()));
			Element body = root.addElement(MsgField.Body.s());
			body.addElement("Result").addText("OK");
			body.addElement("FileID").addText(msg.getString("FileID"));
			
		IMessage response = mp.createMessage("SendXmlMessage");
		response.setString("XmlMessage", doc.asXML());
		ChatResponseHolder.getInstance().getPusher().PushMsg(response);
		
		//push to the up layer:OnRecvChatMessage
		IMessage newMsg = mp.createMessage();
		newMsg.setString(MsgField.MessageType.s(), msg.getString(MsgField.MessageType.s()));
		newMsg.setString(MsgField.FromUser.s(), msg.getString(MsgField.FromUser.s()));
		newMsg.setString(MsgField.ToUser.s(), msg.getString(MsgField.ToUser.s()));
		newMsg.setString(MsgField.MessageID.s(), msg.getString(MsgField.MessageID.s()));
        newMsg.setString(MsgField.GroupType.s(), msg.getString(MsgField.GroupType.s()));
        newMsg.setString(MsgField.TimeStamp.s(), msg.getString(MsgField.TimeStamp.s()));
		// XmlMsg carries the raw body text, not the flattened fields.
		newMsg.setString("XmlMsg", msg.getString(MsgField.Body.s()));
		ChatResponseHolder.getInstance().getChatResponse()
			.OnRecvChatMessage(newMsg,msg.getString(MsgField.GroupType.s()));
		return true;
	}

	MessageProvider mp = new MessageProvider();
	@Override
	public String getFlag() {
		return "ChatFileNotice";
	}

}
