/*
 * Handles a request from the peer to open the local video device. It flattens the XML body's child
 * elements onto the message, stores the received SSRC in ShareData, and notifies the video
 * response side. It then answers the sender with an open-result request whose OpenResult is
 * Accept. The reply is addressed by the FromUser, GroupType and SessionID values found on the
 * message after flattening.
 */
package android.sub.VideoAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RecvOpenRemoteVideoDeviceHandler implements HHandler
{
private static final String TAG = "VideoAbout";
private MessageProvider mp;

public RecvOpenRemoteVideoDeviceHandler ()
{
	mp=new MessageProvider();
}

@Override
public boolean HandleMsg(IMessage msg)
{
	String body=msg.getString(MsgField.Body.s());
	if (body.length()==0)
	{
		LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteVideoDevice::body is null");
		return false;
	}
	
	try
	{
		Document doc=DocumentHelper.parseText(body);
		Element root=doc.getRootElement();
		// Each direct child of the root becomes a message field named after the element. Text-only
		// children give their text, nested ones their XML; for example, an SSRC element with text
		// 1234 sets the SSRC field to 1234.
		Iterator<Element> r=root.elementIterator();
		while(r.hasNext())
		{
			Element re=r.next();
			if (re.isTextOnly())
				msg.setString(re.getName(), re.getStringValue());
			else
				msg.setString(re.getName(), re.asXML());
		}
		
		// The SSRC field exists only if the body carried an SSRC element, so a body without one is
		// rejected here.
		String ssrc=msg.getString(GeneralField.SSRC.s());
		if (ssrc.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteVideoDevice::recv ssrc is null");
			return false;
		}
		
		ShareData.getInstance().setVideoSSRC(ssrc);
		LogWriterProvider.getLogWriter().i(TAG, "recv SSRC:"+ssrc);
	
		VideoInstanceHolder.getInstance().getVideoResponse().RecvOpenRemoteVideoDeviceMsg(msg);
				
		String fromid=msg.getString(MsgField.FromUser.s());
		String grouptype=msg.getString(MsgField.GroupType.s());
		String sessionid=msg.getString(GeneralField.SessionID.s());
		// The reply is a fixed acceptance; no check in this method chooses another result.
		String openresult="Accept";
		
		IMessage acceptmsg=mp.createMessage();
		acceptmsg.setString(MsgField.ToUser.s(), fromid);
		acceptmsg.setString(MsgField.GroupType.s(), grouptype);
		acceptmsg.setString(GeneralField.SessionID.s(), sessionid);
		acceptmsg.setString(GeneralField.OpenResult.s(), openresult);
		VideoInstanceHolder.getInstance().getVideoRequest().OpenRemoteVideoDeviceResultRequest(acceptmsg);
	
		return true;
	}
	catch(Exception e)
	{
		e.printStackTrace();
		LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteVideoDevice::exception in parse body: "+body);
	}
	
	return false;
}

@Override
public String getFlag()
{
	return "OpenRemoteVideoDevice";
}

}
