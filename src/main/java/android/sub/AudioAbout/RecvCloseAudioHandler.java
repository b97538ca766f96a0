package android.sub.AudioAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;

/**
 * "CloseAudio" comes from a peer's CloseAudioRequest, or from RecvCloseVideoHandler for the audio
 * leg of a video call the peer closed; that one has no Body and carries SessionID itself. Either
 * way the app is told and the local audio leg is torn down.
 */
public class RecvCloseAudioHandler extends RecvAudioSignalHandler {

	@Override
	public boolean HandleMsg(IMessage msg) {
		// With a Body, the full path applies: TimeStamp check, ACK and SessionID taken from the
		// Body.
		if (msg.getString(MsgField.Body.s()).length() > 0)
			return super.HandleMsg(msg);
		// Without a Body there is no TimeStamp check and no ACK.
		String sessionid = msg.getString(GeneralField.SessionID.s());
		if (sessionid.length() == 0)
			return false;
		Notify(msg);
		return HandleSession(msg, sessionid);
	}

	@Override
	protected void Notify(IMessage msg) {
		AudioInstanceHolder.getInstance().getAudioResponse().RecvCloseAudioMsg(msg);
	}

	@Override
	protected boolean HandleSession(IMessage msg, String sessionid) {
		// Media is closed before the session leaves ASessionMap. An empty port or SSRC skips its
		// step.
		AudioRequest.CloseMedia(ShareData.getInstance().getListenAPort(), ShareData.getInstance().getAudioSSRC());
		return super.HandleSession(msg, sessionid);
	}

	@Override
	public String getFlag() {
		return "CloseAudio";
	}
}
