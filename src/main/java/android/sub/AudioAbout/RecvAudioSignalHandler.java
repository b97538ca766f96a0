package android.sub.AudioAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Common part of the call signalling a peer sends (invite, cancel, accept, refuse, close), as the
 * video handlers do it: Body and TimeStamp are required, the Body's SessionID is copied into the
 * message, the app is told, the message is ACKed, then the session is updated.
 */
abstract class RecvAudioSignalHandler implements HHandler {
	protected static final String TAG = "AudioAbout";
	/**
	 * Each handler instance gets its own provider.
	 */
	protected MessageProvider mp = new MessageProvider();

	/** Calls the app's response for this message. */
	protected abstract void Notify(IMessage msg);

	/** Updates the session after the ACK: by default it ends. */
	protected boolean HandleSession(IMessage msg, String sessionid) {
		ShareData.getInstance().getASessionMap().remove(sessionid);
		return true;
	}

	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString(MsgField.Body.s());
		String timestamp = msg.getString(GeneralField.TimeStamp.s());
		String msgid = msg.getString(MsgField.MessageID.s());
		// MessageID is not checked. When it is empty, createACK sends no ACK, but the message is
		// still handled.
		if (body.length() == 0 || timestamp.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, "Recv" + getFlag() + "::body or timestamp is null");
			return false;
		}
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			String sessionid = root.elementText(GeneralField.SessionID.s());
			// A missing SessionID element makes elementText return null. The resulting exception
			// is caught below and also returns false.
			if (sessionid.length() == 0) {
				LogWriterProvider.getLogWriter().e(TAG, "Recv" + getFlag() + "::sessionid is null");
				return false;
			}
			msg.setString(GeneralField.SessionID.s(), sessionid);

			// The app is told before the ACK and before the session update, so during the callback
			// ASessionMap still holds the old entry.
			Notify(msg);

			IMessage ackmsg = mp.createMessage();
			ackmsg.setString(GeneralField.ConfirmID.s(), msgid);
			// The ACK's result is ignored.
			AudioInstanceHolder.getInstance().getAudioRequest().AudioMessageACK(ackmsg);

			return HandleSession(msg, sessionid);
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "Recv" + getFlag() + "::exception in parse body: " + body);
		}
		return false;
	}
}
