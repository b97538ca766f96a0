/*
 * Handles an incoming request to switch an ongoing video call to audio only. It parses the XML
 * body for the session id, copies it onto the message and passes the message to the registered
 * video response. Unlike the refusal handler, it sends no acknowledgement and leaves the shared
 * session map untouched.
 */
package android.sub.VideoAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RecvSwitchVideoToAudioHandler implements PrivateInterface.HHandler {
	private final static String TAG = "VideoAbout";
	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString (Interfaces.MsgField.Body.s());
		// Only the body is required; any other field is passed through unchanged.
		if (body.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, "RecvSwitchVideoToAudio::body is null");
			return false;
		}
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			String sessionid = root.elementText (Interfaces.GeneralField.SessionID.s());

			if (sessionid.length() == 0) {
				LogWriterProvider.getLogWriter().e(TAG, "RecvCancelInviteVideo::sessionid or audioid is null");
				return false;
			}
			// The callback receives the same message object, now with the session id set as a
			// field.
			msg.setString(Interfaces.GeneralField.SessionID.s(), sessionid);
			VideoInstanceHolder.getInstance().getVideoResponse().RecvSwitchVideoToAudioMsg(msg);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "RecvSwitchVideoToAudio::exception in parse body: " + body);
			return false;
		}
	}

	@Override
	public String getFlag() {
		// VideoInstanceHolder registers this handler under this flag.
		return "SwitchVideoToAudio";
	}

}
