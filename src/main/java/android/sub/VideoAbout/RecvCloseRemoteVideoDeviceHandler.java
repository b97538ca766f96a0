/*
 * Handles a CloseRemoteVideoDevice message. It extracts the session id from the XML body, notifies
 * the video response side, and forgets the session in the shared video-session map. It then pushes
 * a RemoveSSRC message for the stored video listen port through the video pusher. Unlike the
 * accept, cancel and close handlers here, it sends no acknowledgement and does not require a
 * timestamp.
 */
package android.sub.VideoAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RecvCloseRemoteVideoDeviceHandler implements HHandler
{
private static final String TAG = "VideoAbout";
private MessageProvider mp;
	
public RecvCloseRemoteVideoDeviceHandler ()
{
	mp=new MessageProvider();
}

@Override
public boolean HandleMsg(IMessage msg)
{
	String body=msg.getString(MsgField.Body.s());
	String sessionid;
	if (body.length()==0)
	{
		LogWriterProvider.getLogWriter().e(TAG, "RecvCloseRemoteVideoDevice::body is null");
		return false;
	}
	
	try
	{
		Document doc=DocumentHelper.parseText(body);
		Element root=doc.getRootElement();
		sessionid=root.elementText(GeneralField.SessionID.s());
		if (sessionid.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "RecvCloseRemoteVideoDevice::sessionid is null");
			return false;
		}
		msg.setString(GeneralField.SessionID.s(), sessionid);
		
		VideoInstanceHolder.getInstance().getVideoResponse().RecvCloseRemoteVideoDeviceMsg(msg);
		
		Map<String, IMessage> vsessionmap=ShareData.getInstance().getVSessionMap();
		// Removal precedes the port check, so the session entry is gone even when the method later
		// returns false for a missing port.
		if (vsessionmap.containsKey(sessionid))
		{
			vsessionmap.remove(sessionid);
		}
		
		String listenport=ShareData.getInstance().getListenVPort();
		if (listenport.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "RecvCloseRemoteAudioDevice::listen port is null and send RemoveSSRC msg to mpclient failed");
			return false;
		}
		// RemoveSSRC is identified by the listen port alone, and that port is read from ShareData
		// rather than from the incoming message.
		IMessage removessrcmsg = mp.createMessage("RemoveSSRC");
		removessrcmsg.setString("Port", listenport);
		VideoInstanceHolder.getInstance().getPusher().PushMsg(removessrcmsg);
		return true;
	}
	catch(Exception e)
	{
		e.printStackTrace();
		LogWriterProvider.getLogWriter().e(TAG, "RecvCloseRemoteVideoDevice::exception in parse body :"+body);
	}
	return false;
}

@Override
public String getFlag()
{
	return "CloseRemoteVideoDevice";
}

}
