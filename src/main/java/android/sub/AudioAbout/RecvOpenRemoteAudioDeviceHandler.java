/*
 * Handles OpenRemoteAudioDevice. The Body children are flattened into msg, the received SSRC
 * becomes ShareData's AudioSSRC, the app is told, and a result request with OpenResult Accept goes
 * back to the sender. OpenRemoteAudioDeviceResultRequest turns that Accept into Result OK and
 * starts AddSSRC for ListenAPort. CopyBody is also used by the result handler.
 */
package android.sub.AudioAbout;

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

/**
 * The peer asks this side to open its audio device with the SSRC it gave; the answer is always
 * Accept, as for video.
 */
public class RecvOpenRemoteAudioDeviceHandler implements HHandler {
	private static final String TAG = "AudioAbout";
	private MessageProvider mp = new MessageProvider();

	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString(MsgField.Body.s());
		if (body.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteAudioDevice::body is null");
			return false;
		}
		try {
			// Body children overwrite msg keys of the same name, so a SessionID or SSRC inside the
			// Body replaces any top-level value.
			CopyBody(body, msg);

			String ssrc = msg.getString(GeneralField.SSRC.s());
			if (ssrc.length() == 0) {
				LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteAudioDevice::recv ssrc is null");
				return false;
			}
			// This must come before the reply, because OpenRemoteAudioDeviceResultRequest reads
			// the SSRC from ShareData, not from acceptmsg.
			ShareData.getInstance().setAudioSSRC(ssrc);
			AudioInstanceHolder.getInstance().getAudioResponse().RecvOpenRemoteAudioDeviceMsg(msg);

			IMessage acceptmsg = mp.createMessage();
			// The reply goes to the sender, in the same GroupType and session as the request.
			acceptmsg.setString(MsgField.ToUser.s(), msg.getString(MsgField.FromUser.s()));
			acceptmsg.setString(MsgField.GroupType.s(), msg.getString(MsgField.GroupType.s()));
			acceptmsg.setString(GeneralField.SessionID.s(), msg.getString(GeneralField.SessionID.s()));
			acceptmsg.setString(GeneralField.OpenResult.s(), "Accept");
			AudioInstanceHolder.getInstance().getAudioRequest().OpenRemoteAudioDeviceResultRequest(acceptmsg);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteAudioDevice::exception in parse body: " + body);
		}
		return false;
	}

	/**
	 * Copies every Body child into msg: text as text, nested content as XML.
	 */
	static void CopyBody(String body, IMessage msg) throws Exception {
		Document doc = DocumentHelper.parseText(body);
		// Only the root's direct children are copied, in document order, so a repeated name keeps
		// its last value. For example, a Body of <Body><SSRC>X</SSRC></Body> sets key SSRC to X.
		Iterator<Element> r = doc.getRootElement().elementIterator();
		while (r.hasNext()) {
			Element re = r.next();
			if (re.isTextOnly())
				msg.setString(re.getName(), re.getStringValue());
			else
				msg.setString(re.getName(), re.asXML());
		}
	}

	@Override
	public String getFlag() {
		return "OpenRemoteAudioDevice";
	}
}
