/*
 * Acts on the peer's answer to a file offer. After the header fields are checked and the XML body
 * is flattened into fields, an OK Result starts the upload: it pushes a FileSendService message
 * built from the FileMaps record and the peer's FileSSRC, then calls OnFileInviteAccept. Any other
 * Result calls OnFileInviteRefuse.
 */
package android.sub.FileAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class OfflineFileInviteResponseHandler implements PrivateInterface.HHandler {
	@Override
	public String getFlag() {
		return "OfflineFileInviteResponse";
	}

	
	@Override
	public boolean HandleMsg(IMessage msg) 
	{
		boolean b = true;

		// Empty header fields or an empty Body stop processing before the parse.
		b = b && (msg.getString("MessageID").length() > 0 );
		b = b && (msg.getString("FromUser").length() > 0);
		b = b && (msg.getString("ToUser").length() > 0);
		//消息的body
		b = b && (msg.getString( "Body" ).length() > 0);
		if( !b )
			return false;
		String body = msg.getString( "Body" );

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

		// FileID and Result come from the body, so they can only be checked after parsing.
		b = b && (msg.getString( "FileID" ).length() > 0);
		b = b && (msg.getString( "Result" ).length() > 0);
		if( !b )
			return false;
		
		if( msg.getString("Result").compareToIgnoreCase( "OK" ) == 0 )
		{
		
			// An accepted answer must name an SSRC; without one, neither the upload nor the accept
			// callback happens.
			String ssrc = msg.getString("FileSSRC");
			if( ssrc.length() == 0 )
				return false;

			String fileid = msg.getString("FileID");
			IMessage fileinfo = FileMaps.getInstance().getSendFile(fileid);

			// FileSendService is the type FileService registers its upload handler under. That
			// handler needs FileID, FileFullName and ResponseType, and keeps this SSRC for
			// removing the reader later.
			IMessage filemodulemsg = mp.createMessage("FileSendService");
			filemodulemsg.setString("FileID", fileid);
			filemodulemsg.setString("FileFullName", fileinfo.getString("FileFullName") );
			filemodulemsg.setString("SSRC", ssrc);
			filemodulemsg.setString( GeneralField.ResponseType.s(), fileinfo.getString(GeneralField.ResponseType.s())  );
			filemodulemsg.setString("FileName", fileinfo.getString("FileName"));
			FileResponseHolder.getInstance().getPusher().PushMsg( filemodulemsg );
			
			FileResponseHolder.getInstance().getFileResponse().OnFileInviteAccept(msg);
		}
		else
		{
			FileResponseHolder.getInstance().getFileResponse().OnFileInviteRefuse(msg);
		}
		
		return true;
	}

	private MessageProvider 	mp = new MessageProvider();
}
