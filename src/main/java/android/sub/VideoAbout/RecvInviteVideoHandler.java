/*
 * Handles an incoming InviteVideo message. It reads the video session id and the paired audio
 * session id from the XML body, copies both onto the message for the video response callback, and
 * acknowledges it. It then records the pairing in the shared video-session map. That entry, keyed
 * by video session id and holding an AudioSessionID field, is what the accept and close handlers
 * later read to reach the audio session.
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

public class RecvInviteVideoHandler implements HHandler
{
private static final String TAG = "VideoAbout";
private MessageProvider mp;
public RecvInviteVideoHandler ()
{
	mp=new MessageProvider();
}

@Override
public boolean HandleMsg(IMessage msg)
{
	String body=msg.getString(MsgField.Body.s());
	String timestamp=msg.getString(GeneralField.TimeStamp.s());
	String msgid=msg.getString(MsgField.MessageID.s());
	
	if(body.length() == 0 || timestamp.length() == 0)
	{
		LogWriterProvider.getLogWriter().e(TAG, "RecvInviteVideo::body or timestamp is null");
		return false;
	}
	
	String sessionid, audioid;
	try
	{
		Document doc=DocumentHelper.parseText(body);
		Element root=doc.getRootElement();
		sessionid=root.elementText(GeneralField.SessionID.s());
		audioid=root.elementText(GeneralField.AudioID.s());
		
		// Both ids must be present; a missing element yields null from elementText and ends in the
		// catch block instead.
		if(sessionid.length() == 0 || audioid.length() == 0)
		{
			LogWriterProvider.getLogWriter().e(TAG, "RecvInviteVideo::sessionid or audioid is null");
			return false;
		}
		msg.setString(GeneralField.SessionID.s(), sessionid);
		msg.setString(GeneralField.AudioID.s(), audioid);
		
		VideoInstanceHolder.getInstance().getVideoResponse().RecvInviteVideoMsg(msg);

		IMessage ackmsg = mp.createMessage();
		ackmsg.setString(GeneralField.ConfirmID.s(), msgid);
		VideoInstanceHolder.getInstance().getVideoRequest().VideoMessageACK(ackmsg);
		
		
		Map<String, IMessage> videosessionmap = ShareData.getInstance().getVSessionMap();
		// The map value is a fresh message used only as a holder for the AudioSessionID field.
		IMessage vsession = mp.createMessage();
		vsession.setString("AudioSessionID", audioid);
		// An existing entry for the same session id is kept, so a repeated invite does not replace
		// the first audio id.
		if(!videosessionmap.containsKey(sessionid))
			videosessionmap.put(sessionid, vsession);		
		
		return true;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		LogWriterProvider.getLogWriter().e(TAG, "RecvInviteVideo::exception in parse body: "+body);
	}
	
	return false;
}

@Override
public String getFlag()
{
	return "InviteVideo";
}

}
