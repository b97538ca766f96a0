/*
 * Handles the peer's AcceptAudio. After the common parse, Notify and ACK, the session is kept
 * rather than removed, and an open-device request goes back to the peer that accepted.
 */
package android.sub.AudioAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;

import solvenex.interfaces.IMessage;

/**
 * The peer accepted: ask it to open its device, as RecvAcceptVideoHandler does for the audio leg.
 */
public class RecvAcceptAudioHandler extends RecvAudioSignalHandler {

	@Override
	protected void Notify(IMessage msg) {
		AudioInstanceHolder.getInstance().getAudioResponse().RecvAcceptAudioMsg(msg);
	}

	@Override
	protected boolean HandleSession(IMessage msg, String sessionid) {
		// The request goes back to the sender in its GroupType. If either value is empty, no
		// request is sent, yet true is still returned and the session stays.
		String fromuser = msg.getString(MsgField.FromUser.s());
		String grouptype = msg.getString(MsgField.GroupType.s());
		if (fromuser.length() > 0 && grouptype.length() > 0) {
			IMessage openamsg = mp.createMessage();
			openamsg.setString(MsgField.ToUser.s(), fromuser);
			openamsg.setString(MsgField.GroupType.s(), grouptype);
			openamsg.setString(GeneralField.SessionID.s(), sessionid);
			AudioInstanceHolder.getInstance().getAudioRequest().OpenRemoteAudioDeviceRequest(openamsg);
		}
		return true;
	}

	@Override
	public String getFlag() {
		return "AcceptAudio";
	}
}
