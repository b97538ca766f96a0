/*
 * Reports the end of an upload. A result message without a progress value has its header fields
 * checked and its XML body flattened into fields, and its Result decides between
 * OnFileTransSuccess and OnFileTransError for the FileID. On success it also sends the receiver an
 * OfflineFileNotify XML message describing the file. That message is built from the upload's
 * record in FileMaps and pushed as a SendXmlMessage through FileResponseHolder's pusher.
 */
package android.sub.FileAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;
import java.util.Random;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class NormalFileSendResponseHandler implements PrivateInterface.HHandler {

	@Override
	public String getFlag() {
		return "NormalFileSendResponse";
	}

	@Override
	public boolean HandleMsg(IMessage msg)
	{
		// Progress notices carry TransProcess and are accepted here with no action.
		if( msg.getString(GeneralField.TransProcess.s()).isEmpty() )
		{
			boolean b = true;

			// b chains the checks so that the first empty field settles the result; Body must be
			// present before it is parsed.
			b = b && (msg.getString("MessageID").length() > 0 );
			b = b && (msg.getString("FromUser").length() > 0);
			b = b && (msg.getString("ToUser").length() > 0);
			//消息的body
			b = b && (msg.getString("Body").length() > 0);
			if( !b )
				return false;
			String body = msg.getString("Body");

			try
			{
				Document doc = DocumentHelper.parseText(body);
				Element root = doc.getRootElement();
				Iterator<Element> i = root.elementIterator();
				while( i.hasNext() )
				{
					Element e = i.next();
					if( e.isTextOnly() )
					{
						// Text-only children become plain fields and the rest keep their XML, so
						// Result and FileID can be read from the body afterwards.
						msg.setString(e.getName(), e.getStringValue());
					}
					else{
						msg.setString(e.getName(), e.asXML());
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}

			b = b && (msg.getString( "Result" ).length() >0 );
			b = b && (msg.getString( "FileID" ).length() > 0);
			if( !b )
				return false;
			// The callbacks get only the FileID, not the parsed result message.
			IMessage params = mp.createMessage();
			params.setString("FileID", msg.getString("FileID"));
			// An upload that FileMaps does not know ends here with false, before any callback
			// runs.
			IMessage fileinfo = FileMaps.getInstance().getSendFile(msg.getString("FileID"));
			if( fileinfo == null )
				return false;
			if( (msg.getString("Result")).compareToIgnoreCase("OK") == 0 )
			{

				FileResponseHolder.getInstance().getFileResponse().OnFileTransSuccess(params);

				Document doc = DocumentHelper.createDocument();
				doc.addElement( "Message" );
				Element root = doc.getRootElement();
				Element hitem;

				hitem = root.addElement( MsgField.MessageType.s() );
				// This MessageType matches OfflineFileNotifyHandler's flag, and the body carries
				// the FileName, FileType and FileID that handler requires.
				hitem.addText( "OfflineFileNotify" );		//消息类型 文件传输发送通知

				hitem = root.addElement( MsgField.MessageID.s() );
				hitem.addText( String.format("%08X-%08X", rand.nextInt(), rand.nextInt() ) ); 	//消息ID

				hitem = root.addElement( MsgField.FromUser.s() );
				hitem.addText(ShareData.getInstance().getUserID());

				hitem = root.addElement( MsgField.ToUser.s() );
				// Addressed to the ToUser recorded with the upload, and sent from the local user
				// in ShareData.
				hitem.addText(fileinfo.getString( MsgField.ToUser.s() ));

				Element noticebody = root.addElement( MsgField.Body.s() );
				hitem = noticebody.addElement("FileName");
				hitem.addText(fileinfo.getString("FileName"));
				hitem = noticebody.addElement( "FileSize" );
				hitem.addText(fileinfo.getString("FileSize"));
				hitem = noticebody.addElement( "FileType" );
				hitem.addText(fileinfo.getString("FileType"));
				hitem = noticebody.addElement("FileID");
				hitem.addText( fileinfo.getString("FileID") );

				IMessage noticemsg = mp.createMessage("SendXmlMessage");
				noticemsg.setString("XmlMessage", doc.asXML());
				FileResponseHolder.getInstance().getPusher().PushMsg(noticemsg);
			}
			else
			{
				FileResponseHolder.getInstance().getFileResponse().OnFileTransError(params);
			}
		}
		return true;
	}

	MessageProvider 	mp = new MessageProvider();
	private Random rand = new Random();
}
