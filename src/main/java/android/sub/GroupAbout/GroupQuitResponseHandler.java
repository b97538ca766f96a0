/*
 * Handles "GroupQuitResponse", the reply about this user's own removal from a group. Only the body
 * is required. The new message holds just the body's root children, with no recipient or group
 * type added. The Addition field separates a kick-out notice from a quit result. Result then
 * decides between the success and failure callbacks, and all three outcomes end in an ack of the
 * incoming message ID.
 */
package android.sub.GroupAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/** 
 * <p>描述：			"GroupQuitResponse" 消息的处理类</p>
 * <p>功能：			解析消息体，通知被踢出或退群结果，并回复确认消息<p> 
 */
public class GroupQuitResponseHandler implements PrivateInterface.HHandler {

	private final static String TAG = "GroupAbout";
	
	private MessageProvider mp = new MessageProvider();
	
	// Parses the body without resolving external entities
	private static Document parseBody(String body) throws DocumentException {
		SAXReader reader = new SAXReader();
		// Every external entity is resolved to empty input, so the parser reads only the message
		// body itself.
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new StringReader(body));
	}
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String messageid = msg.getString(Interfaces.MsgField.MessageID.s());
		String body = msg.getString(Interfaces.MsgField.Body.s());
		
		// Only an empty body is rejected here; the message ID is not checked and is copied into
		// the ack as it is.
		if(body.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "GroupQuitResponse::body is null");
			return false;
		}
		
		Document doc;
		try {
			doc = parseBody(body);
			Element root = doc.getRootElement();   
	        Iterator<Element> r = root.elementIterator();
	        
	        IMessage upmsg = mp.createMessage();
	        
	        // Text-only children become their text and nested children become their XML, as in the
	        // other group handlers.
	        while(r.hasNext())   
	        {   
	            Element re = r.next();   
	            if(re.isTextOnly())
	            {
	            	upmsg.setString(re.getName(), re.getStringValue());
	            }
	            else
	            {
	            	upmsg.setString(re.getName(), re.asXML());
	            }
	        }
	        
	        String addition = upmsg.getString(Interfaces.GeneralField.Addition.s());
	        
	        // An empty or any other Addition value is treated as a quit reply and goes to the
	        // Result check.
	        if(addition.compareToIgnoreCase("KickOut")==0)
	        {
	        	GroupInstanceHolder.GetInstance().getGroupResponse().OnReceiveKickOutMsg(upmsg);
	        }else
	        {
	        	String result = upmsg.getString(Interfaces.GeneralField.Result.s());
		        // "OK" matches in any case. Any other Result, even an empty one, is copied into
		        // ErrorInfo and reported as a failure; for example, Result="E1" gives
		        // ErrorInfo="E1" and a call to OnUserLeaveGroupFailed.
		        if(result.compareToIgnoreCase("OK")==0)
		        {
		        	GroupInstanceHolder.GetInstance().getGroupResponse().OnUserLeaveGroupOK(upmsg);
		        }
		        else
		        {
		        	upmsg.setString(Interfaces.GeneralField.ErrorInfo.s(), result);
		        	GroupInstanceHolder.GetInstance().getGroupResponse().OnUserLeaveGroupFailed(upmsg);
		        }
	        }
	        
	        IMessage ackmsg = mp.createMessage();
	        ackmsg.setString(Interfaces.GeneralField.ConfirmID.s(), messageid);
	        // Sent after whichever of the three callbacks ran, and skipped if parsing or that
	        // callback threw.
	        GroupInstanceHolder.GetInstance().getGroupRequest().GroupMessageACK(ackmsg);
	        return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "GroupQuitResponse::exception in parse body"+body);
		}
		return false;
	}

	@Override
	public String getFlag() {
		return "GroupQuitResponse";
	}

}
