/*
 * Handles an incoming KickUserOutGroupResponse. It parses the XML body, copies each top-level
 * element into a new message, and routes it to the success or failure callback of the group
 * response object according to the Result field. Unlike the invite handler, it sends no
 * acknowledgement.
 */
package android.sub.GroupAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class KickUserOutGroupResponseHandler implements HHandler {
	private static final String TAG = "GroupAbout";
	private MessageProvider mp=new MessageProvider();
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String body=msg.getString(MsgField.Body.s());
		
		if(body.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "KickUserOutGroupResponse::body is null");
			return false;
		}
		try
		{
			Document doc=DocumentHelper.parseText(body);
			Element root=doc.getRootElement();
			IMessage upmsg=mp.createMessage();
			Element re;
			Iterator <Element> r=root.elementIterator();
			while(r.hasNext())
			{
				re=r.next();
				if(re.isTextOnly())
				{
					upmsg.setString(re.getName(), re.getStringValue());
				}
				else
				{
					upmsg.setString(re.getName(), re.asXML());
				}
			}
			
			String is_ok=upmsg.getString(GeneralField.Result.s());
			// Result is compared to OK ignoring case, so ok or Ok counts as success. Any other
			// value, for example denied, is copied into ErrorInfo before the failure callback, and
			// both branches return true.
			if(is_ok.compareToIgnoreCase("OK")==0) GroupInstanceHolder.GetInstance().getGroupResponse().OnKickUserOutGroupOK(upmsg);
			else
			{
				upmsg.setString(GeneralField.ErrorInfo.s(), is_ok);
				GroupInstanceHolder.GetInstance().getGroupResponse().OnKickUserOutGroupFailed(upmsg);			
			}
			return true;
		}
		catch(Exception e)
		{
			// Parse errors and exceptions thrown by either callback end here and return false.
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "KickUserOutGroupResponse::exception in parse body"+body);
			return false;
		}
	}

	@Override
	public String getFlag() {
		return "KickUserOutGroupResponse";
	}

}
