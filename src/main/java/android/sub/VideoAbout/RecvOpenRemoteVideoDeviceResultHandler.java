/*
 * Handles the peer's answer to an open-remote-video-device request. It flattens the XML body onto
 * the message, stores the SSRC in ShareData, and then branches on the Result field. An OK result
 * pushes an AddRecvPair message with the SSRC and the stored video IP and port through the video
 * pusher, then reports success to the video response side. Any other result drops the session from
 * the shared video-session map and reports failure, with the result text as ErrorInfo.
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
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RecvOpenRemoteVideoDeviceResultHandler implements HHandler
{
private static final String TAG = "VideoAbout";
private MessageProvider mp;

public RecvOpenRemoteVideoDeviceResultHandler ()
{
	mp=new MessageProvider();
}

@Override
public boolean HandleMsg(IMessage msg)
{
	String body=msg.getString(MsgField.Body.s());
	if (body.length()==0)
	{
		LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteVIdeoDeviceResult::body is null");
		return false;
	}
	
	String sessionid, result;
	
	try
	{
		Document doc=DocumentHelper.parseText(body);
		Element root=doc.getRootElement();
		// Same flattening as the open-device handler: each child element becomes a message field,
		// either its text or its nested XML.
		Iterator<Element> r=root.elementIterator();
		while(r.hasNext())
		{
			Element re=r.next();
			if (re.isTextOnly())
				msg.setString(re.getName(), re.getStringValue());
			else
				msg.setString(re.getName(), re.asXML());
		}

		String ssrc=msg.getString(GeneralField.SSRC.s());
		if (ssrc.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteAudioDeviceResult::recv ssrc is null");
			return false;
		}
		// The SSRC is stored before the result is inspected, so it is kept even when the peer
		// refuses.
		ShareData.getInstance().setVideoSSRC(ssrc);
		
		result=msg.getString(GeneralField.Result.s());
		sessionid=msg.getString(GeneralField.SessionID.s());
		
		// Case is ignored, so ok or Ok also count as success.
		if (result.compareToIgnoreCase("OK") == 0)
		{
			String videoip= ShareData.getInstance().getVideoIP();
			String videoport = ShareData.getInstance().getVideoPort();
			// The IP and port come from ShareData, not from the peer's reply. If either is empty,
			// nothing is pushed and the success callback is not called.
			if (videoip.length() == 0 || videoport.length() == 0)
			{
				LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteVideoDeviceResult::videoip or videoport is null,addrecvpair failed" );
				return false;
			}
			
			LogWriterProvider.getLogWriter().i("Get Video ip from ShareData>>>>>", "Video ip: "+videoip);
			LogWriterProvider.getLogWriter().i("Get Video port from ShareData>>>>>", "Video port: "+videoport);
			
			// The AddRecvPair push goes out before the success callback is invoked.
			IMessage addrecvpair_msg=mp.createMessage("AddRecvPair");
			addrecvpair_msg.setString(GeneralField.SSRC.s(), ssrc);
			addrecvpair_msg.setString("IP", videoip);
			addrecvpair_msg.setString("Port", videoport);
			System.out.println(addrecvpair_msg.toString());
			VideoInstanceHolder.getInstance().getPusher().PushMsg(addrecvpair_msg);
			VideoInstanceHolder.getInstance().getVideoResponse().RecvOpenRemoteVIdeoDeviceResultMsg(msg);
			return true;
		}
		else
		{
			Map<String, IMessage> vsessionmap=ShareData.getInstance().getVSessionMap();
			if (vsessionmap.containsKey(sessionid))
				vsessionmap.remove(sessionid);
			// The raw Result text is passed on as ErrorInfo for the failure callback.
			msg.setString(GeneralField.ErrorInfo.s(), result);
			VideoInstanceHolder.getInstance().getVideoResponse().OpenRemoteVideoDeviceResultFailed(msg);
			// A refusal is handled rather than treated as an error, so this branch still returns
			// true.
			return true;
			
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
		LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteVIdeoDeviceResult::exception in parse body : "+body);
	}

	return false;
}

@Override
public String getFlag()
{
	return "OpenRemoteVideoDeviceResult";
}
}
