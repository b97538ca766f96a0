/*
 * Handles an incoming CloseVideo message and tears down the call on the local side. After parsing
 * the session id, notifying the video response side and acknowledging the message, it looks up the
 * paired audio session in the shared video-session map. It pushes a CloseAudio message for that
 * session through the audio pusher and removes the map entry. It then pushes RemoveSSRC for the
 * stored video listen port and RemoveRecvPair for the stored video SSRC through the video pusher.
 * These two steps run in that order, and each ends the method with false if its stored value is
 * empty.
 */
package android.sub.VideoAbout;

import android.sub.AudioAbout.AudioInstanceHolder;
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

public class RecvCloseVideoHandler implements HHandler
{
private static final String TAG = "VideoAbout";
private MessageProvider mp;

public RecvCloseVideoHandler ()
{
	mp=new MessageProvider();
}

@Override
public boolean HandleMsg(IMessage msg)
{
	String body=msg.getString(MsgField.Body.s());
	String timestamp=msg.getString(GeneralField.TimeStamp.s());
	String msgid=msg.getString(MsgField.MessageID.s());
	String fromid=msg.getString(MsgField.FromUser.s());
	String grouptype=msg.getString(MsgField.GroupType.s());
	
	// Sender and group type are required here, unlike in the accept handler, because they address
	// the CloseAudio message built below.
	if (body.length()==0 || timestamp.length()==0 || fromid.length()==0 || grouptype.length()==0)
	{
		LogWriterProvider.getLogWriter().e(TAG, "RecvCloseVideo::body or timestamp is null");
		return false;
	}
	
	String sessionid;
	
	try
	{
		Document doc=DocumentHelper.parseText(body);
		Element root=doc.getRootElement();
		sessionid=root.elementText(GeneralField.SessionID.s());
		if(sessionid.length() == 0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "RecvCancelInviteVideo::sessionid or audioid is null");
			return false;
		}
		msg.setString(GeneralField.SessionID.s(), sessionid);
		
		VideoInstanceHolder.getInstance().getVideoResponse().RecvCloseVideoMsg(msg);

		IMessage ackmsg = mp.createMessage();
		ackmsg.setString(GeneralField.ConfirmID.s(), msgid);
		VideoInstanceHolder.getInstance().getVideoRequest().VideoMessageACK(ackmsg);
		

		//close audio & delete record relative current video sessionid
		Map<String, IMessage> vsessionmap=ShareData.getInstance().getVSessionMap();
		if (vsessionmap.containsKey(sessionid))
		{
			//close audio, get audio sessionid relative current video sessionid
			String audioid = vsessionmap.get(sessionid).getString("AudioSessionID");
			// A map entry without an audio id is still removed; only the CloseAudio push is
			// skipped.
			if (audioid!=null && audioid.length()>0)
			{
				IMessage closeaudiomsg = mp.createMessage("CloseAudio");
				closeaudiomsg.setString(MsgField.ToUser.s(), fromid);
				closeaudiomsg.setString(MsgField.GroupType.s(), grouptype);
				closeaudiomsg.setString(GeneralField.SessionID.s(), audioid);
				AudioInstanceHolder.getInstance().getPusher().PushMsg(closeaudiomsg);
			}
			
			vsessionmap.remove(sessionid);		
		}
		
		//send RemoveSSRC msg to mediaproxy
		IMessage removessrcmsg = mp.createMessage("RemoveSSRC");
		// An empty port returns false after the session cleanup above has already run, and
		// RemoveRecvPair is then not sent.
		String listenport = ShareData.getInstance().getListenVPort();
		if (listenport.length() == 0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "RecvCloseAudio::listenport is null and send RemoveSSRC to mpclient failed");
			return false;
		}
		removessrcmsg.setString("Port", listenport);
		VideoInstanceHolder.getInstance().getPusher().PushMsg(removessrcmsg);
		
		// setVideoSSRC is called by the two open-remote-device handlers in this package. An empty
		// value here stops the method after RemoveSSRC was already pushed.
		String ssrc=ShareData.getInstance().getVideoSSRC();
		if (ssrc.length()==0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "CloseRemoteAudioDeviceRequest::ssrc is null and send RemoveRecvpair msg failed");
			return false;
		}
		
		IMessage removemsg=mp.createMessage("RemoveRecvPair");
		removemsg.setString(GeneralField.SSRC.s(), ssrc);
		VideoInstanceHolder.getInstance().getPusher().PushMsg(removemsg);
		return true;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		LogWriterProvider.getLogWriter().e(TAG, "RecvCloseVideo::exception in parse body: "+body);
	}
	
	return false;
}

@Override
public String getFlag()
{
	return "CloseVideo";
}

}
