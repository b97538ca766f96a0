/*
 * Turns a "GroupMemberInResponse" message into a flat message for the response callback, then
 * acknowledges it. HandleMsg first checks the recipient, group type and body. It then parses the
 * body as XML, copies each child of the root into a new message beside the recipient and group
 * type, and calls OnGroupMemberIn. Last, it sends an ack whose ConfirmID is the incoming message
 * ID.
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
 * <p>描述：			"GroupMemberInResponse" 消息的处理类</p>
 * <p>功能：			解析消息体，通知群成员加入，并回复确认消息<p> 
 */
public class GroupMemberInResponseHandler implements PrivateInterface.HHandler {

	private final static String TAG = "GroupAbout";
	
	private MessageProvider mp = new MessageProvider();
	
	// Parses the body without resolving external entities
	private static Document parseBody(String body) throws DocumentException {
		SAXReader reader = new SAXReader();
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
		String msgid = msg.getString(Interfaces.MsgField.MessageID.s());
		String touser = msg.getString(Interfaces.MsgField.ToUser.s());
		String grouptype = msg.getString(Interfaces.MsgField.GroupType.s());
		String body = msg.getString(Interfaces.MsgField.Body.s());
		
		// An empty value in any of the three fields rejects the message at once, with no callback
		// and no ack.
		if(touser.length()==0||grouptype.length()==0||body.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "GroupMemberInResponse::touser,grouptype or body is null");
			return false;
		}
		
		Document doc;
		try {
			doc = parseBody(body);
			Element root = doc.getRootElement();   
	        Iterator<Element> r = root.elementIterator();
	        
	        IMessage upmsg = mp.createMessage();
	        upmsg.setString(Interfaces.MsgField.ToUser.s(), touser);
	        upmsg.setString(Interfaces.MsgField.GroupType.s(), grouptype);
	        
	        // Only direct children of the root are read. A text-only child is stored as its text
	        // and any other child as its own XML. For example, <R><A>5</A><B><C>6</C></B></R>
	        // gives A="5" and B="<B><C>6</C></B>".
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
	       
	        GroupInstanceHolder.GetInstance().getGroupResponse().OnGroupMemberIn(upmsg);
	        IMessage ackmsg = mp.createMessage();
	        ackmsg.setString(Interfaces.GeneralField.ConfirmID.s(),msgid);
	        // Reached only if parsing and the callback both finish without throwing; otherwise the
	        // catch logs the whole body and the method returns false without an ack.
	        GroupInstanceHolder.GetInstance().getGroupRequest().GroupMessageACK(ackmsg);
	        return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "GroupMemberInResponse::exception in parse body"+body);
		}
		return false;
	}

	@Override
	public String getFlag() {
		return "GroupMemberInResponse";
	}

}
