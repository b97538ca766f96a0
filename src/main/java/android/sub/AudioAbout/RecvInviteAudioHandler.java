/*
 * Handles a peer's InviteAudio: after the common Notify and ACK, the invite message itself is
 * stored in ASessionMap under its SessionID.
 */
package android.sub.AudioAbout;

import android.sub.ShareData;

import solvenex.interfaces.IMessage;

import java.util.Map;

public class RecvInviteAudioHandler extends RecvAudioSignalHandler {

	@Override
	protected void Notify(IMessage msg) {
		AudioInstanceHolder.getInstance().getAudioResponse().RecvInviteAudioMsg(msg);
	}

	@Override
	protected boolean HandleSession(IMessage msg, String sessionid) {
		Map<String, IMessage> audiosessionmap = ShareData.getInstance().getASessionMap();
		// A repeated invite for a known session keeps the message that was stored first.
		if (!audiosessionmap.containsKey(sessionid))
			audiosessionmap.put(sessionid, msg);
		return true;
	}

	@Override
	public String getFlag() {
		return "InviteAudio";
	}
}
