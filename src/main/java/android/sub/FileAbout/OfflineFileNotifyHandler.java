/*
 * Handles an incoming file offer. It checks FromUser, ToUser and Body, flattens the XML body's
 * children into fields of msg, and requires FileID, FileName and FileType. It then records the
 * whole message in FileMaps under its FileID and passes the sender, recipient and file fields to
 * OnFileInvite.
 */
package android.sub.FileAbout;

import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class OfflineFileNotifyHandler implements PrivateInterface.HHandler {

	@Override
	public String getFlag() {
		return "OfflineFileNotify";
	}

	@Override
	public boolean HandleMsg(IMessage msg) 
	{
		boolean b = true;

		b = b && (msg.getString( MsgField.FromUser.s() ).length() > 0);
		b = b && (msg.getString( MsgField.ToUser.s() ).length() > 0);
		b = b && (msg.getString( MsgField.Body.s() ).length() > 0);
		if( !b )
			return false;
		String body = msg.getString("Body");//消息的body
		try { 
			// Text-only children become plain fields and the rest keep their XML; any parse
			// failure returns false.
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

		// These fields come from the body, so they can only be checked after parsing; an empty one
		// returns false before anything is stored.
		b = b && (msg.getString("FileID").length()>0 );
		b = b && (msg.getString("FileName").length() > 0);
		b = b && (msg.getString("FileType").length() > 0);
		b = b && (msg.getString("FileType").length() > 0);
		if( !b ){
			return false;
		}


		IMessage params = mp.createMessage();
		params.setString("FromUser",msg.getString( MsgField.FromUser.s() ));
		params.setString("ToUser",msg.getString( MsgField.ToUser.s() ));
		params.setString("FileName",msg.getString("FileName"));
		params.setString("FileID",msg.getString("FileID"));
		params.setString("FileType", msg.getString("FileType") );
		// The full message, including any body fields params leaves out, is stored before
		// OnFileInvite runs, so the entry exists during the callback;
		// NormalFileRecvResponseHandler later reads its FromUser.
		FileMaps.getInstance().setRecvFile(msg.getString("FileID"), msg);
		FileResponseHolder.getInstance().getFileResponse().OnFileInvite(params);
		
		return true;
	}

	private MessageProvider 	mp = new MessageProvider();
}
