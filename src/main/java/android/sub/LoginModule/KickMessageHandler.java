/*
 * Handles a KickMessage by parsing the XML body, copying the MsgInfo text onto the incoming
 * message and passing that same message to OnRecvKickMsg. An empty or unparsable body gives false.
 */
package android.sub.LoginModule;

import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class KickMessageHandler implements HHandler {

	private static final String LogTag = "LoginModule"; 
	
	@Override
	public boolean HandleMsg(IMessage msg)
	{
		String body = msg.getString(MsgField.Body.s());
		if ( body.length() == 0 )
		{
			LogWriterProvider.getLogWriter().e(LogTag, "KickMessage::body is null");
			return false;
		}
		
		try 
		{
			Document doc = DocumentHelper.parseText(body);

			Element root = doc.getRootElement();
			String msginfo = root.elementText("MsgInfo");
			// If MsgInfo is missing, elementText yields null and that null is what gets stored.
			msg.setString("MsgInfo", msginfo);
			LoginResponseHolder.getInstance().getLoginResponse().OnRecvKickMsg(msg);
			return true;
		} 
		catch ( Exception e) 
		{
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(LogTag, "KickMessage::exception in parse body: " + body);						
		}
		
		return false;
	}

	
	@Override
	public String getFlag() {		
		return "KickMessage";
	}
	

}
