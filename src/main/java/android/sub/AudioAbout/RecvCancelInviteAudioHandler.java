/*
 * A peer's CancelInviteAudio is reported to the app, ACKed, and its session removed from
 * ASessionMap.
 */
package android.sub.AudioAbout;

import solvenex.interfaces.IMessage;

public class RecvCancelInviteAudioHandler extends RecvAudioSignalHandler {

	@Override
	protected void Notify(IMessage msg) {
		AudioInstanceHolder.getInstance().getAudioResponse().RecvCancelInviteAudioMsg(msg);
	}

	@Override
	public String getFlag() {
		return "CancelInviteAudio";
	}
}
