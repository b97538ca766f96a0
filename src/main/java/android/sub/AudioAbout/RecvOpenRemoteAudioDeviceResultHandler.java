/*
 * Handles the peer's OpenRemoteAudioDeviceResult. The Body is flattened into msg, its SSRC
 * replaces AudioSSRC, and Result picks the path. OK pushes AddRecvPair so that SSRC is delivered
 * to AudioIP and AudioPort. Any other value removes the session, puts the Result text in ErrorInfo
 * and calls OpenRemoteAudioDeviceResultFailed. No ACK is sent, and the OK path calls no app
 * callback.
 */
package android.sub.AudioAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

/**
 * The peer's answer to OpenRemoteAudioDevice: on OK its media for the SSRC goes to AudioIP and
 * AudioPort; otherwise the session ends and the app is told.
 */
public class RecvOpenRemoteAudioDeviceResultHandler implements HHandler {
	private static final String TAG = "AudioAbout";
	private MessageProvider mp = new MessageProvider();

	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString(MsgField.Body.s());
		if (body.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteAudioDeviceResult::body is null");
			return false;
		}
		try {
			RecvOpenRemoteAudioDeviceHandler.CopyBody(body, msg);

			String ssrc = msg.getString(GeneralField.SSRC.s());
			if (ssrc.length() == 0) {
				LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteAudioDeviceResult::recv ssrc is null");
				return false;
			}
			// This is stored before Result is checked, so a refusal also overwrites AudioSSRC.
			ShareData.getInstance().setAudioSSRC(ssrc);

			String result = msg.getString(GeneralField.Result.s());
			// The comparison ignores case, so "ok" also succeeds. Any other value, such as
			// "Refuse", takes the failure branch.
			if (result.compareToIgnoreCase("OK") == 0) {
				String audioip = ShareData.getInstance().getAudioIP();
				String audioport = ShareData.getInstance().getAudioPort();
				// AudioIP and AudioPort must already be set in ShareData. Without them, false is
				// returned after AudioSSRC has changed, and the session is left in the map.
				if (audioip.length() == 0 || audioport.length() == 0) {
					LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteAudioDeviceResult::audioip or audioport is null,addrecvpair failed");
					return false;
				}
				IMessage addrecvpair_msg = mp.createMessage("AddRecvPair");
				addrecvpair_msg.setString(GeneralField.SSRC.s(), ssrc);
				addrecvpair_msg.setString("IP", audioip);
				addrecvpair_msg.setString("Port", audioport);
				AudioInstanceHolder.getInstance().getPusher().PushMsg(addrecvpair_msg);
			} else {
				ShareData.getInstance().getASessionMap().remove(msg.getString(GeneralField.SessionID.s()));
				// The Result text itself becomes the error info: Result "Busy" reaches the app as
				// ErrorInfo "Busy".
				msg.setString(GeneralField.ErrorInfo.s(), result);
				AudioInstanceHolder.getInstance().getAudioResponse().OpenRemoteAudioDeviceResultFailed(msg);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "RecvOpenRemoteAudioDeviceResult::exception in parse body : " + body);
		}
		return false;
	}

	@Override
	public String getFlag() {
		return "OpenRemoteAudioDeviceResult";
	}
}
