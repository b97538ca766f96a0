/*
 * Handles an incoming refusal of a video invitation. It parses the XML body and reads the session
 * id, then passes the message to the registered video response. It then sends an acknowledgement
 * carrying the original message id through the video request, and drops the session from the
 * shared video session map. It returns false, with nothing dispatched, when the body or timestamp
 * is empty, the session id is empty, or parsing or any later step throws.
 */
package android.sub.VideoAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RecvRefuseVideoHandler implements PrivateInterface.HHandler {
	private final static String TAG = "VideoAbout";
    private MessageProvider mp = new MessageProvider();
	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString (Interfaces.MsgField.Body.s());
		String timestamp = msg.getString (Interfaces.GeneralField.TimeStamp.s());
		String msgid = msg.getString (Interfaces.MsgField.MessageID.s());
		// The timestamp is only checked for presence here and is not used later.
		if (body.length() ==0 || timestamp.length() ==0) {
			LogWriterProvider.getLogWriter().e(TAG, "RecvRefuseVideo::body or timestamp is null");
			return false;
		}

		// If no video response or request has been set, the getInstance() calls below throw and
		// the catch returns false.
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			String sessionid = root.elementText (Interfaces.GeneralField.SessionID.s());

			if (sessionid.length() == 0) {
				LogWriterProvider.getLogWriter().e(TAG, "RecvCancelInviteVideo::sessionid or audioid is null");
				return false;
			}
			// Copies the session id from the body into a message field so the response callback
			// can read it without parsing XML.
			msg.setString(Interfaces.GeneralField.SessionID.s(), sessionid);
			VideoInstanceHolder.getInstance().getVideoResponse().RecvRefuseVideoMsg(msg);
			// The acknowledgement carries only ConfirmID, which is the incoming message id; that
			// id is not checked, so it may be empty.
			IMessage ackmsg = mp.createMessage();
			ackmsg.setString (Interfaces.GeneralField.ConfirmID.s(), msgid);
			VideoInstanceHolder.getInstance().getVideoRequest().VideoMessageACK(ackmsg);
			// Removal runs only after the callback and acknowledgement succeed, so if either
			// throws, the session stays in the map.
			Map<String, IMessage> vsessionmap = ShareData.getInstance().getVSessionMap();
			if (vsessionmap.containsKey(sessionid)) {
				vsessionmap.remove(sessionid);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "RecvRefuseVideo::exception in parse body: " + body);
			return false;
		}
	}

	@Override
	public String getFlag() {
		// VideoInstanceHolder uses this flag as the map key that routes refusal messages to this
		// handler.
		return "RefuseVideo";
	}

}
