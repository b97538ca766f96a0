/*
 * Handles the server's reply to an upload request. The header fields must be present and the Body
 * XML is flattened into the message. After that, Result, FileID and an 8-character FileSSRC are
 * required. On OK the pending send record is looked up in FileMaps by FileID, and a
 * "FileSendService" message with the file path, SSRC and stored response type is pushed to start
 * the transfer. Otherwise the reply itself is pushed, tagged with the stored response type as its
 * MessageType. The method returns false for any missing field or parse error and true once a
 * message is pushed.
 */
package android.sub.FileAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;
import java.util.Random;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 上传文件应答处理类
 *
 */
public class UploadFileResponseHandler implements PrivateInterface.HHandler {

	/**
	 * Creates the outgoing FileSendService message.
	 */
	MessageProvider mp = new MessageProvider();
	
	Random rand = new Random();
	
	public UploadFileResponseHandler() {

	}
	
	/**
	 * 上传文件应答处理方法 
	 */
	@Override
	public boolean HandleMsg(IMessage Msg) {

		boolean b = true;
		
		// The && chain short-circuits, so once a field is empty the remaining getString calls are
		// skipped.
		b = b && (Msg.getString("MessageID").length() > 0);
		b = b && (Msg.getString("FromUser").length() > 0);
		b = b && (Msg.getString("ToUser").length() > 0);
		b = b && (Msg.getString("Body").length() > 0);
		
		if(!b)
		{
			return false;
		}
		
		String body = Msg.getString("Body");
		
		try{

			// Each top-level child of the body becomes a field named after it: text for a leaf,
			// raw XML for an element with children.
			Document  doc = DocumentHelper.parseText(body);
			Element   root = doc.getRootElement();
			Iterator<Element> i = root.elementIterator();
			
			while(i.hasNext())
			{
				Element e = i.next();
				
				if(e.isTextOnly())
				{
					Msg.setString(e.getName(), e.getStringValue());
				}
				else
				{
					Msg.setString(e.getName(), e.asXML());
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			// A parse failure only prints the stack trace and rejects the reply, and nothing is
			// pushed.
			return false;
		}
		
		
		b = b && (Msg.getString("Result").length() > 0);
		b = b && (Msg.getString("FileID").length() > 0);
		// FileSSRC must be exactly 8 characters, so "abcdefgh" passes while 7 or 9 characters
		// reject the reply.
		b = b && (Msg.getString("FileSSRC").length() == 8);
			
		
		
		//result值正确
		if(!b)
		{
			return false;
		}

		// A case-insensitive match, so "ok" is treated as success.
		if (0 == Msg.getString("Result").compareToIgnoreCase("OK")) 
		{
			
			String		ssrc	=	Msg.getString("FileSSRC");
			String		fileid	=	Msg.getString("FileID");
			
			//获取文件发送信息
			IMessage	fileinfo	=	FileMaps.getInstance().getSendFile(fileid);
			
			
			//发送向文件发送模块发送文件
			IMessage	filemodulemsg	=	mp.createMessage("FileSendService"); 
			
			//组织消息
			filemodulemsg.setString("FileID", fileid);
			// Requires that a send record was registered under this FileID earlier, since its
			// FileFullName and ResponseType are read from it.
			filemodulemsg.setString("FileFullName", fileinfo.getString("FileFullName"));
			// The server-assigned SSRC is passed to the send module under the key "SSRC", not
			// "FileSSRC".
			filemodulemsg.setString("SSRC", ssrc);
			// Carries the ResponseType stored with the send record over to the send request.
			filemodulemsg.setString(Interfaces.GeneralField.ResponseType.s(),fileinfo.getString(Interfaces.GeneralField.ResponseType.s()));
			
			//Pushmsg
			FileResponseHolder.getInstance().getPusher().PushMsg(filemodulemsg);

		} 
		else 
		{    		
			//获取文件id
			String		fileid		=	Msg.getString("FileID");
				
			//获取消息的发送类型，MessageType
			IMessage	fileinfo	=	FileMaps.getInstance().getSendFile(fileid);
			
			//设置消息的类型为messagetype
			Msg.setString("MessageType",fileinfo.getString(Interfaces.GeneralField.ResponseType.s()));
			
			//发送错误信息给上会层调用者
			FileResponseHolder.getInstance().getPusher().PushMsg(Msg);

		}

		// Both branches return true, so false means only a validation or parse failure.
		return true;
	}

	@Override
	public String getFlag() {
		
		// The key under which this handler is identified.
		return "UploadFileResponse";
	}

}
