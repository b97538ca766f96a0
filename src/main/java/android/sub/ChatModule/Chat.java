/*
 * Turns chat requests from the upper layer into transport or file-transfer calls. A text message
 * is wrapped in an XML Message envelope with the local user as sender, then pushed as
 * SendXmlMessage through the pusher given by setPusher. A file send stores its parameters in
 * BinaryMap and asks the file instance to upload with response type OnSendBinaryFile. A download
 * does the same with OnRecvBinaryFile. Those response types are the flags of handlers registered
 * in ChatResponseHolder, which finish each transfer.
 */
package android.sub.ChatModule;

import android.sub.InstanceHolder;
import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.IChatRequest;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.MPusher;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Chat implements MPusher, IChatRequest {
	
	private static final String LogTag="ZALTALIX";
	private  MessageProvider mp = new MessageProvider();
	private  IMessage msg = null;
	
	@Override
	public int SendChatMessage(IMessage params) {
		
		String msgid = params.getString("MessageID");
		String to = params.getString("ToUser");
		String xmlmsg = params.getString("XmlMsg");
		String groupType = params.getString("GroupType");
		// Returns 1 when any of the four fields is empty, 2 when XmlMsg is not well-formed XML, 3
		// when no pusher has been set, and 0 once the envelope is pushed.
		if (msgid.isEmpty() || to.isEmpty() || xmlmsg.isEmpty() || groupType.isEmpty())
			return 1;
		String xmlmsgtype = "TextMessage";
		String fromuser =ShareData.getInstance().getUserID();
		String XmlMsg = "";
		Document msgdoc = null;
		Element body = null;
		try
		{
			msgdoc=DocumentHelper.parseText(xmlmsg);
			body = msgdoc.getRootElement();
		}catch(Exception e){
			e.printStackTrace();
			return 2;
		}
		
		Document document = DocumentHelper.createDocument();
		Element rootElement = document.addElement("Message");
		rootElement.addElement(MsgField.MessageType.toString()).setText(xmlmsgtype);
		rootElement.addElement(MsgField.MessageID.toString()).setText(msgid);
		rootElement.addElement(MsgField.FromUser.toString()).setText(fromuser);
		rootElement.addElement(MsgField.ToUser.toString()).setText(to);
		rootElement.addElement("GroupType").setText(groupType);
		// The caller's parsed root element goes inside Body as an element, so the XmlMsg text
		// travels as child XML rather than as escaped text.
		rootElement.addElement(MsgField.Body.toString()).add(body);
		XmlMsg = document.asXML();
		
		LogWriterProvider.getLogWriter().i(LogTag, "send xml msg:"+XmlMsg);
		
		//调用传输适配器SendXmlMessage接口
		msg = mp.createMessage("SendXmlMessage");// Params:XmlMessage
		msg.setString("XmlMessage", XmlMsg);

		if (pusher != null)
			pusher.PushMsg(msg);
		else
			return 3;

		
		return 0;
	}

	@Override
	public int SendBinaryFile(IMessage params) {
		String fileFullName = params.getString("FileFullName"); 
		String toUser = params.getString("ToUser");
		String msgID = params.getString("MessageID");
		String groupType = params.getString("GroupType");
		String noticeBody = params.getString("NoticeBody");
		String fileid = params.getString("FileID");
		// Returns 1 for a missing field and 2 when the path is not an existing regular file;
		// otherwise it returns what UploadFile returns. NoticeBody and FileID may be empty.
		if (toUser.isEmpty() || fileFullName.isEmpty() 
				|| msgID.isEmpty() || groupType.isEmpty())
			return 1;
		File file = new File(fileFullName);
		if (!file.exists() || !file.isFile())
			return 2;
		// FileSize is recorded on the stored request because OnSendBinaryFileHandler reports it as
		// the final transferred byte count.
		params.setString("FileSize", String.valueOf(file.length()));
		params.setString("FileName", file.getName());
		params.setString("GroupType", groupType);
		params.setString("NoticeBody", noticeBody);
		//设置通知消息的GroupType
		params.setString(MsgField.GroupType.s(), groupType);
		if (fileid.isEmpty())
		    fileid = String.format("%08X-%08X", rand.nextInt(), rand.nextInt());
		params.setString("FileID", fileid);
		//save fileid and body :map.add(fileid,body)
		BinaryMap.getInstance().setSendMsg(fileid, params);
		
		IMessage msg = mp.createMessage();
		msg.setString("FileID", fileid);
		msg.setString("FileFullName", params.getString("FileFullName"));
		msg.setString("FileFor", "Chat");
		msg.setString(GeneralField.ResponseType.s(), "OnSendBinaryFile");
		return InstanceHolder.getInstance().getFileinstance().UploadFile(msg);
	}
	
	private  IPusher pusher = null;
	@Override
	public void setPusher(IPusher pusher) {
		this.pusher = pusher;
	}
	
	//client:request chat file
	@Override
	public int DownloadChatFile(IMessage params) {
		String fileName=params.getString("FileName");
		String fileID=params.getString("FileID");
		if(fileName.isEmpty() ||fileID.isEmpty())
			return 1;
		String basePath = ShareData.getInstance().getChatFileBasePath();
		String fileFullName = basePath+"/"+fileName;
		// A name that leads outside the chat folder is rejected with the same code 1 as a missing
		// field.
		if (!isInsideFolder(basePath, fileFullName))
			return 1;
		IMessage downloadmsg = mp.createMessage();
		downloadmsg.setString("FileFullName", fileFullName);
		downloadmsg.setString("FileID", fileID);
		downloadmsg.setString(GeneralField.ResponseType.s(), "OnRecvBinaryFile");
		// Registered before the download starts, so the OnRecvBinaryFile completion can find this
		// request by FileID.
		BinaryMap.getInstance().setRecvMsg(fileID, params);
		int ret = InstanceHolder.getInstance().getFileinstance().DownloadFile(downloadmsg);
		LogWriterProvider.getLogWriter().i(LogTag, "DownloadFile return "+ret);
		return ret;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links, and the target must lie strictly below the
	 * base. With base "/data/chat" and name "../x", the target "/data/x" lacks the "/data/chat/"
	 * prefix and fails. A target equal to the base fails the length test, and any IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder(String basePath, String fullName) {
		try {
			String base = new File(basePath + "/").getCanonicalPath();
			String target = new File(fullName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		} catch (IOException e) {
			return false;
		}
	}
	

	@Override
	public int GetRecentChat(IMessage params) {
			
		return 0;
	}

	@Override
	public int LoadMessageFromDB(IMessage params) {
		return 0;
	}
	
	Random rand=new Random();

}
