/*
 * Finishes a chat file upload. On the event with an empty TransProcess value, it reads back the
 * parameters Chat.SendBinaryFile stored under the FileID and pushes a ChatFileNotice to the
 * recipient. It then reports SendBinaryFileResponse to the chat layer and a final 100% progress to
 * the file layer's response. Progress events pass through untouched, and every path returns true.
 */
package android.sub.ChatModule;

import android.sub.FileAbout.FileResponseHolder;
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

public class OnSendBinaryFileHandler implements HHandler {

	private static final String TAG = "ZALTALIX"; 
	MessageProvider mp = new MessageProvider();
	@Override
	public boolean HandleMsg(IMessage msg) {
		LogWriterProvider.getLogWriter().i("OnSendBinaryFileHandler", msg.toString());
		if(msg.getString(GeneralField.TransProcess.s()).isEmpty()){
			IMessage tonotice=BinaryMap.getInstance().
			getSendMsg(msg.getString("FileID"));
			// A missing entry, or a NoticeBody that fails to parse below, is only logged; no
			// notice or completion is sent.
			if (tonotice == null)
			{
				LogWriterProvider.getLogWriter().e(TAG, "tonotice msg is null");
				return true;
			}
			//notice receiver :ChatFileNotice.Body=FileInfo.
			Document doc = DocumentHelper.createDocument();
			doc.addElement(MsgField.MessageRoot.s());
			Element root = doc.getRootElement();
			root.addElement(MsgField.MessageType.s()).setText("ChatFileNotice");
			root.addElement(MsgField.MessageID.s()).setText(tonotice.getString(MsgField.MessageID.s()));
			root.addElement(MsgField.FromUser.s()).setText(ShareData.getInstance().getUserID());
			root.addElement(MsgField.ToUser.s()).setText(tonotice.getString(MsgField.ToUser.s()));
			root.addElement(MsgField.GroupType.s()).setText(tonotice.getString(MsgField.GroupType.s()));
			try{
			// The NoticeBody root, extended with FileID and FileType, is attached directly under
			// the message root and keeps its own tag name. FileType comes only from the caller's
			// params, as Chat does not fill it.
			Document docBody=DocumentHelper.parseText(tonotice.getString("NoticeBody"));
			Element body=docBody.getRootElement();
			body.addElement("FileID").setText(msg.getString("FileID"));
			body.addElement("FileType").setText(tonotice.getString("FileType"));
			root.add(body);
			}catch(Exception e){
				LogWriterProvider.getLogWriter().e(TAG, e.getMessage());
				return true;//body error
			}
			IMessage sendmsg = mp.createMessage("SendXmlMessage"); 
			sendmsg.setString("XmlMessage", doc.asXML());
			ChatResponseHolder.getInstance().getPusher().PushMsg(sendmsg);

			///////////////////////////////////notice to user/////////////////
			ChatResponseHolder.getInstance().getChatResponse().SendBinaryFileResponse(msg);
			//trans progress to 100%
			IMessage transmsg=mp.createMessage();
			transmsg.setString("FileID", msg.getString("FileID"));
			// Both counts use the stored FileSize, e.g. "2048" for a 2048-byte file, so the final
			// progress shows the whole file sent.
			transmsg.setString("TransBytes", tonotice.getString("FileSize"));
			transmsg.setString("TotalBytes", tonotice.getString("FileSize"));
			transmsg.setString(GeneralField.TransProcess.s(),"100%");
			FileResponseHolder.getInstance().getFileResponse().OnFileTransProccess(transmsg);
		}
		return true;
	}

	@Override
	public String getFlag() {
		return "OnSendBinaryFile";
	}

}
