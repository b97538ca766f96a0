/*
 * Handles an incoming AcceptVideo message. It pulls the session id out of the XML body, passes the
 * enriched message to the video response side, and acknowledges it by message id. When the sender
 * and group type are known, it also asks to open the remote video device and the paired audio
 * device. The audio session id comes from the shared video-session map that the invite handler
 * fills. An invite for the same session must therefore have been recorded first, or the audio
 * request is not sent.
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

public class RecvAcceptVideoHandler implements HHandler
{
private static final String TAG = "VideoAbout";
private MessageProvider mp;

public RecvAcceptVideoHandler ()
{
	mp=new MessageProvider();
}

@Override
public boolean HandleMsg(IMessage msg)
{
	String body=msg.getString(MsgField.Body.s());
	String timestamp=msg.getString(GeneralField.TimeStamp.s());
	String msgid=msg.getString(MsgField.MessageID.s());
	String fromuser=msg.getString(MsgField.FromUser.s());
	String grouptype=msg.getString(MsgField.GroupType.s());
	
	// Both body and timestamp must be non-empty. If either is empty, the method returns false
	// before any parsing.
	if (body.length()==0 || timestamp.length()==0)
	{
		LogWriterProvider.getLogWriter().e(TAG, "RecvAcceptVideo::body or timestamp is null");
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
		// Writes the parsed session id back into msg so the response callback below receives it as
		// a plain field.
		msg.setString(GeneralField.SessionID.s(), sessionid);
		
		VideoInstanceHolder.getInstance().getVideoResponse().RecvAcceptVideoMsg(msg);

		IMessage ackmsg = mp.createMessage();
		ackmsg.setString(GeneralField.ConfirmID.s(), msgid);
		VideoInstanceHolder.getInstance().getVideoRequest().VideoMessageACK(ackmsg);
		
		// Without both the sender and the group type, the device-open requests are skipped, yet
		// the method still returns true.
		if (fromuser.length()>0 && grouptype.length()>0)
		{
			IMessage openvmsg=mp.createMessage();
			openvmsg.setString(MsgField.ToUser.s(), fromuser);
			openvmsg.setString(MsgField.GroupType.s(), grouptype);
			openvmsg.setString(GeneralField.SessionID.s(), sessionid);
			VideoInstanceHolder.getInstance().getVideoRequest().OpenRemoteVideoDeviceRequest(openvmsg);
			
			//get audio sessionid relative current video sessionid
			Map<String, IMessage> vsessionmap=ShareData.getInstance().getVSessionMap();
			// A missing map entry returns false even though the response callback, the ack and the
			// video open request have already gone out.
			if (!vsessionmap.containsKey(sessionid))
			{
				LogWriterProvider.getLogWriter().e(TAG, "RecvCancelInviteVideo:: vsessionmap can't find video session id");
				return false;
			}
			else
			{
				// AudioSessionID is the field name the invite handler stores in each map entry.
				String audioid=vsessionmap.get(sessionid).getString("AudioSessionID");
				if (audioid==null|| audioid.length()==0)
				{
					LogWriterProvider.getLogWriter().e(TAG, "RecvCancelInviteVideo::vessionmap can't find audio session id");
					return false;
				}
				
				IMessage openamsg=mp.createMessage();
				openamsg.setString(MsgField.ToUser.s(), fromuser);
				openamsg.setString(MsgField.GroupType.s(), grouptype);
				openamsg.setString(GeneralField.SessionID.s(), audioid);
				AudioInstanceHolder.getInstance().getAudioRequest().OpenRemoteAudioDeviceRequest(openamsg);
			}
		}
		
		return true;
	}
	catch (Exception e)
	{
		// Parse failures and any exception from the calls above end here, so the method falls
		// through to return false.
		e.printStackTrace();
		LogWriterProvider.getLogWriter().e(TAG, "RecvAcceptVideo::exception in parse body: "+body);
	}
	
	return false;
}

@Override
public String getFlag()
{
	return "AcceptVideo";
}

}
